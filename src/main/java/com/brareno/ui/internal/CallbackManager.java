/*
 * Static registry of pending callbacks keyed by operation name. A result that arrives later can
 * find the caller's listener and consume it exactly once.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One-shot callbacks: a callback put under a key is handed out once by getAndRemove.
 */
public class CallbackManager {

	public static final String LOGIN = "LOGIN";
	public static final String LOGOUT = "LOGOUT";
	public static final String SEND_INVITATION = "SEND_INVITATION";
	public static final String SHARE_INVITATION = "SHARE_INVITATION";

	/**
	 * ConcurrentHashMap lets put and getAndRemove run from different threads.
	 */
	private static final Map<String, PPCallback> CALLBACKS = new ConcurrentHashMap<String, PPCallback>();

	public static void put(String key, PPCallback callback) {
		// A second put under the same key replaces the earlier callback.
		CALLBACKS.put(key, callback);
	}

	public static PPCallback getAndRemove(String key) {
		// Returns null when nothing is waiting or the callback was already taken.
		return CALLBACKS.remove(key);
	}
}
