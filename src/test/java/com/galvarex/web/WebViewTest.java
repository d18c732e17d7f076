/*
 * Tests the overlay web view plug-in under Robolectric, giving each test a fresh activity, set as
 * the Unity player activity, and a new plug-in. Most tests initialise through a helper that
 * returns the android WebView the plug-in added. They then find the overlay's views by id and
 * drive its WebViewClient and WebChromeClient through Robolectric shadows. Messages to the game
 * are read back from the log, where the UnityPlayer stub writes each one as object.method("text").
 */
package com.galvarex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvarex.core.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private static final String URL = "https://example.org/";

	private Activity activity;
	private WebView plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity is set before the plug-in is created, so Initialise builds the overlay in
		// this test's own activity.
		UnityPlayer.currentActivity = activity;
		plugin = new WebView();
	}

	/**
	 * The hitbox fractions 0.5 and 0.25 are checked against the hitbox size later on. The lookup
	 * returns null if the plug-in added no web view.
	 */
	private android.webkit.WebView initialise(boolean useOverlayHitbox) {
		plugin.Initialise("Game", "OnClose", "OnLoaded", "OnError", useOverlayHitbox, 0.5f, 0.25f, "Close");
		return activity.findViewById(R.id.webView);
	}

	/**
	 * Keeps only the Unity-tagged lines, in the order they were logged, which is one per
	 * UnitySendMessage.
	 */
	private List<String> messages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void initialiseBuildsHiddenOverlayWithCloseListener() {
		// The web view's parent is the overlay root, which must sit directly inside the content
		// view and start hidden.
		View root = (View) initialise(false).getParent();
		assertSame(activity.findViewById(android.R.id.content), root.getParent());
		assertEquals(View.GONE, root.getVisibility());
		assertEquals("Close", ((TextView) activity.findViewById(R.id.closeText)).getText().toString());
		// The plug-in itself handles the close tap, and without the hitbox option the hitbox
		// button gets no listener.
		assertSame(plugin, shadowOf((View) activity.findViewById(R.id.closeButton)).getOnClickListener());
		assertFalse(activity.findViewById(R.id.hitboxButton).hasOnClickListeners());
	}

	@Test
	public void hitboxTakesTheCloseTapAndIsSizedFromTheRootView() {
		initialise(true);
		// Robolectric gives the decor view a real size, so the checks below compare real numbers;
		// for example, a width of 320 gives a minimum hitbox width of (int)(320 * 0.5) = 160.
		View rootView = activity.getWindow().getDecorView().getRootView();
		View hitbox = activity.findViewById(R.id.hitboxButton);
		// With the hitbox option on, the close tap moves from the close button to the hitbox.
		assertFalse(activity.findViewById(R.id.closeButton).hasOnClickListeners());
		assertTrue(rootView.getWidth() > 0);
		assertEquals((int) (rootView.getWidth() * 0.5), hitbox.getMinimumWidth());
		assertEquals((int) (rootView.getHeight() * 0.25), hitbox.getMinimumHeight());
		hitbox.performClick();
		// Closing takes the overlay out of the activity, so the web view no longer resolves by id,
		// and it sends OnClose with an empty message.
		assertNull(activity.findViewById(R.id.webView));
		assertEquals(List.of("Game.OnClose(\"\")"), messages());
	}

	@Test
	public void loadWebsiteLoadsTheUrl() {
		android.webkit.WebView webView = initialise(false);
		plugin.LoadWebsite(URL);
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void setVisibleShowsAndHidesTheOverlay() {
		View root = (View) initialise(false).getParent();
		plugin.SetVisible(true);
		assertEquals(View.VISIBLE, root.getVisibility());
		plugin.SetVisible(false);
		assertEquals(View.GONE, root.getVisibility());
	}

	@Test
	public void setJavaScriptEnabledSwitchesTheSetting() {
		android.webkit.WebView webView = initialise(false);
		plugin.SetJavaScriptEnabled(true);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		plugin.SetJavaScriptEnabled(false);
		assertFalse(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void closeTapRemovesOverlayAndSendsCloseMessage() {
		initialise(false);
		activity.findViewById(R.id.closeButton).performClick();
		assertNull(activity.findViewById(R.id.webView));
		assertEquals(List.of("Game.OnClose(\"\")"), messages());
	}

	@Test
	public void pageEventsMarkLoadedAndSendMessages() {
		android.webkit.WebView webView = initialise(false);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The test calls the client by hand to stand in for the page events of a real load.
		client.onPageFinished(webView, URL);
		assertTrue(plugin.HasSiteLoaded());
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", URL);
		// OnLoaded carries an empty message, and OnError carries the description that was passed
		// to onReceivedError.
		assertEquals(List.of("Game.OnLoaded(\"\")", "Game.OnError(\"host not found\")"), messages());
		// Starting a new page clears the loaded flag again.
		client.onPageStarted(webView, URL, null);
		assertFalse(plugin.HasSiteLoaded());
	}

	@Test
	public void progressBarShowsBelowHundredAndHidesAtHundred() {
		android.webkit.WebView webView = initialise(false);
		ProgressBar progressBar = activity.findViewById(R.id.progressBar);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// At 100 the bar is hidden; any value below 100 shows it and sets its progress, for
		// example 40.
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, progressBar.getVisibility());
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		assertEquals(40, progressBar.getProgress());
	}

	@Test
	public void linksStayInViewUntilLoadedThenOpenInAnotherApp() {
		android.webkit.WebView webView = initialise(false);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String link = "https://example.org/link";
		// Until a page has finished loading, the return value false lets the web view follow the
		// link itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, link));
		client.onPageFinished(webView, URL);
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		// Once a page has loaded, the link is taken over, but no activity starts while no app can
		// handle it.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		// Registers an app for an ACTION_VIEW intent on this link, so that taking over the link
		// now starts that app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());
	}

	/**
	 * Calls made before Initialise or after remove must change nothing and must not throw, and
	 * neither may a second remove. The asserts show the early calls left nothing on the overlay
	 * that was built later.
	 */
	@Test
	public void callsWithoutOverlayChangeNothing() {
		plugin.LoadWebsite(URL);
		plugin.SetVisible(true);
		plugin.SetJavaScriptEnabled(true);
		plugin.remove();
		android.webkit.WebView webView = initialise(false);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, ((View) webView.getParent()).getVisibility());
		plugin.remove();
		assertNull(activity.findViewById(R.id.webView));
		plugin.LoadWebsite(URL);
		plugin.SetVisible(true);
		plugin.SetJavaScriptEnabled(true);
		plugin.remove();
	}
}
