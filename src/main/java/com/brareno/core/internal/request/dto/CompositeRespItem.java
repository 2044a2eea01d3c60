/*
 * Pairs one composite item's parsed JsonResult with its success flag. Both are fixed at
 * construction.
 */
package com.brareno.core.internal.request.dto;

/**
 * The answer to one item of a composite request, and whether it succeeded.
 */
public class CompositeRespItem<T> {

  private JsonResult<T> result;

  private boolean success;

  public CompositeRespItem(JsonResult<T> result, boolean success) {
    this.result = result;
    this.success = success;
  }

  /**
   * Static factory that infers T from the result passed in.
   */
  public static <T> CompositeRespItem<T> create(JsonResult<T> result, boolean success) {
    return new CompositeRespItem<T>(result, success);
  }

  public JsonResult<T> getResult() {
    return result;
  }

  public boolean isSuccess() {
    return success;
  }
}
