/*
 * Shared constants, file-name builders, a timestamp helper and the result callback used by the
 * backup and CSV export tasks; the two public builders differ only in base name and extension.
 */
package co.prilevia.secco.countkeeper.backup;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupUtils {

    private static final String CLASS_NAME = "BackupUtils ";

    static final String JSON_BACKUP_DATE = "backup_date";
    static final String ENCODING = "UTF-8";

    static final String BKP_FILENAME = "CountKeeper";
    static final String BKP_EXTENSION = ".bkp";
    static final String CSV_FILENAME = "CountKeeper";
    static final String CSV_EXTENSION = ".csv";
    static final String CSV_TEXT_QUOTATION = "\"";
    static final String CSV_SEPARATOR = ",";

    /**
     * Implemented by the caller to receive the success flag and user-facing message from
     * BackupTask or ExportCSVTask once their work ends.
     */
    public interface BackupRestoreCallback {
        void onResult(boolean isSuccess, String message);
    }

    /**
     * Cria o nome de arquivo para o backup.
     *
     * @return String representando o nome de arquivo
     */
    public static String getBackupOutputFilenameBKP() {
        return getBackupOutputFilename(BKP_FILENAME, BKP_EXTENSION);
    }

    /**
     * Cria o nome de arquivo para o CSV.
     *
     * @return String representando o nome de arquivo
     */
    public static String getBackupOutputFilenameCSV() {
        return getBackupOutputFilename(CSV_FILENAME, CSV_EXTENSION);
    }

    /**
     * The timestamp is year-month-day, an underscore, then six digits for hours, minutes and
     * seconds, in the default locale; it has no colons, so it can sit inside file names.
     */
    static String getDateTimeFormatted() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault());

        return dateFormat.format(new Date());
    }

    private static String getBackupOutputFilename(String filename, String extension) {
        // The result is base name, hyphen, timestamp, extension, e.g. CountKeeper-<timestamp>.bkp;
        // two calls within the same second yield the same name.
        String outFilename = filename + "-" + getDateTimeFormatted() + extension;
        Log.d("CountKeeper", CLASS_NAME + "getBackupOutputFilename outFilename " + outFilename);

        return outFilename;
    }

}
