package co.prilevia.secco.commons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.countkeeper.R;

/**
 * Common utilities.
 */
public class Utils {

    private static final String CLASS_NAME = "Utils ";

    private static boolean isPro = false;

    //to not to have recreate in loop, check only on first call
    private static boolean firstProCheck = true;

    public static boolean isProInstalled(Context context) {
        if (!firstProCheck) {
            Log.d("CountKeeper", CLASS_NAME + "isProInstalled variable isPro already set: " + isPro);
            return isPro;
        }
        try {
            PackageManager manager = context.getPackageManager();
            // This log checks the fixed package names, while the real check below uses this app's
            // own package name.
            Log.d("CountKeeper", CLASS_NAME + "isProInstalled checkSignatures " + manager.checkSignatures("co.prilevia.secco.countkeeper", "co.prilevia.secco.countkeeperpro"));
            // The result is SIGNATURE_MATCH only when the pro package is installed and signed with
            // the same certificates as this app.
            boolean res = manager.checkSignatures(context.getPackageName(), "co.prilevia.secco.countkeeperpro") == PackageManager.SIGNATURE_MATCH;
            if (res) {
                Log.d("CountKeeper", CLASS_NAME + "isProInstalled TRUE");
                isPro = true;
            } else {
                Log.d("CountKeeper", CLASS_NAME + "isProInstalled FALSE");
                isPro = false;
            }
            // The result is cached only after a successful check. On an exception false is
            // returned uncached, so the next call queries again.
            firstProCheck = false;
            return isPro;
        } catch (Exception e) {
            Log.e("CountKeeper", CLASS_NAME + "isProInstalled Exception " + e.getMessage());
            return false;
        }
    }

    /**
     * When the pro app is installed or removed, recreate the activity so that pro features are shown.
     * Does not recreate in loop since the pro flag is cached after the first check.
     */
    public static void recheckPro(Activity activity, Intent intent) {
        Log.d("CountKeeper", CLASS_NAME + "recheckPro");
        try {
            boolean recheckPro = intent.getBooleanExtra("RECHECK_PRO", false);
            Log.d("CountKeeper", CLASS_NAME + "recheckPro recheckPro " + recheckPro);
            if (recheckPro) {
                // recreate activity if install/remove pro
                boolean oldValue = isProInstalled(activity);
                Log.d("CountKeeper", CLASS_NAME + "recheckPro requested oldValue " + oldValue);
                firstProCheck = true;
                if (oldValue != isProInstalled(activity)) {
                    Log.d("CountKeeper", CLASS_NAME + "recheckPro CHANGED recreating");
                    // Recreate only on a change. The recreated activity may see RECHECK_PRO again,
                    // but by then the new value is cached, so the two reads match and no loop
                    // follows.
                    activity.recreate();
                }
            }
        } catch (Exception e) {
            Log.e("CountKeeper", CLASS_NAME + "recheckPro failed to read");
            e.printStackTrace();
        }
    }

    /**
     * Open email application with pre-filled recipient and subject
     **/
    public static void sendEmail(Context context) {
        // open email application
        Intent send;
        send = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@mail.example", null));
        Log.d("CountKeeper", CLASS_NAME + "sendEmail email title: " + context.getString(R.string.about_email_title, getApplicationVersion(context)));
        send.putExtra(android.content.Intent.EXTRA_SUBJECT,
                context.getString(R.string.about_email_title, getApplicationVersion(context)));
        //check for activity existence
        if (send.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(send, context.getString(R.string.about_send_email)));
        } else {
            Toast.makeText(context, R.string.no_email_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open web browser to visit the given page
     **/
    public static void visitWebpage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        //check for activity existence
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("CountKeeper", CLASS_NAME + "visitWebpage exception " + e.getMessage());
            Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Return application version string
     **/
    public static String getApplicationVersion(Context context) {
        String version = "1.29";
        // This calls isProInstalled, so the first version lookup also fills the pro cache. The
        // result is, e.g., "1.29 PRO".
        version += (isProInstalled(context) ? " PRO" : "");
        Log.d("CountKeeper", CLASS_NAME + "getApplicationVersion version: 1.29 | verCode: 29 | getPackageName(): " + context.getPackageName());
        return version;
    }

    /**
     * Ask a user to rate the app if conditions were correct
     * @param activity - needs activity to show dialog
     **/
    public static void rateThisApp(Context activity) {
        RateThisApp.init(new RateThisApp.Config(30, 50));
        RateThisApp.onCreate(activity);
        RateThisApp.showRateDialogIfNeeded(activity);
    }


    static void getProFromGooglePlay(Context context) {
        //Open market PRO link lookup
        Intent proIntent = new Intent(Intent.ACTION_VIEW);
        proIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=co.prilevia.secco.countkeeperpro")); //pro package
        context.startActivity(proIntent);
    }

    /**
     * Open Pro dialog to ask to install Pro via Google Play
     **/
    public static void showGetProDialog(final Context context) {
        AlertDialog.Builder proDialogBuilder = new AlertDialog.Builder(context);
        proDialogBuilder
                .setTitle(R.string.nav_get_pro);
        proDialogBuilder
                .setMessage(R.string.dialog_pro_text)
                .setPositiveButton(R.string.dialog_pro_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getProFromGooglePlay(context);
                    }
                })
                .setNegativeButton(R.string.dialog_pro_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertProDialog = proDialogBuilder.create();
        alertProDialog.show();
    }

    /**
     * If keyboard is visible hide it: look for focus (if no focus - no input detected) and hide it
     **/
    public static void closeTheKeyboard(Activity activity) {
        Log.d("CountKeeper", CLASS_NAME + "closeTheKeyboard");
        // If no view has focus there is no input, so there is no keyboard to hide.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, so guard before hiding.
            if (mgr != null) {
                Log.d("CountKeeper", CLASS_NAME + "closeTheKeyboard HIDE");
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
