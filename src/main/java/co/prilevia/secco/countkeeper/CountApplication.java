/*
 * Installs MultiDex as the base context attaches, then on creation turns Crashlytics collection on
 * or off from a stored preference.
 */
package co.prilevia.secco.countkeeper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CountApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        boolean enableErrorLogging = PreferencesInterface.getEnableErrorLogging(getBaseContext());

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableErrorLogging);

		Log.d(Constants.TAG, "Application starting logging - " + enableErrorLogging);
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so that secondary dex files are loaded before onCreate or any
		// other code needs their classes.
		MultiDex.install(this);
	}
}
