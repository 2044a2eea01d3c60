/*
 * Gson fills this envelope from the server reply. Its getters feed RequestHelper.processError and
 * the callers that read value.
 */
package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * One answer of the API server, read with Util.getGson(): result_code, result_msg, the error
 * fields of a failure, and value, the payload.
 */
public class JsonResult<T> {

  /**
   * Read from result_code through Util.getGson's underscore naming. The same mapping fills
   * result_msg, error_params and the other fields.
   */
  private String resultCode;

  private String resultMsg;

  private Map<String, Object> errorParams;

  private String errorHost;

  private String errorTimestamp;

  private String errorMessage;

  private String errorMessageDetail;

  /**
   * Gson can fill T only when the type is supplied with its argument, as the tests do with a
   * TypeToken of JsonResult<Echo>.
   */
  private T value;

  /**
   * Lets Gson build the object before it sets the fields.
   */
  public JsonResult() {
  }

  /**
   * Leaves value null, so only the result and error fields are set.
   */
  public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorHost,
                    String errorTimestamp, String errorMessage, String errorMessageDetail) {
    this.resultCode = resultCode;
    this.resultMsg = resultMsg;
    this.errorParams = errorParams;
    this.errorHost = errorHost;
    this.errorTimestamp = errorTimestamp;
    this.errorMessage = errorMessage;
    this.errorMessageDetail = errorMessageDetail;
  }

  public String getResultCode() {
    return resultCode;
  }

  public String getResultMsg() {
    return resultMsg;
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

  public T getValue() {
    return value;
  }
}
