package com.renbevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedoNotificationsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = app.getSharedPreferences("speedo-push", 0);

  private int posted() {
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
  }

  private void show(String eventId, String targetUid) {
    SpeedoNotifications.show(app, eventId, "Delivered", "Your parcel was delivered", targetUid);
  }

  @Test public void showsNothingWithoutUserForOtherUserEmptyEventOrPermission() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    show("order-1", "");
    prefs.edit().putString("active_user", "u1").commit();
    show("order-1", "u2");
    show("", "u1");
    shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
    show("order-1", "u1");
    assertEquals(0, posted());
    // Without permission the event is not marked seen, so it shows once permission is granted.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    show("order-1", "u1");
    assertEquals(1, posted());
  }

  @Test public void eachUserSeesAnEventOnce() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    prefs.edit().putString("active_user", "u1").commit();
    show("order-1", "");
    app.getSystemService(NotificationManager.class).cancelAll();
    show("order-1", "");
    assertEquals(0, posted());
    prefs.edit().putString("active_user", "u2").commit();
    show("order-1", "");
    assertEquals(1, posted());
  }

  @Test public void ledgerIsClearedPast500Keys() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    SharedPreferences.Editor editor = prefs.edit().putString("active_user", "u1");
    for (int i = 0; i < 500; i++) editor.putBoolean("seen:u1:old-" + i, true);
    editor.commit();
    show("order-1", "");
    assertEquals(2, prefs.getAll().size());
    assertFalse(prefs.getBoolean("seen:u1:old-0", false));
    assertTrue(prefs.getBoolean("seen:u1:order-1", false));
  }
}
