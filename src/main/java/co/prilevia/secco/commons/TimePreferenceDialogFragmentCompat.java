/*
 * Edits a TimePreferenceV7 through a TimePicker dialog. newInstance records which preference to
 * edit, onBindDialogView loads the stored time string into the picker, and onDialogClosed writes
 * the picked time back. The time is exchanged as a zero-padded "hour:minute" string, parsed with
 * TimePreferenceUtils and rebuilt with formatTime.
 */
package co.prilevia.secco.commons;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import co.prilevia.secco.countkeeper.R;

import java.util.Locale;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    private TimePicker mTimePicker;
    
    public static TimePreferenceDialogFragmentCompat newInstance(String key) {
        final TimePreferenceDialogFragmentCompat
                fragment = new TimePreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        // "key" is the argument name the androidx base fragment reads to find the preference this
        // dialog edits.
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    private static String formatTime(int hour, int minute) {
        // Pads each part to two digits, so hour 7 and minute 5 give "07:05". Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%02d", hour) + ':' +
                String.format(Locale.ENGLISH, "%02d", minute);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mTimePicker = view.findViewById(R.id.edit);
        // The picker must be in the layout, because onDialogClosed reads mTimePicker without a
        // null check.
        if (mTimePicker == null) {
        	throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        String time = null;
        DialogPreference preference = getPreference();

        if (preference instanceof TimePreferenceV7) {
            time = ((TimePreferenceV7) preference).getTime();
        }

        // With no stored time, the picker keeps its defaults and the 24-hour mode from the system
        // setting is not applied.
        if (time != null) {
            int hour = TimePreferenceUtils.getHour(time);
            int minute = TimePreferenceUtils.getMinute(time);
            boolean is24 = DateFormat.is24HourFormat(getContext());

            mTimePicker.setIs24HourView(is24);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String time = formatTime(mTimePicker.getHour(), mTimePicker.getMinute());

            DialogPreference preference = getPreference();

            if (preference instanceof TimePreferenceV7) {
                TimePreferenceV7 timePreference = ((TimePreferenceV7) preference);
                // The change listener can veto the new value. Only when it accepts does setTime
                // update the summary and persist the value.
                if (timePreference.callChangeListener(time)) {
                    timePreference.setTime(time);
                }
            }
        }
    }

}
