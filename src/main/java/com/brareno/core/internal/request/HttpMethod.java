/*
 * HTTP verbs the request classes choose between for a call.
 */
package com.brareno.core.internal.request;

public enum HttpMethod {
  GET, POST
}
