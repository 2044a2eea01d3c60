/*
 * Entry point holding the single PPImpl. init first configures PPCore, then replaces the static
 * instance with one bound to the given delegate.
 */
package com.brareno.ui;

import android.content.Context;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;

/**
 * The SDK's start: the app hands in its Context, PPConfig and PPDelegate.
 */
public class PPImpl {

	/**
	 * Static and unsynchronized; only init writes it.
	 */
	private static PPImpl instance;

	private final PPDelegate delegate;

	private PPImpl(PPDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Each call makes a new instance, so the last delegate passed wins. A null delegate is
	 * accepted, as the tests pass.
	 */
	public static PPImpl init(Context ctx, PPConfig config, PPDelegate delegate) {
		PPCore.getInstance().init(ctx, config);
		instance = new PPImpl(delegate);
		return instance;
	}

	/**
	 * Null until init has been called.
	 */
	public static PPImpl getInstanceIfValid() {
		return instance;
	}

	public PPDelegate getDelegate() {
		return delegate;
	}
}
