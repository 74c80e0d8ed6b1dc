/*
 * Base activity that gates storage work on the external storage permission and a mounted volume. A
 * subclass calls verifyStoragePermissions before writing. A true result means it may proceed at
 * once. A false result means either a permission prompt was started or storage is unavailable.
 * When a prompt was started, the answer arrives asynchronously in onRequestPermissionsResult. That
 * method then calls exactly one of the subclass hooks, or neither if the prompt was cancelled.
 * Only the write permission is checked, but the read permission is also requested where the
 * platform defines it.
 */
package co.prilevia.secco.commons;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.prilevia.secco.countkeeper.R;

/**
 * Base class to include any operation that requires storage writing permission
 */
public abstract class StoragePermissionCheckActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Filled once by the static block below; the array depends on the running SDK level.
     */
    private static String[] PERMISSIONS_STORAGE;

    private static final String CLASS_NAME = "StoragePermissionCheckActivity ";
    /**
     * Matched in onRequestPermissionsResult so that answers to other permission requests from this
     * activity are ignored.
     */
    private static final int REQUEST_PERMISSION = 666;

    static {
        // READ_EXTERNAL_STORAGE exists only from API 16 on, so older devices are asked for the
        // write permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PERMISSIONS_STORAGE = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            PERMISSIONS_STORAGE = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * Checks the dangerous permissions and instructs the user to grant it, if necessary.
     */
    public boolean verifyStoragePermissions() {
        Log.d("CountKeeper", CLASS_NAME + "verifyStoragePermissions");
        // Check if we have write permission
        int permissionWriteExternalStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_PERMISSION
            );
            // False here does not mean denial; the subclass learns the outcome later through
            // storagePermissionGranted or storagePermissionDenied.
            return false;
        }
        boolean externalStorageWritable = isExternalStorageWritable();
        if (!externalStorageWritable) {
            showNoWritableStorageError();
        }
        // With the permission already held, the result depends only on the storage state, and no
        // hook is called on this path.
        return externalStorageWritable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int length = permissions.length;
        for (int i = 0; i < length; i++) {
            Log.i("CountKeeper", CLASS_NAME + "onRequestPermissionsResult permission" + " " + permissions[i]);
        }
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    // A cancelled prompt calls neither hook, so the subclass stays waiting until
                    // verifyStoragePermissions is called again.
                    return;
                }
                for (int grantResult : grantResults) {
                    Log.v("CountKeeper", CLASS_NAME + "onRequestPermissionsResult result" + " " + grantResult);
                    // One refused entry is enough. With READ and WRITE both requested, refusing
                    // either one counts as denial.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.storage_check_permission_denied, Toast.LENGTH_SHORT).show();
                        Log.e("CountKeeper", CLASS_NAME + "onRequestPermissionsResult storagePermissionDenied");
                        storagePermissionDenied();
                        return;
                    }
                    Log.i("CountKeeper", CLASS_NAME + "onRequestPermissionsResult permission granted");
                }
                Log.i("CountKeeper", CLASS_NAME + "onRequestPermissionsResult storagePermissionGranted");
                // The storage mount state is not rechecked on this path, unlike the
                // already-granted path in verifyStoragePermissions.
                storagePermissionGranted();
            }
        }
    }

    /**
     * Checks if external storage is available for read and write
     */
    private boolean isExternalStorageWritable() {
        Log.d("CountKeeper", CLASS_NAME + "isExternalStorageWritable");
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY), a removed volume
        // or any other state yields false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void showNoWritableStorageError() {
        Log.e("CountKeeper", CLASS_NAME + "showNoWritableStorageError Storage not mounted or not writable");
        Toast.makeText(this, R.string.storage_check_no_writable_storage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the application acquires storage writing permission
     */
    protected abstract void storagePermissionGranted();

    /**
     * Called when the application does not acquire storage writing permission
     * (only invoked if permission is actually declined)
     */
    protected abstract void storagePermissionDenied();
}
