/*
 * Receives the reminder alarm broadcast and passes it to AlarmUtils.alarmReceived, which re-arms
 * the alarm and posts the notification.
 */
package co.prilevia.secco.countkeeper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CountKeeper", "AlarmReceiver.onReceive()");
        AlarmUtils.alarmReceived(context);
    }

}
