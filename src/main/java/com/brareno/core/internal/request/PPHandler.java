/*
 * Strategy that writes params to an opened connection and reads back a typed answer.
 */
package com.brareno.core.internal.request;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends a request on a connection PPHttpClient has opened and turns the answer into T.
 */
public interface PPHandler<T> {
  /**
   * Declared to throw Throwable, so callers must handle any failure type.
   */
  T sendAndRecv(HttpURLConnection conn, Map<String, Object> params) throws Throwable;
}
