/*
 * PPException subtype carrying only a message, so callers can catch it apart from other failures.
 */
package com.brareno.core.exception;

public class TimeoutException extends PPException {

  public TimeoutException(String message) {
    super(message);
  }
}
