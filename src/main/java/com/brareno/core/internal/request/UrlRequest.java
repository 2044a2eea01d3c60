/*
 * Contract a request supplies so the client can send it: where and how to send, with which
 * handler, and how to turn the handler's raw body into a result.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

/**
 * A request to the API server: R is the parsed result, B the raw body its handler returns.
 */
public interface UrlRequest<R, B> {
  ApiAuthType getAuthType();

  HttpMethod getMethod();

  String getRawUrl();

  PPHandler<B> getRequestHandler();

  RequestScheme getScheme();

  /**
   * Turns the handler's B into R and may throw.
   */
  R handleResponse(B respBody) throws Exception;

  boolean isExternalRequest();

  boolean isStaticRequest();
}
