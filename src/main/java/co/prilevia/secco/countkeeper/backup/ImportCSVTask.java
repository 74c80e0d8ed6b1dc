/*
 * Imports counters and their occurrences from a comma-separated text file chosen through the
 * storage framework. The constructor starts the task at once. doInBackground checks the name,
 * parses every row into two lists, hands them to DataAccessLogic.importAllDataFromCSV, and leaves
 * the outcome in message and isSuccess, which onPostExecute passes to the callback. Any parse
 * failure stops the work before that call, and the kind of exception picks the error message.
 */
package co.prilevia.secco.countkeeper.backup;

import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.MyAsyncTask;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class ImportCSVTask extends MyAsyncTask {

    private static final String CLASS_NAME = "ImportCSVTask ";
    private final Context context;
    private final BackupUtils.BackupRestoreCallback callBackInterface;
    private final DocumentFile file;
    /**
     * Set by doInBackground and read by onPostExecute; they start as an empty message and failure.
     */
    private String  message    = "";
    private boolean isSuccess = false;

    public ImportCSVTask(Context context, BackupUtils.BackupRestoreCallback callBackInterface, DocumentFile file) {
        this.context = context;
        this.callBackInterface = callBackInterface;
        this.file = file;
        Log.i("CountKeeper", "ImportCSVTask execute");
        // The task is started from the constructor, so the fields above must be assigned before
        // this call.
        execute();
    }

    @Override
    protected void onProgressUpdate(int progress) {
        // Do Nothing
    }

    @Override
    protected void onPostExecute() {
        // Report back the result
        if (callBackInterface != null) {
            // A null callback is allowed; the result is then dropped.
            callBackInterface.onResult(isSuccess, message);
        }
    }

    @Override
    protected void doInBackground() {
        String filename = file.getName();
        Log.i("CountKeeper",
              CLASS_NAME + "doInBackground filename " + filename);
        // Both are substring tests, so the markers may appear anywhere in the name; a name failing
        // either skips all reading and gets the filename error.
        if (filename.contains("CountKeeper") && filename.contains(".csv")) {
            // Declared outside the try so the catch blocks can quote fields of the row that
            // failed; each data row replaces it.
            String[]      col = new String[6];
            BufferedReader br = null;
            String        line;
            // The first line is skipped whatever it holds, so a file with only a title line
            // reaches the import call with two empty lists.
            boolean       isHeaderTitle = true;
            try {
                br = new BufferedReader(new InputStreamReader(
                        context.getContentResolver()
                                .openInputStream(file.getUri())));
                ArrayList<CounterBO> counters    = new ArrayList<>();
                ArrayList<OccurrenceBO> occurrences = new ArrayList<>();
                while ((line = br.readLine()) != null) {
                    // the first line holds the column titles
                    if (isHeaderTitle) {
                        isHeaderTitle = false;
                        continue;
                    }
                    // Plain split on every comma, so a comma inside a quoted name starts a new
                    // column; String.split also drops trailing empty fields, so a row ending in an
                    // empty status has fewer than six entries.
                    col = line.split(",");
                    // Quotes are stripped from each field, e.g. "7" becomes 7; the status is only
                    // logged, but reading it here makes six columns a requirement for every row.
                    String counterStatus = col[5].replaceAll("\"", "");
                    Log.v("CountKeeper",
                          CLASS_NAME + "doInBackground counterStatus " + counterStatus);
                    int   occurrenceId
                                   = Integer.parseInt(col[0].replaceAll("\"",
                                                                        ""));
                    // Columns are occurrence id, date-time, value, counter id, counter name,
                    // status; a date this call cannot parse raises ParseException.
                    double dateTime = DataAccessLogic.getDateDoubleFromFormattedString(
                            col[1].replaceAll("\"",
                                              ""));
                    int value = Integer.parseInt(col[2].replaceAll("\"", ""));
                    int counterId = Integer.parseInt(col[3].replaceAll("\"",
                                                                       ""));
                    // A counter id of zero or below goes down the same path as a non-numeric id
                    // and gets the number error message.
                    if(counterId <= 0)
                        throw new NumberFormatException("0 not allowed");
                    String   counterName = col[4].replaceAll("\"", "");
                    // Linear search of the counters seen so far: the name from the first row of
                    // each counter id is kept, and later names for that id are ignored.
                    Iterator<CounterBO> iter     = counters.iterator();
                    boolean searchingFor = true;
                    while (iter.hasNext() && searchingFor) {
                        CounterBO counter_searched = iter.next();
                        if (counter_searched.getId() == counterId) {
                            searchingFor = false;
                        }
                    }
                    if (searchingFor) {
                        counters.add(new CounterBO(counterId, counterName));
                    }
                    // Every row yields one occurrence, even when its counter was already listed.
                    occurrences.add(new OccurrenceBO(occurrenceId,
                                                     counterId,
                                                     dateTime,
                                                     value));
                }
                // Reached only when every row parsed, so one bad row means nothing is passed to
                // the import.
                DataAccessLogic.importAllDataFromCSV(context,
                                                     occurrences,
                                                     counters);
                isSuccess = true;
                message = context.getString(R.string.csv_read_successful,
                                            filename);
            }
            catch (ArrayIndexOutOfBoundsException a) {
                Log.e("CountKeeper",
                      Objects.requireNonNull(a.getMessage()));
                isSuccess = false;
                // col.length is the field count of the short row, e.g. 5 when the status column is
                // missing.
                message = context.getString(
                        R.string.csv_read_error_number_columns,
                        col.length);
            }
            catch (IOException | ParseException | NumberFormatException e) {
                // The date and number messages quote fields of the failing row; an IOException
                // gets the generic error.
                if (e instanceof ParseException) {
                    Log.e("CountKeeper",
                          Objects.requireNonNull(e.getMessage()));
                    isSuccess = false;
                    message = context.getString(
                            R.string.csv_read_error_date_format,
                            col[1],
                            "dd/MM/yyyy HH:mm");
                }
                else if (e instanceof NumberFormatException) {
                    Log.e("CountKeeper",
                          Objects.requireNonNull(e.getMessage()));
                    isSuccess = false;
                    message = context.getString(
                            R.string.csv_read_error_length,
                            col[0],
                            col[2],
                            col[3]);
                }
                else {
                    Log.e("CountKeeper",
                          Objects.requireNonNull(e.getMessage()));
                    isSuccess = false;
                    message = context.getString(R.string.csv_read_error);
                }
            }
            finally {
                Log.d("CountKeeper",
                      CLASS_NAME + "doInBackground CLOSING inFilename: " + filename);
                // br stays null when opening the stream fails, and then nothing is closed here.
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("CountKeeper",
                  CLASS_NAME + "doInBackground after ALL");
        }
        else {
            Log.d("CountKeeper",
                  CLASS_NAME + "doInBackground wrong filename");
            message = context.getString(R.string.csv_read_error_filename, filename);
            isSuccess = false;
        }
    }
}
