package co.prilevia.secco.countkeeper.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.countkeeper.R;

public class ImportDialog {

    /**
     * Shows the outcome of a CSV read: isSuccess picks the success or failure title, and
     * resultMessage becomes the body.
     */
    public static void showImportDialog(Activity activity, boolean isSuccess, String resultMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(isSuccess)
            builder.setTitle(R.string.csv_read_dialog_title_ok);
        else
            builder.setTitle(R.string.csv_read_dialog_title_ko);

        builder.setMessage(resultMessage);

        // Closing only dismisses the dialog; nothing is reported back to the caller.
        builder.setPositiveButton(R.string.csv_read_dialog_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
