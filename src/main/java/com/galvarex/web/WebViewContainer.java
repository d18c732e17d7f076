/*
 * Inflates the webview layout into the current Unity activity as a full-screen overlay, hidden at
 * first, and connects its web view, progress bar and close controls to the given WebView client.
 * Every method touches views, so each must run on the UI thread. After remove, the web view is
 * destroyed and the layout reference is cleared.
 */
package com.galvarex.web;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvarex.core.R;
import com.unity3d.player.UnityPlayer;

public class WebViewContainer {

	private static final String TAG = "WebViewContainer";

	private ConstraintLayout m_rootLayout; 
	private android.webkit.WebView m_webView;
	private ProgressBar m_progressBar;

	public WebViewContainer(
			WebView webView, 
			boolean useHitboxForOverlay,
			double hitboxAreaWidthMultiplier,
			double hitboxAreaHeightMultiplier, 
			String closeBtnText) {

		Log.d(TAG, "Constructor");

		Activity activity = UnityPlayer.currentActivity;
		View rootView = activity.getWindow().getDecorView().getRootView();

		// With the root as parent, inflation can use its layout params without attaching the view.
		// Otherwise the layout is inflated with no parent.
		if (rootView instanceof ViewGroup) {
			ViewGroup rootViewGroup = (ViewGroup) rootView;
			m_rootLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.webview, rootViewGroup, false);
		} else {
			m_rootLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.webview, null);
		}

		// The overlay stays hidden until setVisible(true), so a page can load before it is shown.
		m_rootLayout.setVisibility(View.GONE);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		);
		
		activity.addContentView(m_rootLayout, layoutParams);

		// These lookups search the whole activity window, which is why they run only after
		// addContentView has attached the layout.
		m_webView = activity.findViewById(R.id.webView);
		m_progressBar = activity.findViewById(R.id.progressBar);

		ImageButton closeButton = activity.findViewById(R.id.closeButton);

		// Only one control gets the close listener: either the hitbox button, sized as a fraction
		// of the root view, or the close image button. For example, a root width of 1080 with
		// multiplier 0.2 gives a minimum width of 216 pixels.
		if (useHitboxForOverlay) {
			Button hitboxBtn = activity.findViewById(R.id.hitboxButton);
			hitboxBtn.setOnClickListener(webView);
			hitboxBtn.setMinimumWidth((int)(rootView.getWidth() * hitboxAreaWidthMultiplier));
			hitboxBtn.setMinimumHeight((int)(rootView.getHeight() * hitboxAreaHeightMultiplier));
		}
		else {
			closeButton.setOnClickListener(webView);
		}

		TextView closeLabel = activity.findViewById(R.id.closeText);
		closeLabel.setText(closeBtnText);

		m_webView.setWebViewClient(webView);

		// Progress below 100 shows the bar with that value, and 100 hides it.
		m_webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(android.webkit.WebView wv, int progress) {
				if(progress < 100){
					m_progressBar.setVisibility(ProgressBar.VISIBLE);
					m_progressBar.setProgress(progress);
				} else {
					m_progressBar.setVisibility(ProgressBar.GONE);
				}
			}  
		});

		m_webView.setFocusable(true);
		m_webView.setFocusableInTouchMode(true);
	}

	public void loadUrl(String url) {
		m_webView.loadUrl(url);
	}

	public void remove() {
		// Detaches the overlay from its parent before destroying the web view it holds.
		ViewGroup parent = (ViewGroup)m_rootLayout.getParent();
		parent.removeView(m_rootLayout);
		m_webView.destroy();
		m_rootLayout = null;
	}

	public void setJavaScriptEnabled(boolean active) { 
		WebSettings webSettings = m_webView.getSettings(); 
		webSettings.setJavaScriptEnabled(active); 
	}

	public void setVisible(boolean visible) {
		if (visible) {
			m_rootLayout.setVisibility(View.VISIBLE);
		} 
		else {
			m_rootLayout.setVisibility(View.GONE);
		}
	}
}
