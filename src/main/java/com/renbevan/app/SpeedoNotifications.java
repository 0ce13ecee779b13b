/*
 * Posts a high-importance notification for an event only when a user is recorded as active, the
 * event targets that user or no one in particular, the event id is not empty, notification
 * permission is held, and the event has not already been shown to that user. Shown events are
 * recorded in the same preferences file that holds the active user. Tapping the notification
 * reopens MainActivity with an extra asking it to open notifications.
 */
package com.renbevan.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class SpeedoNotifications {
  private static final String CHANNEL = "speedo_shipments";

  /**
   * Creating a channel that already exists does not create a duplicate, which is why show can call
   * this before every post.
   */
  public static void createChannel(Context context) {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    NotificationChannel channel = new NotificationChannel(CHANNEL, "Shipment updates", NotificationManager.IMPORTANCE_HIGH);
    channel.setDescription("Order status updates and announcements from Speedo Courier");
    manager.createNotificationChannel(channel);
  }

  public static void show(Context context, String eventId, String title, String body, String targetUid) {
    SharedPreferences authPrefs = context.getSharedPreferences("speedo-push", Context.MODE_PRIVATE);
    String activeUid = authPrefs.getString("active_user", "");
    // An empty targetUid means the event is meant for whoever is active; a non-empty one must
    // match the active user exactly.
    if (activeUid.isEmpty() || (!targetUid.isEmpty() && !targetUid.equals(activeUid)) || eventId.isEmpty()) return;
    if (Build.VERSION.SDK_INT >= 33
        && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;
    if (authPrefs.getBoolean("seen:" + activeUid + ":" + eventId, false)) return;

    Intent launch = new Intent(context, MainActivity.class)
        .putExtra("open_notifications", true)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // eventId.hashCode() serves as both the request code and the notification id, so posting the
    // same event again replaces its notification and its intent.
    PendingIntent open = PendingIntent.getActivity(context, eventId.hashCode(), launch,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    createChannel(context);
    Notification notification = new Notification.Builder(context, CHANNEL)
        .setSmallIcon(context.getResources().getIdentifier("ic_notification_van", "drawable", context.getPackageName()))
        .setColor(0xffed0b34)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(new Notification.BigTextStyle().bigText(body))
        .setAutoCancel(true)
        .setVisibility(Notification.VISIBILITY_PRIVATE)
        .setContentIntent(open)
        .build();
    try {
      context.getSystemService(NotificationManager.class).notify(eventId.hashCode(), notification);
      // Remember shown events so they are not shown twice; the ledger is cleared once it grows large.
      SharedPreferences.Editor editor = authPrefs.edit();
      // Once the file holds more than 500 entries, every seen key for every user is removed before
      // the current event is recorded, so events shown before the purge are no longer marked as
      // seen.
      if (authPrefs.getAll().size() > 500) {
        for (String key : authPrefs.getAll().keySet()) if (key.startsWith("seen:")) editor.remove(key);
      }
      editor.putBoolean("seen:" + activeUid + ":" + eventId, true).apply();
    } catch (SecurityException ignored) {}
  }
}
