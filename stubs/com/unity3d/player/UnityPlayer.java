/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not here): what the plug-in sends to Unity
 * is printed, one line a message, as what Unity receives.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("Unity <- " + gameObject + " " + method + " " + message);
	}
}
