package com.brareno.core.model;

/**
 * Converts between the Y/N flag and a boolean, treating null as false.
 */
public enum YN {
  Y, N;

  /** Y is true; N and null are false. */
  public static boolean getBoolean(YN yn) {
    return yn == Y;
  }

  public static YN getYN(boolean value) {
    return value ? Y : N;
  }
}
