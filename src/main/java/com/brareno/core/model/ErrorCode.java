/*
 * Maps named outcomes to the result_code strings the server sends.
 */
package com.brareno.core.model;

public enum ErrorCode {
  API_OK("000");

  /** The result_code the server sends. */
  public final String code;

  ErrorCode(String code) {
    this.code = code;
  }
}
