/*
 * Holds the outcome of a token registration: a register flag, an FCM header string, arrays of
 * subscription and unsubscription entries, and a notification flag. The flag is stored as a YN
 * value, so it can be set either from a boolean through YN.getYN or from a YN directly, and it is
 * read back as a boolean through YN.getBoolean.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {
  boolean register;
  String fcmheader;
  String[] subscription;
  String[] unsubscription;
  YN c2dmNotificationYn;

  public String getFcmheader() {
    return fcmheader;
  }

  public String[] getSubscription() {
    return subscription;
  }

  public String[] getUnsubscription() {
    return unsubscription;
  }

  public boolean isC2dmNotificationYn() {
    return YN.getBoolean(c2dmNotificationYn);
  }

  public boolean isRegister() {
    return register;
  }

  public void setC2dmNotificationYn(boolean c2dmNotificationYn) {
    this.c2dmNotificationYn = YN.getYN(c2dmNotificationYn);
  }

  public void setC2dmNotificationYn(YN c2dmNotificationYn) {
    this.c2dmNotificationYn = c2dmNotificationYn;
  }

  public void setFcmheader(String fcm) {
    this.fcmheader = fcm;
  }

  public void setRegister(boolean register) {
    this.register = register;
  }

  public void setSubscription(String[] subscription) {
    this.subscription = subscription;
  }

  public void setUnsubscription(String[] unsubscription) {
    this.unsubscription = unsubscription;
  }

  @Override
  public String toString() {
    // Only register and the notification flag appear here; the FCM header and both subscription
    // arrays are left out of the string.
    return "RegisterTokenResult [register=" + register + ", c2dmNotificationYn=" + c2dmNotificationYn + "]";
  }

}
