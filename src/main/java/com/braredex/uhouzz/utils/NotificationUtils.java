/*
 * Posts a local notification that starts the given intent when tapped. On API 26+ it first creates
 * the channel, then builds the notification with the app icon and a PendingIntent. Each
 * notification is posted under an id taken from the current time, so each call adds a new
 * notification instead of replacing the last one.
 */
package com.braredex.uhouzz.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.LogUtils;

/**
 * 本地通知：点击执行 intent（打开 Activity）。
 */
public class NotificationUtils {

    private static final String DEFAULT_CHANNEL = "default";

    /**
     * largeIcon、channelId 可为 null（channelId 为 null 时用默认渠道，以应用名命名）。
     */
    public static void showNotification(Context context, String title, String text, Bitmap largeIcon, Intent intent, String channelId) {
        String channel = channelId != null ? channelId : DEFAULT_CHANNEL;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is named after the app label; calling this again with the same id does
            // not create a second channel.
            nm.createNotificationChannel(new NotificationChannel(channel,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The current milliseconds truncated to int change on every call. The value is both the
        // notification id and the PendingIntent request code, so each notification keeps its own
        // intent.
        int id = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is only defined from API 23, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // Android 13 起未授予通知权限
            LogUtils.w("no notification permission", e);
        }
    }
}
