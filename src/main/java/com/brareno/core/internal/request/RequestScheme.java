/*
 * Lists the URL schemes a UrlRequest may report; only HTTPS exists.
 */
package com.brareno.core.internal.request;

public enum RequestScheme {
  HTTPS
}
