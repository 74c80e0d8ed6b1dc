package co.prilevia.secco.countkeeper;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.StoragePermissionCheckActivity;
import co.prilevia.secco.countkeeper.backup.BackupTask;
import co.prilevia.secco.countkeeper.backup.BackupUtils;
import co.prilevia.secco.countkeeper.backup.ExportCSVTask;
import co.prilevia.secco.countkeeper.backup.ImportCSVTask;
import co.prilevia.secco.countkeeper.backup.RestoreTask;
import co.prilevia.secco.countkeeper.dialogs.ImportDialog;
import co.prilevia.secco.countkeeper.utils.DesignUtils;

/**
 * Backup, restore, CSV export and CSV import through the system document picker. Reports RESULT_OK
 * after a successful restore or import so the counter list reloads.
 */
public class BackupActivity extends StoragePermissionCheckActivity {

    private static final String CLASS_NAME = "BackupActivity ";

    private ActivityResultLauncher<String> backupLauncher;
    private ActivityResultLauncher<String> exportLauncher;
    private ActivityResultLauncher<String[]> restoreLauncher;
    private ActivityResultLauncher<String[]> importLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DesignUtils.setUserTheme(this);
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_backup);
        EdgeToEdgeUtils.afterSetContentView(this);

        setTitle(R.string.backup_title);
        new AdUtils(this, findViewById(R.id.adContainerView));

        // A null Uri means the picker was cancelled.
        backupLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(), uri -> {
            Log.d("CountKeeper", CLASS_NAME + "backupLauncher uri " + uri);
            if (uri != null) {
                new BackupTask(this, this::showTaskResult, toDocumentFile(uri));
            }
        });
        exportLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(), uri -> {
            Log.d("CountKeeper", CLASS_NAME + "exportLauncher uri " + uri);
            if (uri != null) {
                new ExportCSVTask(this, this::showTaskResult, toDocumentFile(uri));
            }
        });
        restoreLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            Log.d("CountKeeper", CLASS_NAME + "restoreLauncher uri " + uri);
            if (uri != null) {
                new RestoreTask(this, (isSuccess, message) -> {
                    if (isSuccess) {
                        setResult(RESULT_OK);
                    }
                    showTaskResult(isSuccess, message);
                }, toDocumentFile(uri));
            }
        });
        importLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            Log.d("CountKeeper", CLASS_NAME + "importLauncher uri " + uri);
            if (uri != null) {
                new ImportCSVTask(this, (isSuccess, message) -> {
                    Log.d("CountKeeper", CLASS_NAME + "import result " + isSuccess + " " + message);
                    if (isSuccess) {
                        setResult(RESULT_OK);
                    }
                    ImportDialog.showImportDialog(BackupActivity.this, isSuccess, message);
                }, toDocumentFile(uri));
            }
        });

        findViewById(R.id.backup_button_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupLauncher.launch(BackupUtils.getBackupOutputFilenameBKP());
            }
        });
        findViewById(R.id.backup_button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreLauncher.launch(new String[]{"*/*"});
            }
        });
        findViewById(R.id.backup_button_export_csv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportLauncher.launch(BackupUtils.getBackupOutputFilenameCSV());
            }
        });
        findViewById(R.id.backup_button_import_csv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importLauncher.launch(new String[]{"*/*"});
            }
        });
    }

    private DocumentFile toDocumentFile(Uri uri) {
        return DocumentFile.fromSingleUri(this, uri);
    }

    private void showTaskResult(boolean isSuccess, String message) {
        Log.d("CountKeeper", CLASS_NAME + "showTaskResult " + isSuccess + " " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The document picker needs no storage permission, so it is never requested here.
    @Override
    protected void storagePermissionGranted() {
        Log.d("CountKeeper", CLASS_NAME + "storagePermissionGranted");
    }

    @Override
    protected void storagePermissionDenied() {
        Log.d("CountKeeper", CLASS_NAME + "storagePermissionDenied");
    }
}
