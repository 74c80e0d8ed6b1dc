/*
 * Package-private identifiers shared within the reminder package: a log tag, package, intent and
 * channel strings, and a notification id.
 */
package co.prilevia.secco.countkeeper.reminder;

public class Constants {
    static final String TAG = "CountKeeper";
    static final String PRO_PACKAGE = "co.prilevia.secco.countkeeperpro";
    static final String ALARM_START = "co.prilevia.secco.countkeeper.ALARM_START";

    static final String NOTIFICATION_CHANNEL = "co.prilevia.secco.countkeeper.reminder";
    /**
     * A fixed id, so posting again with it replaces the same notification rather than adding
     * another.
     */
    static final int NOTIFICATION_ID = 557336662;
}
