/*
 * Turns a pushed article into one system notification and shows short toasts near the top of the
 * screen. showNotification first checks the user's push switch. It then builds an intent for
 * NotifyNewsDetailActivity that carries the URL in a "topnewsinfo" bundle and wraps it in a
 * PendingIntent. On Android 8 and later it makes sure the channel exists, and it posts under a
 * fixed id. clear removes everything the app has posted.
 */
package com.oa.eastfirst.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.NotifyNewsDetailActivity;
import com.oa.eastfirst.domain.NewsPushInfo;

/**
 * System notifications for pushed news, and short in-app notices.
 */
public class NotificationHelper {

    /**
     * Channel id registered on Android 8 and later; the channel's visible name is the app name.
     */
    private static final String CHANNEL_ID = "news_push";
    /**
     * Every push uses this id, so a new article replaces the previous notification instead of
     * stacking under it.
     */
    private static final int NOTIFY_ID = 1001;

    /** Removes this app's notifications. */
    public static void clear(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels all of the app's notifications, not only NOTIFY_ID.
            nm.cancelAll();
        }
    }

    /**
     * Shows the pushed article as a notification that opens NotifyNewsDetailActivity. Nothing is
     * shown while the user has turned push off (pref "notify_toggle").
     */
    public static void showNotification(Context context, NewsPushInfo info) {
        // The URL is required because it becomes the intent data and is what the detail screen
        // loads; the user switch counts as on when it was never stored.
        if (info == null || TextUtils.isEmpty(info.getUrl())
                || !PrefUtils.getBoolean(context, "notify_toggle", true)) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        // Fallbacks chain: with no title and no content, both lines show the app name; with only a
        // title, the text repeats the title.
        String title = TextUtils.isEmpty(info.getTitle()) ? appName : info.getTitle();
        String text = TextUtils.isEmpty(info.getContent()) ? title : info.getContent();

        Intent intent = new Intent(context, NotifyNewsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", info.getUrl());
        bundle.putString("type", "notify");
        bundle.putString("notify", "notify");
        intent.putExtra("topnewsinfo", bundle);
        // The URL as data makes the intent differ per article, so with request code 0 each URL
        // gets its own PendingIntent, while the same URL again has its extras refreshed by
        // FLAG_UPDATE_CURRENT.
        intent.setData(Uri.parse(info.getUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later refuse a PendingIntent without a mutability flag; immutable is
            // enough because nothing fills in the intent later.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once; without one, Android 8 and later do not show the
            // notification.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when it is tapped and the article opens.
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pending);
        nm.notify(NOTIFY_ID, builder.build());
    }

    /** A short notice at the top of the screen. */
    public static void showNotice(Activity activity, String text) {
        // Skips finishing activities and empty text, so no toast is raised for a screen that is
        // closing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // Centred horizontally and pushed 60 dp down, converted to pixels by AppUtils.dip2px.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, AppUtils.dip2px(60));
        toast.show();
    }
}
