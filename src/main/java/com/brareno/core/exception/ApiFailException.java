/*
 * Exception for an API answer whose result_code is not API_OK. It keeps the code, the message and
 * the error details the server sent, so callers can inspect them after the call fails.
 */
package com.brareno.core.exception;

import java.util.Map;

/**
 * The API server answered with a result_code other than API_OK.
 */
public class ApiFailException extends PPException {

  /**
   * Public and final, so callers read it directly, as the tests do with e.resultCode.
   */
  public final String resultCode;

  public final String resultMsg;

  /**
   * Held by reference as passed in.
   */
  private final Map<String, Object> errorParams;

  private final String errorHost;

  private final String errorTimestamp;

  private final String errorMessage;

  public ApiFailException(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorHost,
                          String errorTimestamp, String errorMessage) {
    // getMessage() therefore returns the server's result_msg.
    super(resultMsg);
    this.resultCode = resultCode;
    this.resultMsg = resultMsg;
    this.errorParams = errorParams;
    this.errorHost = errorHost;
    this.errorTimestamp = errorTimestamp;
    this.errorMessage = errorMessage;
  }

  public Map<String, Object> getErrorParams() {
    return errorParams;
  }

  public String getErrorHost() {
    return errorHost;
  }

  public String getErrorTimestamp() {
    return errorTimestamp;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
