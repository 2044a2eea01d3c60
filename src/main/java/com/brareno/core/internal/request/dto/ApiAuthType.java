/*
 * Authentication kinds a UrlRequest may declare; only TOKEN_AUTH exists.
 */
package com.brareno.core.internal.request.dto;

public enum ApiAuthType {
  TOKEN_AUTH
}
