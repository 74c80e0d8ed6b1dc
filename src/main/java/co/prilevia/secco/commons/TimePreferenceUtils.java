package co.prilevia.secco.commons;

/**
 * Reads the parts of a time stored as "HH:mm", e.g. "07:05" gives hour 7 and minute 5.
 */
public class TimePreferenceUtils {

    public static int getHour(String time) {
        String[] pieces = time.split(":");
        return Integer.parseInt(pieces[0]);
    }

    public static int getMinute(String time) {
        String[] pieces = time.split(":");
        return Integer.parseInt(pieces[1]);
    }
}
