package co.prilevia.secco.commons;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import co.prilevia.secco.countkeeper.reminder.PreferencesInterface;

/**
 * Helper for reminder:
 * - checks or requests permission to create notification if needed and eventually shows information on a textView
 */
public class NotificationCheck {

    private static final String CLASS_NAME = "NotificationCheck ";

    private final Context context;
    private final TextView notificationsAreOffInfo;

    public NotificationCheck(Context context, TextView notificationsAreOffInfo){
        this.context = context;
        this.notificationsAreOffInfo = notificationsAreOffInfo;

        // The click opens settings only while notifications are off; otherwise it does nothing.
        notificationsAreOffInfo.setOnClickListener(view -> requestNotificationPermissionOnAndroid13(context));
    }

    /**
     * Call this from the host's onResume so that changes made in system settings show up on
     * return.
     */
    public void onResume(){
        Log.d("CountKeeper", CLASS_NAME + "onResume");

        // Check if reminder is active
        if (PreferencesInterface.isReminder(context)){
            // The info view is visible only when a reminder is on and notifications are disabled.
            if (areNotificationsActiveOnAndroid13(context)) {
                notificationsAreOffInfo.setVisibility(View.GONE);
            } else {
                notificationsAreOffInfo.setVisibility(View.VISIBLE);
            }
        } else {
            notificationsAreOffInfo.setVisibility(View.GONE);
        }
    }


    /**
     * Check if permission is granted - Mandatory above Android 13 (API level 33) to send notifications to the user.
     *
     * @param context Context
     * @return true if no need to call the notification (on below Android 13) or permission for notification granted on Android 13 above
     */
    private boolean areNotificationsActiveOnAndroid13(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "areNotificationsActiveOnAndroid13");

        // Below API 33 this returns true even if the user has turned notifications off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d("CountKeeper", CLASS_NAME + "areNotificationsActiveOnAndroid13 Android 13");
            // Check if permission is granted - mandatory above android 13 to send notifications to user
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                //permission already granted - PROCEED
                Log.d("CountKeeper", CLASS_NAME + "areNotificationsActiveOnAndroid13 - permission already granted - PROCEED");
                return true;
            } else {
                //permission not granted yet
                Log.d("CountKeeper", CLASS_NAME + "areNotificationsActiveOnAndroid13 - permission not granted yet");
                return false;
            }
        }
        // below android 13 there is no need to request the permission - PROCEED
        Log.d("CountKeeper", CLASS_NAME + "areNotificationsActiveOnAndroid13 - below Android 13 OK");
        return true;
    }

    /**
     * Mandatory above Android 13 (API level 33) to send notifications to the user: opens the app notification settings if needed.
     *
     * @param context Context
     */
    private void requestNotificationPermissionOnAndroid13(Context context) {
        if ( ! areNotificationsActiveOnAndroid13(context)) {
            // Check if permission is granted - mandatory above android 13 to send notifications to user
            Log.d("CountKeeper", CLASS_NAME + "requestNotificationPermissionOnAndroid13 - permission not granted yet");
            // Always true here, since the check above returns false only on API 33 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // OPEN APP SETTINGS TO ASK FOR PERMISSIONS (notification)
                // Build pendingIntent to accessed app settings

                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());


                // FLAG_IMMUTABLE is required for PendingIntents from API 31; request code 0 reuses
                // any matching PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                try {
                    // A cancelled intent is only logged; the user sees no feedback.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // below android 13 there is no need to request the permission, then PROCEED
            Log.d("CountKeeper", CLASS_NAME + "requestNotificationPermissionOnAndroid13 - below Android 13 PROCEED");
        }
    }
}
