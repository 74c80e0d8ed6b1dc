/*
 * Writes a full backup of counters and occurrences to a user-chosen document as one
 * gzip-compressed UTF-8 JSON object. Creating the task starts it: the constructor calls execute(),
 * so callers pass everything up front and keep no separate run step. doInBackground builds and
 * writes the JSON, then records isSuccess and message. onPostExecute hands those two fields to the
 * optional callback. The object holds three keys: the backup timestamp, a "counters" array and an
 * "occurrences" array, each element built by the business object's own getJSONObject.
 */
package co.prilevia.secco.countkeeper.backup;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.MyAsyncTask;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupTask extends MyAsyncTask {

    private static final String CLASS_NAME = "BackupTask ";

    private final Context context;
    private final BackupUtils.BackupRestoreCallback callBackInterface;
    private final DocumentFile file;
    /**
     * Outcome state written by doInBackground and read by onPostExecute; the defaults stand for a
     * failed run with no text.
     */
    private String message = "";
    private boolean isSuccess = false;

    public BackupTask (@NonNull Context context, @Nullable BackupUtils.BackupRestoreCallback callBackInterface, @NonNull DocumentFile file) {
        this.context = context;
        this.callBackInterface = callBackInterface;
        this.file = file;
        Log.i("CountKeeper", "BackupTask execute");

        // Work starts as soon as the task is built, so all fields above must already be assigned,
        // since doInBackground reads them.
        execute();
    }

    @Override
    protected void onProgressUpdate(int progress) {
    }

    @Override
    protected void onPostExecute() {
        // A null callback is allowed; the outcome is then simply not reported.
        if (callBackInterface!= null) {
            callBackInterface.onResult(isSuccess, message);
        }
    }

    @Override
    protected void doInBackground() {
        Log.i("CountKeeper", CLASS_NAME + "doInBackground");
        BufferedWriter writer = null;

        try {
            // The layering order matters: text is encoded as UTF-8, then gzip-compressed, then
            // written to the document's stream, so the saved file is compressed data, not readable
            // JSON.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new GZIPOutputStream(context.getContentResolver().openOutputStream(file.getUri())),
                    StandardCharsets.UTF_8));

            // Cria o arquivo JSON com os dados
            JSONObject backup = new JSONObject();
            backup.put(BackupUtils.JSON_BACKUP_DATE, BackupUtils.getDateTimeFormatted());

            // Adiciona os contadores
            JSONArray countersBackup = new JSONArray();
            List<CounterBO> counterBOList = DataAccessLogic.getAllCounters(context);
            for (CounterBO counterBO: counterBOList)
                countersBackup.put(counterBO.getJSONObject());
            backup.put("counters", countersBackup);

            // Adiciona as ocorrências
            JSONArray occurrencesBackup = new JSONArray();
            List<OccurrenceBO> occurrenceBOList = DataAccessLogic.getOccurrenceListForBackup(context);
            for (OccurrenceBO occurrenceBO: occurrenceBOList)
                occurrencesBackup.put(occurrenceBO.getJSONObject());
            backup.put("occurrences", occurrencesBackup);

            // The whole JSON is serialized in memory and written in one call, so memory use grows
            // with the number of counters and occurrences.
            writer.write(backup.toString());
            writer.close();
            isSuccess = true;
            message = context.getString(R.string.backup_successful, file.getName());

        } catch (IOException | JSONException e) {
            isSuccess = false;
            message = context.getString(R.string.backup_error);
            e.printStackTrace();
        } finally {
            // This also releases the stream on the failure path; on success the writer is already
            // closed, and closing a closed BufferedWriter has no effect.
            if(writer != null) {
                try { writer.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        Log.i("CountKeeper", CLASS_NAME + "doInBackground after ALL");
    }

}
