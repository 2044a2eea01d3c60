/*
 * PPException subtype carrying only a message, so callers can catch it apart from other failures.
 */
package com.brareno.core.exception;

public class RequestFailException extends PPException {

  public RequestFailException(String message) {
    super(message);
  }
}
