/*
 * Static helpers for requests: form-encoding a parameter map and raising a failed API result as an
 * exception.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.request.dto.JsonResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestHelper {

  /**
   * Form-encodes params as k=v&k2=v2, keys and values URL-encoded as UTF-8.
   */
  public static String appendUrlParam(Map<String, Object> params) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      // Adds & only between pairs, so an empty map gives an empty string.
      if (builder.length() > 0) {
        builder.append('&');
      }
      // Null values become the text null. For example, {"a b": 1} encodes as a+b=1, with pairs in
      // the map's iteration order.
      builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
    }
    return builder.toString();
  }

  /**
   * Throws the ApiFailException made of a failed result's fields.
   */
  public static void processError(JsonResult<?> result) throws ApiFailException {
    // Always throws, whatever the result code, so call it only once a result is known to have
    // failed.
    throw new ApiFailException(result.getResultCode(), result.getResultMsg(), result.getErrorParams(),
        result.getErrorHost(), result.getErrorTimestamp(), result.getErrorMessage());
  }
}
