/*
 * Settings screen loaded from R.xml.preferences that keeps each list preference's summary in step
 * with its value and reports theme changes to its host activity. onAttach stores the context and
 * casts it to PreferenceCallbackInterface. onCreate binds preferences through two helpers, each of
 * which registers this fragment as the change listener and calls onPreferenceChange once with the
 * stored value. When Utils.isProInstalled is false, the theme, percentages, averages, decimals and
 * reset-button preferences are removed instead of bound. onPreferenceChange reports the theme only
 * from its second theme call on, and time preferences get their own dialog in
 * onDisplayPreferenceDialog.
 */
package co.prilevia.secco.countkeeper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.TimePreferenceDialogFragmentCompat;
import co.prilevia.secco.commons.TimePreferenceV7;
import co.prilevia.secco.commons.Utils;

import java.util.Objects;

public class PreferenceFragment
		extends PreferenceFragmentCompat
		implements Preference.OnPreferenceChangeListener
{
	private static final String CLASS_NAME = "PreferenceFragment";

	/**
	 * Set in onAttach and read by onPreferenceChange and both bind helpers, which all run after
	 * attachment.
	 */
	private Context context;
	private PreferenceCallbackInterface preferenceCallbackInterface;

	// avoid first theme initialisation onPreferenceChange trigger
	private boolean themeInitialisationDone = false;

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		this.context = context;
		try
		{
			preferenceCallbackInterface = (PreferenceCallbackInterface) context;
		}
		catch( ClassCastException e )
		{
			// Rethrown with a message naming the host, so a host that does not implement the
			// interface fails as soon as the fragment attaches.
			throw new ClassCastException( context + " must implement PreferenceCallbackInterface" );
		}
	}

	@Override
	public void onCreatePreferences( Bundle savedInstanceState, String rootKey )
	{
		// Load the Preferences from the XML file
		setPreferencesFromResource( R.xml.preferences, rootKey );
	}

	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// newValue is a String from the string binder or a Boolean from the boolean binder;
		// toString turns a Boolean into "true" or "false".
		final String stringValue = newValue.toString();

		Log.d( "CountKeeper", CLASS_NAME + "onPreferenceChange | key: " + preference.getKey() + " value: " + stringValue );

		if( preference instanceof ListPreference )
		{
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list (since they have separate labels/values).
			final ListPreference listPreference = (ListPreference) preference;
			// findIndexOfValue gives -1 when the value is not among the entry values, for example
			// the empty string the string binder passes for an unset key; the summary is then
			// cleared to null.
			final int prefIndex = listPreference.findIndexOfValue( stringValue );
			Log.d( "CountKeeper", CLASS_NAME + "onPreferenceChange | key: " + preference.getKey() + " value: " + stringValue
							+ " index " + prefIndex );
			preference.setSummary( prefIndex >= 0 ? listPreference.getEntries()[ prefIndex ] : null );

			// The first theme call comes from the string binder in onCreate and only sets the
			// flag. A later user choice calls themeChange(true), whose recreate builds a new
			// fragment with the flag false, so its initial bind is again ignored.
			if( context.getString( R.string.settings_application_theme_key ).equals( preference.getKey() ) )
			{
				if( themeInitialisationDone )
				{
					Log.d( "CountKeeper", CLASS_NAME + "onPreferenceChange THEME CHANGED" );
					preferenceCallbackInterface.themeChange( true );
				}
				else
				{
					themeInitialisationDone = true;
				}
			}

		}

		// Returning true accepts every change, so the new value is always persisted.
		return true;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// PreferenceFragmentCompat.onCreate runs onCreatePreferences, so the preferences exist
		// only after this call and every findPreference below depends on it.
		super.onCreate( savedInstanceState );
		Log.d( "CountKeeper", CLASS_NAME + "onCreate" );

		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.settings_show_inactive_counters_key ) ) );
		if( Utils.isProInstalled( getActivity() ) )
		{
			bindPreferenceSummaryToStringValue( findPreference( getString( R.string.settings_application_theme_key ) ) );
			bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.settings_show_percentages_for_counters_key ) ) );
			bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.settings_show_averages_for_counters_key ) ) );
			bindPreferenceSummaryToStringValue( findPreference( getString( R.string.settings_averages_decimals_key ) ) );
			bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.settings_show_reset_button_for_counters_key ) ) );
		}
		else
		{
			// Pro-only entries are removed from the general category; the helper skips the removal
			// when the category or the preference is missing.
			final PreferenceCategory generalSettingsCategory = findPreference( getString( R.string.general_settings_category_key ) );
			myRemovePreferenceFromCategory( generalSettingsCategory, findPreference( getString( R.string.settings_application_theme_key ) ) );
			myRemovePreferenceFromCategory( generalSettingsCategory, findPreference( getString( R.string.settings_show_percentages_for_counters_key ) ) );
			myRemovePreferenceFromCategory( generalSettingsCategory, findPreference( getString( R.string.settings_show_averages_for_counters_key ) ) );
			myRemovePreferenceFromCategory( generalSettingsCategory, findPreference( getString( R.string.settings_averages_decimals_key ) ) );
			myRemovePreferenceFromCategory( generalSettingsCategory, findPreference( getString( R.string.settings_show_reset_button_for_counters_key ) ) );
		}
		bindPreferenceSummaryToStringValue( findPreference( getString( R.string.settings_order_by_key ) ) );

		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.pref_enable_error_logging_key ) ) );
		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.settings_show_totals_for_counters_key ) ) );
		bindPreferenceSummaryToStringValue( findPreference( getString( R.string.settings_widget_refresh_time_key ) ) );

		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.pref_notification_reminder_needed_key ) ) );
		final Preference notificationPreference = findPreference( getString( R.string.pref_notification_reminder_time_key ) );
		// Guards setIconSpaceReserved only; the string binder below checks for null itself.
		if( notificationPreference != null )
		{
			try
			{
				notificationPreference.setIconSpaceReserved( true );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		bindPreferenceSummaryToStringValue( notificationPreference );

		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.chart_settings_has_value_labels_key ) ) );
		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.chart_settings_has_axis_key ) ) );
		bindPreferenceSummaryToBooleanValue( findPreference( getString( R.string.chart_settings_has_axis_labels_key ) ) );

		bindPreferenceSummaryToStringValue( findPreference( getString( R.string.chart_settings_start_with_key ) ) );

		new AdUtils( getActivity(), this );
	}

	/**
	 * Null-safe wrapper, so a key absent from the XML does not stop onCreate.
	 */
	private void myRemovePreferenceFromCategory( PreferenceCategory preferenceCategory, Preference preference )
	{
		if( preferenceCategory != null && preference != null )
		{
			preferenceCategory.removePreference( preference );
		}
	}

	/**
	 * Attaches a listener so the summary is always updated with the preference
	 * value. Also fires the listener once, to initialize the summary (so it
	 * shows up before the value is changed).
	 */
	private void bindPreferenceSummaryToStringValue( Preference preference )
	{
		if( preference == null )
		{
			return;
		}
		Log.d( "CountKeeper", CLASS_NAME + "bindPreferenceSummaryToStringValue " + preference.getKey() );

		// Registered before the manual call so later user edits reach the same handler that sets
		// the initial summary.
		preference.setOnPreferenceChangeListener( this );

		// Trigger the listener immediately with the preference's
		// current value.
		onPreferenceChange(
				preference,
				Objects.requireNonNull( PreferenceManager
						.getDefaultSharedPreferences( context ).getString( preference.getKey(), "" ) ) );
	}

	/**
	 * Boolean preferences reach onPreferenceChange only for logging, since its summary and theme
	 * logic act on ListPreference alone; an unset key is reported as false.
	 */
	private void bindPreferenceSummaryToBooleanValue( Preference preference )
	{
		if( preference == null )
		{
			return;
		}
		Log.d( "CountKeeper", CLASS_NAME + "bindPreferenceSummaryToBooleanValue " + preference.getKey() );

		preference.setOnPreferenceChangeListener( this );

		// Trigger the listener immediately with the preference's
		// current value.
		onPreferenceChange(
				preference,
				PreferenceManager
						.getDefaultSharedPreferences( context ).getBoolean( preference.getKey(), false ) );
	}

	@Override
	public void onDisplayPreferenceDialog( Preference preference )
	{
		final DialogFragment f;
		// Time preferences get TimePreferenceDialogFragmentCompat built from the preference key;
		// setTargetFragment links the dialog back to this fragment, and every other type falls
		// through to the default dialog handling.
		if( preference instanceof TimePreferenceV7 )
		{
			//noinspection NullableProblems
			f = TimePreferenceDialogFragmentCompat.newInstance( preference.getKey() );
		}
		else
		{
			f = null;
		}
		if( f != null )
		{
			f.setTargetFragment( this, 0 );
			f.show( getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG" );
		}
		else
		{
			super.onDisplayPreferenceDialog( preference );
		}
	}

	/**
	 * The host activity must implement this, as onAttach enforces; themeChange is only ever called
	 * with true here.
	 */
	interface PreferenceCallbackInterface
	{
		void themeChange( boolean themeChanged );
	}
}
