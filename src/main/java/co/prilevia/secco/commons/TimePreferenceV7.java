/*
 * A dialog-backed preference that holds a time as an "hour:minute" string and shows it with the
 * pref_dialog_time layout. setTime is the single write path: it updates the field, the summary and
 * persisted storage together. TimePreferenceDialogFragmentCompat reads getTime to fill its picker
 * and calls setTime when the user confirms. onSetInitialValue feeds the restored or default value
 * through that same path.
 */
package co.prilevia.secco.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import co.prilevia.secco.countkeeper.R;

/**
 * A {@link DialogPreference} that displays a
 * time picker as a dialog.
 */
public class TimePreferenceV7 extends DialogPreference {


    /**
     * getDialogLayoutResource returns this fixed layout, so a dialog layout given in XML has no
     * effect.
     */
    private final int mDialogLayoutResId = R.layout.pref_dialog_time;

    private String mTime;

    public TimePreferenceV7(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setPositiveButtonText(R.string.dialog_set);
        setNegativeButtonText(R.string.dialog_cancel);
    }

    public TimePreferenceV7(Context context) {
        this(context, null);
    }

    public TimePreferenceV7(Context context, AttributeSet attrs) {
        // Uses the androidx dialogPreferenceStyle attribute, so it is styled like other dialog
        // preferences.
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public TimePreferenceV7(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, defStyle);
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Package-private so the dialog fragment in the same package can commit a value.
     */
    void setTime(String time) {
        mTime = time;
        setSummary(wellFormattedTime(time));
        persistString(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring with no default, the persisted string is read, with the string resource
        // as fallback. In every other case the default's text is used.
        setTime(restoreValue ?
                (defaultValue == null ? getPersistedString(getContext().getString(R.string.pref_notification_reminder_time_default)) : defaultValue.toString()) :
                defaultValue.toString());
    }

    private String wellFormattedTime(String time) {
        // The summary follows the device's 24-hour setting, while the stored string stays
        // unchanged.
        Boolean is24 = DateFormat.is24HourFormat(getContext());
        int hour = TimePreferenceUtils.getHour(time);
        int minute = TimePreferenceUtils.getMinute(time);
        if (is24) {
            return ((hour < 10 ? "0" : "") + hour +
                    ":" +
                    (minute < 10 ? "0" : "") + minute);
        } else {
            // In 12-hour mode, hour 0 maps to "12", and the hour stays zero-padded. For example,
            // "13:05" gives "01:05 PM" and "00:30" gives "12:30 AM".
            int hours = hour % 12;
            return ((hours == 0 ? "12" : ((hours < 10 ? "0" : "") + hours)) +
                    ":" +
                    (minute < 10 ? "0" : "") + minute + (hour < 12 ? " AM" : " PM"));
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }
}
