// Stand-in for Unity's player, which only a Unity game provides: UnitySendMessage prints each message and
// keeps it, so a test can read what Unity was sent.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

  /** Each message sent, as { object, method, message }. */
  public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

  /**
   * Unlike Unity, which passes the message on to the named GameObject's method, this only prints
   * and records it.
   */
  public static void UnitySendMessage(String object, String method, String message) {
    System.out.println("[unity] " + object + "." + method + "(" + message + ")");
    SENT.add(new String[] { object, method, message });
  }
}
