/*
 * Checks how Util.getGson reads RegisterTokenResult from server JSON. The focus is the
 * notification flag, which is sent as Y or N but exposed as a boolean.
 */
package com.brareno.core.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.core.internal.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTokenResultTest {

  @Test
  public void readsNotificationFlagFromServerJsonAndSetsItAsBoolean() {
    // Underscore naming maps c2dm_notification_yn onto the flag field, and the Y here is expected
    // to read as true.
    RegisterTokenResult result = Util.getGson().fromJson(
        "{\"register\":true,\"fcmheader\":\"h\",\"subscription\":[\"a\",\"b\"],\"c2dm_notification_yn\":\"Y\"}",
        RegisterTokenResult.class);

    assertTrue(result.isRegister());
    assertEquals("h", result.getFcmheader());
    assertEquals(2, result.getSubscription().length);
    assertTrue(result.isC2dmNotificationYn());

    // Setting false must flip the stored flag, which toString then shows as N.
    result.setC2dmNotificationYn(false);
    assertFalse(result.isC2dmNotificationYn());
    assertEquals("RegisterTokenResult [register=true, c2dmNotificationYn=N]", result.toString());
  }

  @Test
  public void missingNotificationFlagReadsFalse() {
    // No flag key at all; the getter is still expected to return false rather than fail.
    RegisterTokenResult result = Util.getGson().fromJson("{\"register\":false}", RegisterTokenResult.class);

    assertFalse(result.isC2dmNotificationYn());
  }
}
