/*
 * Exports every occurrence as an uncompressed UTF-8 CSV table to a user-chosen document. As with
 * the backup task, the constructor starts the work, and doInBackground writes the file and stores
 * isSuccess and message. onPostExecute passes those two fields to the optional callback. The file
 * has a six-column header row, then one row per occurrence, joined with the name and localized
 * active or inactive status of its counter.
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

public class ExportCSVTask extends MyAsyncTask {

    private static final String CLASS_NAME = "ExportCSVTask ";

    private final Context context;
    private final BackupUtils.BackupRestoreCallback callBackInterface;
    private final DocumentFile file;
    private String message = "";
    private boolean isSuccess = false;

    public ExportCSVTask (@NonNull Context context, @Nullable BackupUtils.BackupRestoreCallback callBackInterface, @NonNull DocumentFile file) {
        this.context = context;
        this.callBackInterface = callBackInterface;
        this.file = file;
        Log.i("CountKeeper", CLASS_NAME + "execute");

        // Work starts here, so every field must be set first because the background step reads
        // them right away.
        execute();
    }

    @Override
    protected void onProgressUpdate(int progress) {
    }

    @Override
    protected void onPostExecute() {
        if (callBackInterface!= null) {
            callBackInterface.onResult(isSuccess, message);
        }
    }

    @Override
    protected void doInBackground() {
        Log.i("CountKeeper", CLASS_NAME + "doInBackground");
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    context.getContentResolver().openOutputStream(file.getUri()),
                    StandardCharsets.UTF_8
            ));

            // Adicionando cabeçalho
            String header = "Occurrence Id" + BackupUtils.CSV_SEPARATOR + "Date" + BackupUtils.CSV_SEPARATOR + "Value" + BackupUtils.CSV_SEPARATOR +
                    "Counter Id" + BackupUtils.CSV_SEPARATOR + "Counter Name" + BackupUtils.CSV_SEPARATOR + "Counter Status";
            Log.d("CountKeeper", CLASS_NAME + "doInBackground header: " + header);
            // The header names are fixed English text and are not quoted, unlike data rows. Their
            // order must match the order in which fields are appended to each row below.
            writer.write(header);
            writer.newLine();

            // Adicionando as ocorrências
            String oneLine;
            String counterName;
            String counterIsActive;
            // Rows follow the order returned by getOccurrenceListForBackup; an empty list yields a
            // file holding only the header.
            List<OccurrenceBO> occurrenceBOList = DataAccessLogic.getOccurrenceListForBackup(context);
            for (OccurrenceBO occurrenceBO: occurrenceBOList) {
                // Obtendo mais dados
                CounterBO counterBO = DataAccessLogic.getCounterBOByID(context, occurrenceBO.getCounterId());
                // Each occurrence triggers its own counter lookup, so N occurrences cost N
                // lookups. An occurrence whose counter is not found still gets a row, with empty
                // name and status columns.
                if (counterBO != null) {
                    // A quote inside the name is doubled, as CSV escapes it.
                    counterName = counterBO.getName().replace(BackupUtils.CSV_TEXT_QUOTATION, BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_TEXT_QUOTATION);
                    // Status text comes from string resources, so it follows the device language
                    // rather than a fixed value.
                    counterIsActive = counterBO.isActive() ? context.getString(R.string.list_element_counter_status_active) : context.getString(R.string.list_element_counter_status_inactive);
                } else {
                    counterName = "";
                    counterIsActive = "";
                }
                // Criando a linha
                oneLine = BackupUtils.CSV_TEXT_QUOTATION + occurrenceBO.getOccurrenceId() + BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_SEPARATOR +
                        BackupUtils.CSV_TEXT_QUOTATION + occurrenceBO.getDateTimeFormatted() + BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_SEPARATOR +
                        BackupUtils.CSV_TEXT_QUOTATION + occurrenceBO.getValue() + BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_SEPARATOR +
                        BackupUtils.CSV_TEXT_QUOTATION + occurrenceBO.getCounterId() + BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_SEPARATOR +
                        BackupUtils.CSV_TEXT_QUOTATION + counterName + BackupUtils.CSV_TEXT_QUOTATION + BackupUtils.CSV_SEPARATOR +
                        BackupUtils.CSV_TEXT_QUOTATION + counterIsActive + BackupUtils.CSV_TEXT_QUOTATION;
                // The row built above wraps every field in quotes, so commas inside a counter name
                // stay in one column; e.g. occurrence 7, value 3, counter 2 named Tea "x" gives
                // "7","<date>","3","2","Tea ""x""","<status>".
                Log.d("CountKeeper", CLASS_NAME + "doInBackground oneLine: " + oneLine);

                writer.write(oneLine);
                writer.newLine();
            }

            // Buffered rows are pushed to the document before success is recorded, so a failure
            // while writing them takes the error branch instead.
            writer.flush();
            writer.close();

            isSuccess = true;
            message = context.getString(R.string.backup_csv_save_successful, file.getName());
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            message = context.getString(R.string.backup_csv_save_error);
        } finally {
            // This runs on both the success and failure paths, so the stream is released even when
            // a write fails partway through.
            if(writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i("CountKeeper", CLASS_NAME + "doInBackground after ALL");
    }

}
