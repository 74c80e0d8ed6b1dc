package co.prilevia.secco.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.prilevia.secco.countkeeper.R;

/**
 * Custom AlertDialog with one EditText
 * <p>
 * The EditTextDialog dialogs will be a basic ALERT dialog with constraints:
 * - Input type will be set to number, text or multiline text only
 * <p>
 * EditTextDialogInterface returns (pushback) to the activity callback function as a named interface parameter.
 * <p>
 * EditTextDialog returns responses to the Activity/Fragment, causing to perform action based on a passed user String
 */
public class EditTextDialog {

    /**
     * Private mode codes used only by the switch in showDialog; they are not InputType values.
     */
    private static final int INPUT_NUMBER = 0x1;
    private static final int INPUT_TEXT = 0x2;
    private static final int INPUT_MULTILINE = 0x3;

    private AlertDialog alertDialog;
    private EditText edittext;
    private final Context context;
    private final EditTextDialogInterface editTextDialogInterface;
    private final String dialogMessage;
    private final String dialogTitle;
    private final String hintText;
    private final int inputType;
    private final String initialValue;

    // Callback code to be returned to the activity or fragment given code
    private final int callbackCode;

    /**
     * Building also shows the dialog, so create() needs a context that can display a dialog.
     */
    private EditTextDialog(Builder builder) {
        this.context = builder.context;
        this.editTextDialogInterface = builder.editTextDialogInterface;

        this.dialogTitle = builder.dialogTitle;
        this.dialogMessage = builder.dialogMessage;

        this.hintText = builder.hintText;
        this.inputType = builder.inputType;
        this.initialValue = builder.initialValue;

        this.callbackCode = builder.callbackCode;

        showDialog();
    }

    /**
     * Converts DP to Px
     * @param dp value in dp
     * @return value in px
     */
    private static int dpToPx(int dp) {
        // Uses system density and truncates, e.g. 50 dp at density 2.75 gives 137 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Custom Alert Dialog Builder
    public static class Builder {
        private final Context context;
        private final EditTextDialogInterface editTextDialogInterface;

        /**
         * Unset fields default to empty strings, text input and callback code -1.
         */
        private String dialogMessage = "";
        private String dialogTitle = "";
        private String hintText = "";
        private int inputType = INPUT_TEXT;
        private String initialValue = "";
        private int callbackCode = -1;

        public Builder(Context context, EditTextDialogInterface editTextDialogInterface) {
            this.context = context;
            this.editTextDialogInterface = editTextDialogInterface;
        }

        public Builder withDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        /**
         * The int overloads treat the argument as a string resource id.
         */
        public Builder withDialogTitle(int dialogTitle) {
            this.dialogTitle = context.getString(dialogTitle);
            return this;
        }

        public Builder withDialogMessage(String dialogMessage) {
            this.dialogMessage = dialogMessage;
            return this;
        }

        public Builder withDialogMessage(int dialogMessage) {
            this.dialogMessage = context.getString(dialogMessage);
            return this;
        }

        public Builder withHintText(String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Builder withHintText(int hintText) {
            this.hintText = context.getString(hintText);
            return this;
        }

        public Builder withInputTypeNumber(){
            this.inputType = INPUT_NUMBER;
            return this;
        }

        public Builder withInputTypeText(){
            this.inputType = INPUT_TEXT;
            return this;
        }

        public Builder withInputTypeMultiline(){
            this.inputType = INPUT_MULTILINE;
            return this;
        }

        public Builder withInitialValue(String initialValue){
            this.initialValue = initialValue;
            return this;
        }

        public Builder withCallbackCode(int callbackCode) {
            this.callbackCode = callbackCode;
            return this;
        }

        public EditTextDialog create() {
            return new EditTextDialog(this);
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // EditText
        edittext = new EditText(context);

        edittext.setText(initialValue);
        edittext.setHint(hintText);

        // No default case is needed: only the builder sets inputType, always to one of the three
        // codes.
        switch (inputType) {
            case INPUT_NUMBER -> {
                // Accepts only numbers
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            case INPUT_TEXT -> {
                // Text without suggestions
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            // The keyboard's Done action runs the same validation as the OK button.
            case INPUT_MULTILINE -> {
                // Go by softkey on "done" on keyboard
                edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Raw text input class for the keyboard
                edittext.setRawInputType(InputType.TYPE_CLASS_TEXT);

                // Firing the OK button on EditorActionListener
                edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            finishedEditing();
                            return true;
                        }
                        // Other actions return false so the default editor handling still applies.
                        return false;
                    }
                });
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int dialogSpace = dpToPx(50);
        lp.setMargins(dialogSpace, dialogSpace, dialogSpace,  dialogSpace);

        edittext.setLayoutParams(lp);

        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);

        builder.setView(edittext);
        // No listener here, because a builder listener always dismisses the dialog and would skip
        // validation.
        builder.setPositiveButton(R.string.confirm, null);
        // Negative button (cancel)
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without calling the interface.
                        dialog.dismiss();
                    }
                });

        alertDialog = builder.create();
        // getButton returns null until the dialog is shown, so the validating listener below is
        // attached after show().
        alertDialog.show();

        // this listener can override standard behavior
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishedEditing();
                    }
                }
        );
    }

    /**
     * Handles finished input
     */
    private void finishedEditing(){
        // EditText has been read and returned through editTextDialogInterface
        String edittextString = edittext.getText().toString().trim();

        // Input is trimmed and may be empty. The dialog stays open whenever the callback returns
        // false.
        if (editTextDialogInterface.onEditTextDialogValidation(callbackCode, edittextString)) {
            alertDialog.dismiss();
        }
    }

    public interface EditTextDialogInterface {
        /**
         * Returns the text inserted by the user in the EditText dialog
         * @param callbackCode code given to the builder
         * @param s Inserted text String
         * @return true to allow dialog dismiss, false to prevent
         */
        boolean onEditTextDialogValidation(int callbackCode, String s);
    }

    public void dismiss() {
        // Does nothing if no dialog was ever built.
        if(alertDialog != null)
            alertDialog.dismiss();
    }
}
