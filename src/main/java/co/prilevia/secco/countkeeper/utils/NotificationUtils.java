/*
 * Posts the reminder notification, which opens the counter list when tapped. On Android 8 and
 * above it first creates a silent notification channel and builds against that channel. Apart from
 * the PendingIntent flags, the notification setup is the same on every version. It is posted under
 * Constants.NOTIFICATION_ID, so a repeated call replaces the earlier notification instead of
 * stacking.
 */
package co.prilevia.secco.countkeeper.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.prilevia.secco.countkeeper.Constants;
import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.R;

public class NotificationUtils {
    private static final String CLASS_NAME = "NotificationUtils ";

    public static void buildNotification(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "buildNotification()");
        // The ticker and content text share one string, which also serves as the channel
        // description.
        String contentTitle = context.getString(R.string.app_name);
        String tickerText = context.getString(R.string.notification_text);
        String contentText = tickerText;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists makes no second channel; this id
            // must match the one passed to the builder below.
            NotificationChannel channel = new NotificationChannel("co.prilevia.secco.countkeeper.reminder",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription(tickerText);
            // The null vibration pattern and sound keep the reminder silent on devices that use
            // channels.
            channel.setVibrationPattern(null);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, "co.prilevia.secco.countkeeper.reminder");
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(context);
        }
        // Icon to show in notification
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Activity opened when the notification is clicked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the activity;
            // FLAG_IMMUTABLE is required from Android 12.
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, CounterListActivity.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_counter_notification)
                    .setLargeIcon(bm)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(pi)
                    .setShowWhen(true);
        } else {
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, CounterListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_counter_notification)
                    .setLargeIcon(bm)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(pi)
                    .setShowWhen(true);
        }

        // The accent colour is set after the branches because it is the same on all versions.
        builder.setColor(ContextCompat.getColor(context, R.color.colorNotification));

        notificationManager.notify(Constants.NOTIFICATION_ID, builder.build());
    }
}
