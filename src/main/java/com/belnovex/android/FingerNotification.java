/*
 * Configures and posts a notification for each push message. The setters fill fields that
 * createChannel and showNotification both read, so lights and vibration should be set before
 * createChannel, which copies them into the channel it makes. showNotification builds the
 * notification from the bundle and posts it under identifier.
 */
package com.belnovex.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/** Posts a push message (its "title" and "message" fields) as a notification. */
public final class FingerNotification {
    public final Context context;
    public final NotificationManager manager;
    /**
     * Notification id, 0 unless set; keeping it fixed makes each push replace the previous one.
     */
    public int identifier;
    public int icon;
    public Bitmap largeIcon;
    public long[] vibrate;
    public int lightColor, lightOnMs, lightOffMs;
    public int color;
    /**
     * Channel id used when createChannel was never called.
     */
    public String channelId = "default";

    public FingerNotification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void setNotificationIdentifier(int identifier) { this.identifier = identifier; }
    public final void setIcon(int icon) { this.icon = icon; }
    public final void setLargeIcon(Bitmap largeIcon) { this.largeIcon = largeIcon; }
    public final void setVibrate(long[] vibrate) { this.vibrate = vibrate; }
    public final void setColor(int color) { this.color = color; }

    public final void setLights(int color, int onMs, int offMs) {
        this.lightColor = color;
        this.lightOnMs = onMs;
        this.lightOffMs = offMs;
    }

    public final void createChannel(String id, String name) {
        // The id is kept below Android 8 too, where no channel is made and the builder ignores it.
        channelId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's settings are fixed once created, so later setter calls do not change an
            // existing one.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(lightColor);
            // A null pattern turns vibration off.
            channel.enableVibration(vibrate != null);
            channel.setVibrationPattern(vibrate);
            manager.createNotificationChannel(channel);
        }
    }

    public final void showNotification(Bundle extra, PendingIntent contentIntent) {
        // message may be null; the title falls back to the app's label when the bundle has no
        // "title".
        String message = extra.getString("message");
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(extra.getString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(color)
                .setLights(lightColor, lightOnMs, lightOffMs)
                .setVibrate(vibrate)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Posting with an identifier already shown updates that notification instead of adding
        // another.
        manager.notify(identifier, notification);
    }
}
