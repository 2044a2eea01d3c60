/*
 * Gson-filled view of the logged-in member's nickname and feeling.
 */
package com.brareno.core.model;

/**
 * The logged-in member, read from the login result JSON.
 */
public class Member {
  String nickname;
  String feeling;

  public String getNickname() {
    return nickname;
  }

  public String getFeeling() {
    return feeling;
  }
}
