/*
 * Runs the overlay web view end to end inside a Robolectric activity: it sets the player activity,
 * initialises the plug-in, loads the url from the url property and shows the overlay, then prints
 * the url the view last loaded.
 */
package com.galvarex.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galvarex.core.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part under Robolectric: sets the player activity and calls the plug-in as a game
 * script would. Run it with -Dtest=WebViewExample -Durl=...; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {

	@Test
	public void run() {
		// Sends Robolectric's log to standard output, so a run also shows the messages that the
		// UnityPlayer stub logs for the game.
		ShadowLog.stream = System.out;
		// This must be set before Initialise, because the overlay is built in this activity and is
		// looked up there afterwards.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		WebView webView = new WebView();
		// The last two numbers are the hitbox size as fractions of the root view, but the hitbox
		// is switched off here.
		webView.Initialise("WebViewManager", "OnClose", "OnLoaded", "OnError", false, 0.2f, 0.1f, "Close");
		webView.SetJavaScriptEnabled(true);
		webView.LoadWebsite(System.getProperty("url", "https://example.org/"));
		webView.SetVisible(true);

		android.webkit.WebView view = UnityPlayer.currentActivity.findViewById(R.id.webView);
		System.out.println("Overlay web view loaded: " + shadowOf(view).getLastLoadedUrl());
	}
}
