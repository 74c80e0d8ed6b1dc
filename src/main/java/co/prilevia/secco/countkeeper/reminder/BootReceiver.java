/*
 * Re-arms the reminder alarm and the widget refresh schedule after system and package broadcasts.
 * Every branch makes the same two calls, but for package added or replaced broadcasts only when
 * the package is this app.
 */
package co.prilevia.secco.countkeeper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.prilevia.secco.countkeeper.widget.WidgetScheduledRefreshUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CountKeeper", "BootReceiver.onReceive " + intent.getAction());

        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // For these actions the data is a package URI whose scheme-specific part is the
            // package name, so installs of other apps are ignored.
            if (intent.getData() != null) {
                if (intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
                    AlarmUtils.resetAlarm(context);
                    WidgetScheduledRefreshUtils.mainActivityOnCreate(context);
                }
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) ||
                Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AlarmUtils.resetAlarm(context);
            WidgetScheduledRefreshUtils.mainActivityOnCreate(context);
        } else {
            AlarmUtils.resetAlarm(context);
            WidgetScheduledRefreshUtils.mainActivityOnCreate(context);
        }
    }

}
