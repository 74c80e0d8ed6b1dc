/*
 * Reads counters and occurrences from a gzip-compressed UTF-8 JSON backup chosen through the
 * storage framework and hands them to DataAccessLogic.deleteAllAndReinsertAll. The constructor
 * starts the task at once. doInBackground checks the name, decompresses and parses the file, makes
 * that call, and leaves the outcome in message and isSuccess for onPostExecute to report to the
 * callback. A read or JSON error is caught before the call, so nothing is passed on.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreTask extends MyAsyncTask {

    private static final String CLASS_NAME = "RestoreTask ";
    private final Context context;
    private final BackupUtils.BackupRestoreCallback callBackInterface;
    private final DocumentFile file;
    /**
     * Written in doInBackground and read by onPostExecute; they begin as an empty message and
     * failure.
     */
    private       String  message    = "";
    private       boolean isSuccess = false;

    public RestoreTask(Context context, BackupUtils.BackupRestoreCallback callBackInterface, DocumentFile file) {
        this.context = context;
        this.callBackInterface = callBackInterface;
        this.file = file;
        Log.i("CountKeeper", "RestoreTask execute");
        // Started from the constructor, so the fields above are set before execute runs.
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
            // With a null callback the outcome is dropped.
            callBackInterface.onResult(isSuccess, message);
        }
    }

    @Override
    protected void doInBackground() {
        String filename = file.getName();
        Log.i("CountKeeper",
              CLASS_NAME + "doInBackground filename " + filename);
        // Substring tests only, so both markers may appear anywhere in the name; a miss skips all
        // reading and reports the name error.
        if (filename.contains("CountKeeper") && filename.contains(".bkp")) {
            BufferedReader br = null;
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(file.getUri());
                // Decompression sits beneath the text decoding; a file that is not gzip fails here
                // with an IOException and lands in the restore error.
                br = new BufferedReader(new InputStreamReader(new GZIPInputStream(in),
                                                              StandardCharsets.UTF_8));
                StringBuilder strBuild       = new StringBuilder();
                String        line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without their breaks, which JSON treats as optional
                    // whitespace between tokens, so the whole document is parsed in one go.
                    strBuild.append(line);
                }
                // The backup must hold backup_date, counters and occurrences; a missing key throws
                // JSONException. The date is used only in the success message.
                JSONObject json            = new JSONObject(strBuild.toString());
                String     backupDate = json.getString("backup_date");
                JSONArray  countersJSON = json.getJSONArray("counters");
                JSONArray  occurrencesJSON = json.getJSONArray(
                        "occurrences");
                ArrayList<CounterBO> counters    = new ArrayList<>();
                for (int i = 0; i < countersJSON.length(); i++) {
                    // Each counter is built from its own JSON object by the CounterBO constructor.
                    JSONObject   cntrJson = (JSONObject) countersJSON.get(i);
                    CounterBO counter = new CounterBO(cntrJson);
                    Log.v("CountKeeper",
                          CLASS_NAME + "doInBackground " + counter);
                    counters.add(counter);
                }
                ArrayList<OccurrenceBO> occurrences = new ArrayList<>();
                for (int i = 0; i < occurrencesJSON.length(); i++) {
                    JSONObject    occurrenceJson = (JSONObject) occurrencesJSON.get(
                            i);
                    OccurrenceBO theOccurrence = new OccurrenceBO(occurrenceJson);
                    Log.v("CountKeeper",
                          CLASS_NAME + "doInBackground " + theOccurrence);
                    occurrences.add(theOccurrence);
                }
                // Called only after both arrays were fully parsed, so a malformed entry stops the
                // restore before anything is passed on.
                DataAccessLogic.deleteAllAndReinsertAll(context,
                                                        counters,
                                                        occurrences);
                isSuccess = true;
                message = context.getString(R.string.restore_successful,
                                            backupDate);
            }
            catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.e("CountKeeper",
                      String.valueOf(e.getMessage()));
                isSuccess = false;
                // All read and JSON failures share one generic message; the detail goes only to
                // the log.
                message = context.getString(R.string.restore_error);
            }
            finally {
                // The reader is null when opening or gzip header reading failed; then the opened
                // stream alone is closed.
                try {
                    // Closing the reader closes the decoder, the gzip stream and in beneath it, so
                    // in is not closed a second time.
                    if (br != null) {
                        br.close();
                    }
                    else if (in != null) {
                        in.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i("CountKeeper",
                  CLASS_NAME + "doInBackground after ALL");
        }
        else {
            Log.d("CountKeeper",
                  CLASS_NAME + "doInBackground wrong filename");
            message = context.getString(R.string.restore_database_name_error);
            isSuccess = false;
        }
    }
}
