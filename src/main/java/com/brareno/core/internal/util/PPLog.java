/*
 * Thin static wrappers over android.util.Log. The overloads without a tag log under "pplus".
 */
package com.brareno.core.internal.util;

import android.util.Log;

/**
 * The SDK's logging, over android.util.Log with the default tag "pplus".
 */
public class PPLog {

  private static final String TAG = "pplus";

  public static void d(String msg) {
    d(TAG, msg);
  }

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String msg) {
    i(TAG, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  /**
   * Warnings have no tag overload and always go out under pplus.
   */
  public static void w(String msg, Throwable tr) {
    Log.w(TAG, msg, tr);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  /**
   * Routes through the three-argument form with the default tag.
   */
  public static void e(String msg, Throwable tr) {
    e(TAG, msg, tr);
  }

  public static void e(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
  }
}
