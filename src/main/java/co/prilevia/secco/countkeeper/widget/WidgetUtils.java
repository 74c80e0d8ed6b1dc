/*
 * Renders the app's home-screen counter widgets and keeps their per-widget settings. Each widget's
 * settings live in one private SharedPreferences file under keys made of a fixed prefix plus the
 * widget id, so the save, load and delete methods must use the same four prefixes. The two
 * updateOneAppWidget methods build a RemoteViews from a counter and statistics the caller has
 * already computed. They turn tinted icons into bitmaps through drawableToBitmap, attach click
 * handlers through setupTapAction, and only then push the result to AppWidgetManager. The two
 * preview methods draw the same content onto ordinary inflated views, and they load the counter
 * and compute statistics themselves.
 */
package co.prilevia.secco.countkeeper.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.prilevia.secco.countkeeper.ChartActivity;
import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceStatisticsBO;
import co.prilevia.secco.countkeeper.utils.IconUtils;

/**
 * Holds only static helpers and constant keys and keeps no widget state in memory, so every call
 * either reads or writes SharedPreferences or rebuilds views from scratch.
 */
public class WidgetUtils {
    private static final String CLASS_NAME = "WidgetUtils ";
    /**
     * Name of the SharedPreferences file shared by every widget instance; it is opened with mode
     * 0, which is Context.MODE_PRIVATE.
     */
    private static final String PREFS_NAME = "AppWidget";
    /**
     * Each PREF_PREFIX_KEY_ value is a key prefix, not a key: the widget id is appended, so widget
     * 17's tap action is stored under "appwidget_tap17". The four prefixes differ, which keeps the
     * fields of one widget apart.
     */
    private static final String PREF_PREFIX_KEY_COUNTER_ID = "appwidget_counter_id";
    private static final String PREF_PREFIX_KEY_TAP = "appwidget_tap";
    private static final String PREF_PREFIX_KEY_BADGE = "appwidget_badge";
    private static final String PREF_PREFIX_KEY_DOUBLE_STATS = "appwidget_stats";

    //WIDGET SETTINGS PREFERENCES
    static void saveWidgetPreferences(Context context, int appWidgetId, WidgetSettingsBO settings) {
        // Writes all four settings through one editor so they are stored together. apply() updates
        // the in-memory values at once and writes to disk in the background, so a load right after
        // this call already sees the new values.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putInt(PREF_PREFIX_KEY_COUNTER_ID + appWidgetId, settings.counterID);
        prefs.putInt(PREF_PREFIX_KEY_TAP + appWidgetId, settings.actionOnTap);
        prefs.putInt(PREF_PREFIX_KEY_BADGE + appWidgetId, settings.singleWidgetBadge);
        prefs.putInt(PREF_PREFIX_KEY_DOUBLE_STATS + appWidgetId, settings.doubleWidgetStats);
        prefs.apply();
    }

    /**
     * Returns a new settings object. Any key that was never saved, or was deleted, falls back to
     * the matching WidgetSettingsBO default, so this never returns null and a widget with no
     * stored entry reads as fully default.
     */
    static WidgetSettingsBO loadWidgetPreferences(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        WidgetSettingsBO settings = new WidgetSettingsBO();
        settings.counterID = prefs.getInt(PREF_PREFIX_KEY_COUNTER_ID + appWidgetId, WidgetSettingsBO.DEFAULT_COUNTER);
        settings.actionOnTap = prefs.getInt(PREF_PREFIX_KEY_TAP + appWidgetId, WidgetSettingsBO.DEFAULT_TAP);
        settings.singleWidgetBadge = prefs.getInt(PREF_PREFIX_KEY_BADGE + appWidgetId, WidgetSettingsBO.DEFAULT_BADGE);
        settings.doubleWidgetStats = prefs.getInt(PREF_PREFIX_KEY_DOUBLE_STATS + appWidgetId, WidgetSettingsBO.DEFAULT_DOUBLE_STATS);
        return settings;
    }

    /**
     * Removes the four keys of this widget id only; other widgets keep their entries. After this,
     * loadWidgetPreferences for the same id yields the defaults.
     */
    static void deleteWidgetPreferences(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_COUNTER_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_TAP + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_BADGE + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_DOUBLE_STATS + appWidgetId);
        prefs.apply();
    }

    //create a Bitmap from a Drawable
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Log.v("CountKeeper", CLASS_NAME + "drawableToBitmap ");
        if (drawable instanceof BitmapDrawable) {
            Log.v("CountKeeper", CLASS_NAME + "drawableToBitmap BitmapDrawable");
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no natural size,
        // such as a plain color, and Bitmap.createBitmap rejects zero or negative sizes. Each side
        // is therefore raised to at least 1, so a sizeless drawable becomes a 1x1 bitmap.
        int width = drawable.getIntrinsicWidth(); width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight(); height = height > 0 ? height : 1;
        // RemoteViews cannot carry a Drawable object, so the drawable, with any tint already
        // applied, is painted into an ARGB_8888 bitmap that keeps alpha. Every drawable goes
        // through this path, whether or not it is already bitmap-backed.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable paints with its previous bounds,
        // which are empty for a newly loaded drawable, and the bitmap stays blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        Log.v("CountKeeper", CLASS_NAME + "drawableToBitmap drawn Bitmap");
        return bitmap;
    }

    /**
     * Builds the whole single-counter widget from scratch on each call: tinted icon, icon
     * background, optional badge and tap handler. setupTapAction runs before updateAppWidget
     * because the click handlers travel inside the RemoteViews and would not reach the widget if
     * they were added afterwards.
     */
    static void updateOneAppWidgetSimple(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetSettingsBO widgetSettings, CounterBO counter, OccurrenceStatisticsBO occurrenceStats) {
        Log.i("CountKeeper", CLASS_NAME + "updateOneAppWidgetSimple " + appWidgetId + " " + widgetSettings);
        // Construct the RemoteViews object
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_simple);

        //counterIcon
        Drawable iconDrawable = counter.getIconDrawable(context);
        // The tint must be applied before the drawable is turned into a bitmap, because the bitmap
        // is all that reaches the widget host. setTint changes this drawable object itself.
        iconDrawable.setTint(counter.getColorTintInt());
        widget.setImageViewBitmap(R.id.counter_icon, drawableToBitmap(iconDrawable));
        // setInt calls ImageView.setBackgroundColor by name on the host side, which colors the
        // area of counter_icon behind the icon.
        widget.setInt(R.id.counter_icon, "setBackgroundColor", counter.getColorBackgroundInt());

        // Stays 0 when no case matches, so an unknown badge value leaves txtCount visible and
        // showing "0". BADGE_NONE hides the view but the text is still set below.
        int singleWidgetBadge = 0;
        //badge and counter number
        switch (widgetSettings.singleWidgetBadge){
            case WidgetSettingsBO.BADGE_NONE: //no badge
                widget.setViewVisibility(R.id.txtCount, View.INVISIBLE);
                break;
            case WidgetSettingsBO.BADGE_TODAY: //1d
                singleWidgetBadge = occurrenceStats.getOccurrences1dPlusMinus();
                break;
            case WidgetSettingsBO.BADGE_WEEK: //1w
                singleWidgetBadge = occurrenceStats.getOccurrences1wPlusMinus();
                break;
            case WidgetSettingsBO.BADGE_MONTH: //1m
                singleWidgetBadge = occurrenceStats.getOccurrences1mPlusMinus();
                break;
            case WidgetSettingsBO.BADGE_ALL: //1all
                singleWidgetBadge = occurrenceStats.getOccurrencesAllPlusMinus();
                break;
        }
        // Concatenating with an empty string turns the int into text; for example, a value of -3
        // becomes "-3".
        widget.setTextViewText(R.id.txtCount, ""+singleWidgetBadge);
        widget.setTextColor(R.id.txtCount, counter.getColorTintInt());

        //tapAction
        setupTapAction(context, widgetSettings, counter, widget, appWidgetId, false);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    /**
     * Follows the same flow as the simple widget, with three differences: the background color
     * goes on the whole layout (all_background), every text uses the tint color, and four
     * statistic lines plus optional plus and minus marks are filled. It passes true to
     * setupTapAction, so the icon also gets a click handler.
     */
    static void updateOneAppWidgetDouble(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetSettingsBO widgetSettings, CounterBO counter, OccurrenceStatisticsBO occurrenceStats) {
        Log.i("CountKeeper", CLASS_NAME + "updateOneAppWidgetDouble " + appWidgetId + " " + widgetSettings);
        // Construct the RemoteViews object
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_double);

        //counterIcon, background and text color of widget
        Drawable iconDrawable = counter.getIconDrawable(context);
        iconDrawable.setTint(counter.getColorTintInt());
        widget.setImageViewBitmap(R.id.counter_icon, drawableToBitmap(iconDrawable));
        widget.setInt(R.id.all_background, "setBackgroundColor", counter.getColorBackgroundInt());
        int colorTint = counter.getColorTintInt();
        widget.setTextColor(R.id.element_counter_title, colorTint);
        widget.setTextColor(R.id.element_counter_1d, colorTint);
        widget.setTextColor(R.id.element_counter_1w, colorTint);
        widget.setTextColor(R.id.element_counter_1m, colorTint);
        widget.setTextColor(R.id.element_counter_all, colorTint);

        //stats show
        String textCounter1d="", textCounter1w="", textCounter1m="", textCounterAll="";
        // Each case formats one string resource per period with that period's value; the day line
        // under DOUBLE_STATS_AVERAGES takes no argument. A doubleWidgetStats value that matches no
        // case leaves all four lines empty, while the counter name is still shown.
        switch(widgetSettings.doubleWidgetStats) {
            case WidgetSettingsBO.DOUBLE_STATS_TOTALS: //plus minus
                textCounter1d = context.getString(R.string.double_widget_stat_1d_tot, occurrenceStats.getOccurrences1dPlusMinusDifference());
                textCounter1w = context.getString(R.string.double_widget_stat_1w_tot, occurrenceStats.getOccurrences1wPlusMinusDifference());
                textCounter1m = context.getString(R.string.double_widget_stat_1m_tot, occurrenceStats.getOccurrences1mPlusMinusDifference());
                textCounterAll = context.getString(R.string.double_widget_stat_all_tot, occurrenceStats.getOccurrencesAllPlusMinusDifference());
                break;
            case WidgetSettingsBO.DOUBLE_STATS_SUCCESS_PERCENTAGE: //percentage
                textCounter1d = context.getString(R.string.double_widget_stat_1d_perc, occurrenceStats.getOccurrences1dPercentage());
                textCounter1w = context.getString(R.string.double_widget_stat_1w_perc, occurrenceStats.getOccurrences1wPercentage());
                textCounter1m = context.getString(R.string.double_widget_stat_1m_perc, occurrenceStats.getOccurrences1mPercentage());
                textCounterAll = context.getString(R.string.double_widget_stat_all_perc, occurrenceStats.getOccurrencesAllPercentage());
                break;
            case WidgetSettingsBO.DOUBLE_STATS_AVERAGES: //average
                textCounter1d = context.getString(R.string.double_widget_stat_1d_avg);
                textCounter1w = context.getString(R.string.double_widget_stat_1w_avg, occurrenceStats.getOccurrenceDailyAverageLastWeek());
                textCounter1m = context.getString(R.string.double_widget_stat_1m_avg, occurrenceStats.getOccurrenceDailyAverageLastMonth());
                textCounterAll = context.getString(R.string.double_widget_stat_all_avg, occurrenceStats.getOccurrenceDailyAverageAllTime());
                break;
        }
        widget.setTextViewText(R.id.element_counter_title, counter.getName());
        widget.setTextViewText(R.id.element_counter_1d, textCounter1d);
        widget.setTextViewText(R.id.element_counter_1w, textCounter1w);
        widget.setTextViewText(R.id.element_counter_1m, textCounter1m);
        widget.setTextViewText(R.id.element_counter_all, textCounterAll);

        //tapAction
        if(counter.shallDecrement() && widgetSettings.actionOnTap==WidgetSettingsBO.ACTION_INCREMENT ){ //only increment and decrement if tap value +-
            Drawable minusIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_subtract);
            minusIconDrawable.setTint(counter.getColorTintInt());
            widget.setImageViewBitmap(R.id.minus_sign, drawableToBitmap(minusIconDrawable));
            Drawable plusIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add);
            plusIconDrawable.setTint(counter.getColorTintInt());
            widget.setImageViewBitmap(R.id.plus_sign, drawableToBitmap(plusIconDrawable));
        }else{ //empty attributes
            // The same drawable is turned into a bitmap twice, because each drawableToBitmap call
            // creates a separate bitmap for its slot.
            Drawable drawableEmpty = ContextCompat.getDrawable(context, R.drawable.ic_empty);
            widget.setImageViewBitmap(R.id.minus_sign, drawableToBitmap(drawableEmpty));
            widget.setImageViewBitmap(R.id.plus_sign, drawableToBitmap(drawableEmpty));
        }

        //tapAction
        setupTapAction(context, widgetSettings, counter, widget, appWidgetId, true);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    /**
     * Fills an already inflated preview of the simple widget. These are ordinary Views, so
     * drawables are set directly instead of going through bitmaps. The counter is looked up by the
     * stored id; if none is found, the preview is left unchanged.
     */
    static void setPreviewWidgetSimple(final Context context, View rootView, WidgetSettingsBO widgetSettings) {
        Log.i("CountKeeper", CLASS_NAME + "setPreviewWidgetSimple");
        CounterBO counter = DataAccessLogic.getCounterBOByID(context, widgetSettings.counterID);
        if(counter != null){
            //icon
            ImageView iconView = rootView.findViewById(R.id.counter_icon);
            IconUtils.setIconAndColorsToImageView(iconView, counter.getIconDrawable(context), counter.getColorBackgroundInt(), counter.getColorTintInt());

            //counter value
            TextView counterText =  rootView.findViewById(R.id.txtCount);
            counterText.setTextColor(counter.getColorTintInt());
            // Statistics are built here on every call, whereas the widget update methods receive
            // them from their caller.
            OccurrenceStatisticsBO stats = new OccurrenceStatisticsBO(context, counter);

            //badge and counter number
            switch (widgetSettings.singleWidgetBadge){
                case WidgetSettingsBO.BADGE_NONE: //no badge
                    // Unlike the real widget, a badge value that matches no case sets no text
                    // here, so the preview keeps the text from its layout.
                    counterText.setVisibility(View.INVISIBLE);
                    break;
                case WidgetSettingsBO.BADGE_TODAY: //1d
                    counterText.setText(""+stats.getOccurrences1dPlusMinus());
                    break;
                case WidgetSettingsBO.BADGE_WEEK: //1w
                    counterText.setText(""+stats.getOccurrences1wPlusMinus());
                    break;
                case WidgetSettingsBO.BADGE_MONTH: //1m
                    counterText.setText(""+stats.getOccurrences1mPlusMinus());
                    break;
                case WidgetSettingsBO.BADGE_ALL: //1all
                    counterText.setText(""+stats.getOccurrencesAllPlusMinus());
                    break;
            }
        }
    }
    /**
     * Preview counterpart of updateOneAppWidgetDouble, built on ordinary Views. It shows no plus
     * or minus marks and attaches no click handlers.
     */
    static void setPreviewWidgetDouble(final Context context, View rootView, WidgetSettingsBO widgetSettings) {
        Log.i("CountKeeper", CLASS_NAME + "setPreviewWidgetDouble");
        CounterBO counter = DataAccessLogic.getCounterBOByID(context, widgetSettings.counterID);
        if(counter != null) {
            //icon, background and text color of widget
            ImageView iconView = rootView.findViewById(R.id.counter_icon);
            // A background of 0 is the fully transparent color int, so the icon sits on the
            // all_background color set on the next line. This matches the real double widget,
            // where only all_background is colored.
            IconUtils.setIconAndColorsToImageView(iconView, counter.getIconDrawable(context), 0, counter.getColorTintInt());

            rootView.findViewById(R.id.all_background).setBackgroundColor(counter.getColorBackgroundInt());
            int colorTint = counter.getColorTintInt();
            TextView textCountName = rootView.findViewById(R.id.element_counter_title);
            textCountName.setTextColor(colorTint);
            TextView textCounter1d = rootView.findViewById(R.id.element_counter_1d);
            textCounter1d.setTextColor(colorTint);
            TextView textCounter1w = rootView.findViewById(R.id.element_counter_1w);
            textCounter1w.setTextColor(colorTint);
            TextView textCounter1m = rootView.findViewById(R.id.element_counter_1m);
            textCounter1m.setTextColor(colorTint);
            TextView textCounterAll = rootView.findViewById(R.id.element_counter_all);
            textCounterAll.setTextColor(colorTint);

            //stats show
            String strCounter1d="", strCounter1w="", strCounter1m="", strCounterAll = "";
            OccurrenceStatisticsBO stats = new OccurrenceStatisticsBO(context, counter);
            // Uses the same string resources and the same cases as updateOneAppWidgetDouble, so
            // the preview and the widget read alike. The texts are collected first and set
            // together after the switch.
            switch(widgetSettings.doubleWidgetStats) {
                case WidgetSettingsBO.DOUBLE_STATS_TOTALS: //plus minus
                    strCounter1d = context.getString(R.string.double_widget_stat_1d_tot, stats.getOccurrences1dPlusMinusDifference());
                    strCounter1w = context.getString(R.string.double_widget_stat_1w_tot, stats.getOccurrences1wPlusMinusDifference());
                    strCounter1m = context.getString(R.string.double_widget_stat_1m_tot, stats.getOccurrences1mPlusMinusDifference());
                    strCounterAll = context.getString(R.string.double_widget_stat_all_tot, stats.getOccurrencesAllPlusMinusDifference());
                    break;
                case WidgetSettingsBO.DOUBLE_STATS_SUCCESS_PERCENTAGE: //percentage
                    strCounter1d = context.getString(R.string.double_widget_stat_1d_perc, stats.getOccurrences1dPercentage());
                    strCounter1w = context.getString(R.string.double_widget_stat_1w_perc, stats.getOccurrences1wPercentage());
                    strCounter1m = context.getString(R.string.double_widget_stat_1m_perc, stats.getOccurrences1mPercentage());
                    strCounterAll = context.getString(R.string.double_widget_stat_all_perc, stats.getOccurrencesAllPercentage());
                    break;
                case WidgetSettingsBO.DOUBLE_STATS_AVERAGES: //average
                    strCounter1d = context.getString(R.string.double_widget_stat_1d_avg);
                    strCounter1w = context.getString(R.string.double_widget_stat_1w_avg, stats.getOccurrenceDailyAverageLastWeek());
                    strCounter1m = context.getString(R.string.double_widget_stat_1m_avg, stats.getOccurrenceDailyAverageLastMonth());
                    strCounterAll = context.getString(R.string.double_widget_stat_all_avg, stats.getOccurrenceDailyAverageAllTime());
                    break;
            }
            textCountName.setText(counter.getName());
            textCounter1d.setText(strCounter1d);
            textCounter1w.setText(strCounter1w);
            textCounter1m.setText(strCounter1m);
            textCounterAll.setText(strCounterAll);
        }
    }

    /**
     * Sends one refresh broadcast to each of the two widget provider classes, simple first and
     * then double.
     */
    public static void forceUpdateMyWidgets(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "forceUpdateMyWidgets");
        forceUpdateOneWidgetType(context, SimpleWidget.class);
        forceUpdateOneWidgetType(context, DoubleWidget.class);
    }

    private static void forceUpdateOneWidgetType(Context context, Class<?> widgetType) {
        Log.i("CountKeeper", CLASS_NAME + "forceUpdateOneWidgetType " + widgetType.getName());
        // An explicit intent naming the provider class, so only that receiver in this app gets the
        // broadcast. No EXTRA_APPWIDGET_IDS is added, so the receiving class decides which widget
        // instances redraw.
        Intent intent = new Intent(context, widgetType);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

    /**
     * Attaches click handlers to the given RemoteViews and does not push anything itself. The
     * simple widget only wires widget_tap; the double widget also wires counter_icon, but only in
     * the increment case.
     */
    private static void setupTapAction(Context context, WidgetSettingsBO widgetSettings, CounterBO counter, RemoteViews widget, int appWidgetId, boolean isDoubleWidget){
        Log.d("CountKeeper", CLASS_NAME + "setupTapAction "+counter.toString()+" | "+widgetSettings.toString());
        // Any actionOnTap other than the three ACTION_ values leaves the widget with no click handler.
        switch (widgetSettings.actionOnTap) {
            case WidgetSettingsBO.ACTION_INCREMENT: //increment
                Intent intentInc = new Intent(context, WidgetIncrementBroadcast.class);
                intentInc.setAction("co.prilevia.secco.countkeeper.INCREMENT");
                intentInc.putExtra("ARG_COUNTER_ID", counter.getId());
                intentInc.putExtra("ARG_COUNTER_INCR", counter.getIncrement());
                intentInc.putExtra("ARG_COUNTER_NAME", counter.getName());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this one and
                // creates a new one, so the extras always carry the current counter id, increment
                // and name. Android 12 and later require FLAG_MUTABLE or FLAG_IMMUTABLE to be
                // stated.
                int flagsIncrement = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
                // Using the widget id as the request code keeps widgets apart. For example,
                // widgets 5 and 9 both send the INCREMENT action to the same receiver; with one
                // shared request code, the cancel flag during widget 9's update would void the
                // intent widget 5 already holds.
                PendingIntent pendingIntentInc = PendingIntent.getBroadcast(context, appWidgetId, intentInc, flagsIncrement);
                Log.d("CountKeeper", CLASS_NAME + "setupTapAction increment " + counter.toString());
                widget.setOnClickPendingIntent(R.id.widget_tap, pendingIntentInc);
                if(isDoubleWidget){
                    // A counter that decrements gets a separate DECREMENT intent on the icon. It
                    // shares the request code and receiver with the increment intent but has a
                    // different action, so the two do not match and cancelling one leaves the
                    // other intact.
                    if(counter.shallDecrement()){
                        Log.d("CountKeeper", CLASS_NAME + "setupTapAction shallDecrement");
                        Intent intentDec = new Intent(context, WidgetIncrementBroadcast.class);
                        intentDec.setAction("co.prilevia.secco.countkeeper.DECREMENT");
                        intentDec.putExtra("ARG_COUNTER_ID", counter.getId());
                        // The extras are identical to those of the INCREMENT intent, including the
                        // increment amount; only the action differs between the two intents.
                        intentDec.putExtra("ARG_COUNTER_INCR", counter.getIncrement());
                        intentDec.putExtra("ARG_COUNTER_NAME", counter.getName());
                        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
                        PendingIntent pendingIntentDec = PendingIntent.getBroadcast(context, appWidgetId, intentDec, flags);
                        Log.d("CountKeeper", CLASS_NAME + "setupTapAction dencrement " + counter.toString());
                        widget.setOnClickPendingIntent(R.id.counter_icon, pendingIntentDec);
                    } else {
                        Log.d("CountKeeper", CLASS_NAME + "setupTapAction always increment");
                        // Without a decrement, tapping the icon reuses the very same PendingIntent
                        // as widget_tap, so both areas increment.
                        widget.setOnClickPendingIntent(R.id.counter_icon, pendingIntentInc);
                    }
                }
                break;
            case WidgetSettingsBO.ACTION_OPEN_CHARTS: //shows stats screen
                Intent intchart = new Intent(context, ChartActivity.class);
                intchart.putExtra("ARG_COUNTER_ID", counter.getId());
                // FLAG_UPDATE_CURRENT puts the current counter in the PendingIntent this widget
                // already has, since extras do not count when intents are matched.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                // The widget id is again the request code. Because intchart and intlist name
                // different activities, a chart intent and a list intent never match each other,
                // even for the same widget.
                PendingIntent pendingIntentchart = PendingIntent.getActivity(context, appWidgetId, intchart, flags);
                widget.setOnClickPendingIntent(R.id.widget_tap, pendingIntentchart);
                break;
            case WidgetSettingsBO.ACTION_OPEN_APP: //shows list screen
                Intent intlist = new Intent(context, CounterListActivity.class);
                // This is the variable declared under ACTION_OPEN_CHARTS. It is in scope for the whole switch,
                // but it must be assigned again here because jumping to ACTION_OPEN_APP skips that
                // assignment.
                flags = PendingIntent.FLAG_MUTABLE;
                PendingIntent pendingIntentlist = PendingIntent.getActivity(context, appWidgetId, intlist, flags);
                widget.setOnClickPendingIntent(R.id.widget_tap, pendingIntentlist);
                break;
        }
    }

}
