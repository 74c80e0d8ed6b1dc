/*
 * Holds compile-time values shared across the app: the log tag, Bundle argument keys passed
 * between screens and fragments, alarm and notification identifiers, contact details, and the
 * free-version counter limit.
 */
package co.prilevia.secco.countkeeper;

public class Constants {

	public static final String TAG = "CountKeeper";

	public static final boolean FORCE_PRO = false;

	public static final String ALARM_START = "co.prilevia.secco.countkeeper.ALARM_START";
	public static final String NOTIFICATION_CHANNEL = "co.prilevia.secco.countkeeper.reminder";

	public static final String ARG_COUNTER_NAME = "ARG_COUNTER_NAME";
	public static final String ARG_COUNTER_INCR = "ARG_COUNTER_INCR";
	public static final String ARG_COLOR_BACKGROUND = "ARG_COLOR_BACKGROUND";
	public static final String ARG_COLOR_TINT = "ARG_COLOR_TINT";
	public static final String ARG_CHOSEN_ICON = "ARG_CHOSEN_ICON";

	/**
	 * Both chart fragments read this key with getInt, which returns 0 when the key is absent.
	 */
	public static final String ARG_COUNTER_ID = "ARG_COUNTER_ID";
	public static final String DEVELOPER = "Sample Dev";

	public static final String WEBSITE_URL = "http://developer.example";
	public static final String CONTACT_EMAIL = "contact@developer.example";
	public static final String GP_LINK = "https://play.google.com/store/apps/details?id=";
	public static final String PRIVACY_LINK = "http://developer.example/policy/count_keeper_privacy_policy.html";

	public static final int COUNTER_LIMIT_FREE_VERSION = 3;
	public static final int NOTIFICATION_ID = 557336662;
    public static final String PRO_PACKAGE = "co.prilevia.secco.countkeeperpro";
}
