/*
 * Store-side failure that reuses all of ApiFailException's fields.
 */
package com.brareno.core.exception;

import java.util.Map;

/**
 * The store (market) refused a purchase or a price lookup. It has no error host, timestamp or
 * message.
 */
public class MarketFailException extends ApiFailException {

  public MarketFailException(String resultCode, String resultMsg, Map<String, Object> errorParams) {
    // The host, timestamp and message getters return null for this type.
    super(resultCode, resultMsg, errorParams, null, null, null);
  }
}
