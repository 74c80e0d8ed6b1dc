package co.prilevia.secco.countkeeper.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.reminder.AlarmUtils;

/**
 * Implementation of App Widget functionality.
 */
public class DoubleWidget extends AppWidgetProvider {
    private static final String CLASS_NAME = "DoubleWidget ";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //There may be multiple widgets active, so update all of them
        Log.i("CountKeeper", CLASS_NAME + " onUpdate appWidgetIds " + appWidgetIds.length);

        // Each widget id has its own settings, so the same provider can show a different Counter
        // in each instance.
        for (int appWidgetId : appWidgetIds) {
            Log.d("CountKeeper", CLASS_NAME + " onUpdate appWidgetId " + appWidgetId);

            //Get Widget configuration for correct Counter
            final WidgetSettingsBO currentWidgetPreference = WidgetUtils.loadWidgetPreferences(context, appWidgetId);

            //Get the Counter as we need it anyways to check for OccurrenceStatistics
            final CounterBO currentCounter = DataAccessLogic.getCounterBOByID(context, currentWidgetPreference.counterID);
            // If no Counter is found for the stored id, this instance is skipped and keeps
            // whatever it showed before.
            if (currentCounter == null) {
                continue;
            }

            //Run Background Task to Get all the Counter Datapoints to Analyse
            BackgroundTaskUpdateWidget backgroundTaskUpdateWidget = new BackgroundTaskUpdateWidget(context, currentCounter);
            // The result arrives later on the main thread. appWidgetId and the captured settings
            // are per-iteration copies, so each callback updates its own widget.
            backgroundTaskUpdateWidget.runBackgroundTask(result -> {
                WidgetUtils.updateOneAppWidgetDouble(context, appWidgetManager, appWidgetId, currentWidgetPreference, currentCounter, result);
            });
        }

        //Schedule the next Widget refresh
        AlarmUtils.widgetRefreshOnCreate(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.i("CountKeeper", CLASS_NAME + " onDeleted");

        for (int appWidgetId : appWidgetIds) {
            // Drops the stored settings of removed instances so that stale entries do not pile up.
            WidgetUtils.deleteWidgetPreferences(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CountKeeper", CLASS_NAME + " onReceive " + intent.getAction());
        // The base class dispatches a removal to onDeleted.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            super.onReceive(context, intent);
        }

        // Every broadcast, whatever its action, leads to a full refresh of all instances of this
        // provider. getClass() ties the lookup to the provider actually receiving it.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, getClass());
        onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
    }

}
