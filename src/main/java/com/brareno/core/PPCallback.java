/*
 * Receives the JSON outcome of one SDK call, either success or error.
 */
package com.brareno.core;

/**
 * One-shot result listener handed in by the app. Both methods receive the composed JSON string.
 */
public interface PPCallback {
  void onSuccess(String value);

  void onError(String value);
}
