/*
 * Forwards a string to a named method on the Unity scene's PPMain object.
 */
package com.brareno.ui.internal;

import com.unity3d.player.UnityPlayer;

public class UnityMessageSender {

	/** The SDK's main object in the Unity scene. */
	private static final String MAIN_OBJECT = "PPMain";

	public static void UnityMessageToMain(String method, String message) {
		// Both method and message pass through unchanged.
		UnityPlayer.UnitySendMessage(MAIN_OBJECT, method, message);
	}
}
