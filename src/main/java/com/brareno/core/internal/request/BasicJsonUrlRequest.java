/*
 * Immutable description of one JSON endpoint, read by the other request classes in this package.
 */
package com.brareno.core.internal.request;

import java.lang.reflect.Type;

/**
 * A JSON API call: its raw path (which may hold {name} params), its method and the JsonResult type
 * its answer is read into.
 */
public class BasicJsonUrlRequest {

  private String rawUrl;

  /**
   * Package-private, so only classes in this package read method and type.
   */
  HttpMethod method;

  Type type;

  public BasicJsonUrlRequest(String rawUrl, HttpMethod method, Type type) {
    this.rawUrl = rawUrl;
    this.method = method;
    this.type = type;
  }

  public String getRawUrl() {
    return rawUrl;
  }
}
