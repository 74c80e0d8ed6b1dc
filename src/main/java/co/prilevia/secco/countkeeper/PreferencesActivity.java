/*
 * Hosts PreferenceFragment as its whole content and applies side effects when settings are left:
 * onPause passes this activity to WidgetScheduledRefreshUtils.settingsActivityOnChange and onStop
 * resets the reminder alarm. When the fragment reports a theme change, the static themeChanged
 * flag is set and the activity recreated. On Up or back, navigateUP returns RESULT_OK once if the
 * flag is set, clears it, and finishes.
 */
package co.prilevia.secco.countkeeper;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.countkeeper.reminder.AlarmUtils;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.widget.WidgetScheduledRefreshUtils;

public class PreferencesActivity
		extends AppCompatActivity
		implements PreferenceFragment.PreferenceCallbackInterface
{
	/**
	 * Static so it survives recreate(), which replaces this instance with a new one.
	 */
	private static boolean themeChanged;

	@Override
	protected void onPause()
	{
		Log.d( "CountKeeper", "PreferenceActivity.onPause" );

		WidgetScheduledRefreshUtils.settingsActivityOnChange( this );
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		AlarmUtils.resetAlarm( this );
		super.onStop();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.d( "CountKeeper", "PreferenceActivity.onCreate" );

		// The theme is applied before super.onCreate and before the fragment is added, so a
		// recreated activity comes up in the newly chosen theme.
		DesignUtils.setUserTheme( this );
		super.onCreate( savedInstanceState );
		EdgeToEdgeUtils.beforeSetContentView( this );

		// Display the fragment as the main content.
		getSupportFragmentManager()
				.beginTransaction()
				.replace( android.R.id.content, new PreferenceFragment() )
				.commit();
		EdgeToEdgeUtils.afterSetContentView( this );

		// Back presses go through navigateUP like the Up arrow, so the theme result is set either
		// way.
		getOnBackPressedDispatcher().addCallback( this, new OnBackPressedCallback( true )
		{
			@Override
			public void handleOnBackPressed()
			{
				myOnBackPressed();
			}
		} );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if( item.getItemId() == android.R.id.home )
		{
			Log.d( "CountKeeper", "Back button pressed" );
			navigateUP();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	public void myOnBackPressed()
	{
		navigateUP();
	}

	private void navigateUP()
	{
		if( themeChanged )
		{
			Log.d( "CountKeeper", "MyPreferenceFragment.navigateUP THEME CHANGED" );
			// Cleared so a later visit without a theme change does not report RESULT_OK.
			themeChanged = false;
			setResult( RESULT_OK );
		}
		finish();
	}

	// Called by PreferenceFragment when the theme changes; recreates the activity to apply it
	@Override
	public void themeChange( boolean themeChanged )
	{
		PreferencesActivity.themeChanged = themeChanged;
		recreate();
	}
}
