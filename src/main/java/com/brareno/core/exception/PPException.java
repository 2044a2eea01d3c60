/*
 * Base checked exception that every SDK failure type extends.
 */
package com.brareno.core.exception;

public class PPException extends Exception {

  public PPException(String message) {
    super(message);
  }
}
