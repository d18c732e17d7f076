// Stand-in for Unity's player, which loads this plug-in; Unity is not rebuilt. It holds the
// activity that the game sets and logs each message that the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// This stub only logs the message, unlike Unity, which delivers it to the named method of
		// the named game object.
		Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
	}
}
