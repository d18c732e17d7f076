/*
 * Bridges calls from Unity scripts to an Android web view overlay and reports page events back
 * through UnityPlayer.UnitySendMessage. Initialise stores the receiving object and message names,
 * then builds a WebViewContainer on the UI thread. LoadWebsite, SetJavaScriptEnabled, SetVisible
 * and remove are also posted to the UI thread, and they do nothing while no container exists. The
 * class is the container's WebViewClient and close-click listener, so page start, finish, error
 * and close drive the hasLoaded flag and the Unity callbacks.
 */
package com.galvarex.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class WebView extends WebViewClient implements View.OnClickListener {

	static final String TAG = "WebView";

	/**
	 * Assigned and cleared only inside UI-thread runnables, so every access to it happens on that
	 * one thread.
	 */
	private WebViewContainer m_webViewContainer;
	/**
	 * Set to false when each page starts and to true when a page finishes;
	 * shouldOverrideUrlLoading reads it to decide whether a link opens in another app.
	 */
	private boolean hasLoaded = false;

	/**
	 * Name of the Unity object that receives the close, loaded and error messages.
	 */
	private String m_messageObject;
	private String m_onCloseMessage;
	private String m_onLoadedMessage;
	private String m_onErrorMessage;

	public boolean HasSiteLoaded() {
		return hasLoaded;
	}

	public boolean Initialise(
			String messageObject,
			String onCloseMessage,
			String onLoadedMessage,
			String onErrorMessage,
			boolean useOverlayHitbox,
			float hitboxAreaWidthMultiplier,
			float hitboxAreaHeightMultiplier,
			String closeBtnText) {

		Log.d(TAG, "Initialise");

		m_messageObject = messageObject;
		m_onCloseMessage = onCloseMessage;
		m_onLoadedMessage = onLoadedMessage;
		m_onErrorMessage = onErrorMessage;

		// The container is built later on the UI thread, so true is returned before it exists, and
		// also if its constructor throws; such failures are only logged.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					m_webViewContainer =
						new WebViewContainer(
							WebView.this,
							useOverlayHitbox,
							hitboxAreaWidthMultiplier,
							hitboxAreaHeightMultiplier,
							closeBtnText);
				} catch (Exception e) {
					Log.d(TAG, Log.getStackTraceString(e));
				}
			}
		});

		return true;
	}

	public void LoadWebsite(String url) {
		Log.d(TAG, "LoadWebsite");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// This is null before Initialise's runnable has run or after remove, and in
					// those cases the URL is dropped.
					if (m_webViewContainer != null) {
						m_webViewContainer.loadUrl(url);
					}
				} catch (Exception e) {
					Log.d(TAG, Log.getStackTraceString(e));
				}
			}
		});
	}

	public void SetJavaScriptEnabled(boolean active) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webViewContainer != null) {
					m_webViewContainer.setJavaScriptEnabled(active);
				}
			}
		});
	}

	public void SetVisible(boolean visible) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webViewContainer != null) {
					m_webViewContainer.setVisible(visible);
				}
			}
		});
	}

	/**
	 * Removal is posted to the UI thread while the close message goes out at once, so Unity can
	 * get the message before the overlay is gone.
	 */
	public void onClick(View view) {
		remove();

		UnityPlayer.UnitySendMessage(m_messageObject, m_onCloseMessage, "");
	}

	@Override
	public void onLoadResource(android.webkit.WebView view, String url) {
		Log.d(TAG, "onLoadResource");

		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		Log.d(TAG, "onPageFinished");

		super.onPageFinished(view, url);
		hasLoaded = true;

		UnityPlayer.UnitySendMessage(m_messageObject, m_onLoadedMessage, "");
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		Log.d(TAG, "onPageStarted");

		super.onPageStarted(view, url, favicon); 
		hasLoaded = false;
	}

	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, "onReceivedError: " + description);

		super.onReceivedError(view, errorCode, description, failingUrl);

		// The error description is passed to Unity as the message argument.
		UnityPlayer.UnitySendMessage(m_messageObject, m_onErrorMessage, description);
	}

	public void remove() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webViewContainer != null) {
					m_webViewContainer.remove();
					// Clearing the field turns later calls into no-ops until Initialise builds a
					// new container.
					m_webViewContainer = null;
				}
			}
		});
	}

	/**
	 * Until the first page finishes, returning false lets the web view follow the URL itself, for
	 * example a redirect during the initial load. After that, the URL is handed to another app
	 * through ACTION_VIEW, and returning true keeps the overlay on its page.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
		// hasLoaded == false on creation

		if (!HasSiteLoaded()) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// If no installed app can handle the URL, nothing opens, but the navigation is still
		// consumed.
		if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
			UnityPlayer.currentActivity.startActivity(intent);
		}

		return true;
	}
}
