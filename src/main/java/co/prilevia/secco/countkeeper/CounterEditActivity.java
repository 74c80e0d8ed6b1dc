/*
 * Lets the user create or edit one counter's name, status, increment, decrement, icon and two
 * colors, then save or delete it. onCreate loads the counter whose id arrives in the intent and
 * builds a second, editable CounterBO from it. Every widget listener, the icon picker result and
 * the color popups write only into that copy. Save hands the copy to DataAccessLogic, while back
 * or home compares the copy with the loaded counter and either finishes at once or asks whether to
 * save, discard or keep editing.
 */
package co.prilevia.secco.countkeeper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.countkeeper.colorpicker.ColorPickerPopup;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.utils.IconUtils;
import co.prilevia.secco.countkeeper.utils.MySpinnerUtils;

/**
 * Implements OnItemSelectedListener so one callback serves all three spinners, which
 * onItemSelected tells apart by the view id of the parent.
 */
public class CounterEditActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The trailing space separates the class name from the message in every log line.
     */
    private final static String CLASS_NAME = "CounterEditActivity ";
    /**
     * The counter as loaded, which is never changed here; it is read only by myOnBackPressed as
     * the reference for spotting unsaved edits.
     */
    private CounterBO counterBOExisting;
    /**
     * Working copy that receives every edit and is the object saved or whose id is deleted.
     */
    private CounterBO counterBOTemporary;

    private EditText counter_edit_name;

    private ActivityResultLauncher<Intent> pickIconActivityLauncher;
    private ImageView counter_edit_icon;
    private TextView counter_edit_color_background, counter_edit_color_tint;
    /**
     * Holds the most recently built color popup so onPause can dismiss it; stays null until a
     * color swatch is first tapped.
     */
    private ColorPickerPopup colorPickerPopup;

    /**
     * Kept as fields because onItemSelected indexes them by spinner position, so each spinner's
     * entries must follow the order of its code array.
     */
    private CharSequence[] codesIncrement;
    private CharSequence[] codesDecrement;
    private CharSequence[] codesStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it.
        DesignUtils.setUserTheme(this);
        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_counter_edit);
        EdgeToEdgeUtils.afterSetContentView(this);

        // HW back press callback
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CounterEditActivity.this.myOnBackPressed();
            }
        });

        // Built only for its effect on the ad container; the instance is not kept.
        new AdUtils(this, findViewById(R.id.adContainerView));


        // get the incoming args and prepare the loss-free counterBOTemporary
        int counterID = getIntent().getIntExtra("ARG_COUNTER_ID", CounterBO.NEW_COUNTER);
        // A missing extra gives NEW_COUNTER; when no counter is found a fresh CounterBO stands in,
        // so the rest of onCreate never sees null.
        counterBOExisting = DataAccessLogic.getCounterBOByID(this, counterID);
        if (null == counterBOExisting) counterBOExisting = new CounterBO();
        // Edits go to this second object while the loaded one stays as the reference, so the copy
        // must start equal to it for an untouched form to close without the discard dialog.
        counterBOTemporary = new CounterBO(counterBOExisting);
        Log.d("CountKeeper", CLASS_NAME + "counterBOTemporary BG " + counterBOTemporary.getColorBackground());
        Log.d("CountKeeper", CLASS_NAME + "counterBOTemporary TI " + counterBOTemporary.getColorTint());

        // prepare all the functionality in the activity

        // name
        counter_edit_name = findViewById(R.id.counter_edit_name);
        // Filled before the watcher is attached, so loading the name does not pass through
        // afterTextChanged.
        counter_edit_name.setText(counterBOTemporary.getName());

        counter_edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the whole field on each change, so clearing the box leaves an empty name
                // in the copy, which saveCounter then refuses; for example, editing "Laps" to
                // "Laps2" makes back show the discard dialog.
                String counterName = counter_edit_name.getText().toString();
                counterBOTemporary.setName(counterName);
                Log.d("CountKeeper", CLASS_NAME + "afterTextChanged counterName " + counterName);
            }
        });

        counter_edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed: the keyboard is closed and true is returned,
                // while other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d("CountKeeper", CLASS_NAME + "onEditorAction EditorInfo.IME_ACTION_DONE");
                    Utils.closeTheKeyboard(CounterEditActivity.this);
                    return true;
                }
                return false;
            }
        });


        // setup spinners

        // status
        codesStatus = getResources().getTextArray(R.array.counter_status_codes);
        CharSequence[] descsStatus = getResources().getTextArray(R.array.counter_status_descs);

        // increment
        codesIncrement = getResources().getTextArray(R.array.counter_increment_codes);
        CharSequence[] descsIncrement = getResources().getTextArray(R.array.counter_increment_descs);

        // decrement
        codesDecrement = getResources().getTextArray(R.array.counter_decrement_codes);
        CharSequence[] descsDecrement = getResources().getTextArray(R.array.counter_decrement_descs);

        // setup the three spinners
        MySpinnerUtils.setupSpinner(codesStatus, descsStatus, counterBOTemporary.getStatus(),
                R.id.counter_edit_status, this, this);
        // The increment is an int, so "" + turns it into a string to match the code entries;
        // onItemSelected parses the chosen code back with Integer.parseInt, so every increment
        // code must be an integer string, such as "5" becoming 5.
        MySpinnerUtils.setupSpinner(codesIncrement, descsIncrement, "" + counterBOTemporary.getIncrement(),
                R.id.counter_edit_increment_by, this, this);
        // The decrement is turned into a string in the same way, but onItemSelected stores the
        // chosen code unchanged through setDecrement.
        MySpinnerUtils.setupSpinner(codesDecrement, descsDecrement, "" + counterBOTemporary.getDecrement(),
                R.id.counter_edit_decrement, this, this);


        // PRO FUNCTIONALITY
        if (Utils.isProInstalled(this)) {

            // display the decrement field
            findViewById(R.id.counter_edit_decrement).setVisibility(View.VISIBLE);
            findViewById(R.id.counter_edit_decrement_title).setVisibility(View.VISIBLE);
            findViewById(R.id.counter_edit_decrement_hint).setVisibility(View.VISIBLE);

        } else {

            // hide the decrement field
            findViewById(R.id.counter_edit_decrement).setVisibility(View.GONE);
            findViewById(R.id.counter_edit_decrement_title).setVisibility(View.GONE);
            findViewById(R.id.counter_edit_decrement_hint).setVisibility(View.GONE);

        }


        // icon
        counter_edit_icon = findViewById(R.id.counter_edit_icon);
        counter_edit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIconPicker();
            }
        });

        // background color
        counter_edit_color_background = findViewById(R.id.counter_edit_color_background);
        counter_edit_color_tint = findViewById(R.id.counter_edit_color_tint);
        Log.d("CountKeeper", CLASS_NAME + "onCreate counterBOTemporary.getColorBackgroundInt() " + counterBOTemporary.getColorBackgroundInt());
        // Run once with the loaded colors to paint both swatches and the icon preview; each setter
        // also writes its value back into the copy.
        setColorBackground(counterBOTemporary.getColorBackgroundInt());
        setColorTint(counterBOTemporary.getColorTintInt());
        counter_edit_color_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorBackgroundPickerDialog();
            }
        });
        counter_edit_color_tint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorTintPickerDialog();
            }
        });


        // save button
        findViewById(R.id.counter_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when saveCounter reports success, so an empty name keeps
                // the user here after the toast.
                if (saveCounter()) finish();
            }
        });


        // if we're modifying existing counter, enable the delete button. also change the Title label
        if (counterBOTemporary.isToBeInserted()) {
            setTitle(R.string.counter_edit_title_new_counter);
            findViewById(R.id.counter_edit_delete).setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.counter_edit_title_modify_counter,counterBOTemporary.getName()));
            findViewById(R.id.counter_edit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }


        // Registered in onCreate because result launchers must be registered before the activity
        // is started; openIconPicker launches it later from a click.
        pickIconActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result carrying data changes the icon, so a cancelled picker
                    // leaves the copy and preview as they were.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.d("CountKeeper", CLASS_NAME + "pickIconActivityLauncher RESULT_OK");
                        if (null != result.getData()) {
                            String pickedIconName = result.getData().getStringExtra("ARG_CHOSEN_ICON");
                            Log.d("CountKeeper", CLASS_NAME + "pickIconActivityLauncher RESULT_CODE_PICK_ICON " + pickedIconName);
                            counterBOTemporary.setIcon(pickedIconName);
                            // The preview is redrawn with the new icon and the current colors of
                            // the copy.
                            IconUtils.setIconAndColorsToImageView(counter_edit_icon,
                                    counterBOTemporary.getIconDrawable(this),
                                    counterBOTemporary.getColorBackgroundInt(),
                                    counterBOTemporary.getColorTintInt());

                        }

                    } else {
                        Log.d("CountKeeper", CLASS_NAME + "pickIconActivityLauncher RESULT_KO");
                    }
                });


    }


    /**
     * Returns false and shows a toast only when the name is empty. Color problems only produce
     * warnings, and the counter is still saved and true returned.
     */
    private boolean saveCounter() {
        Log.d("CountKeeper", CLASS_NAME + "saveCounter");
        // check that the name is there

        if (counterBOTemporary.getName().isEmpty()) {
            Toast.makeText(this, R.string.counter_edit_save_failed, Toast.LENGTH_SHORT).show();
            return false;
        } else {

            // warn if the colors are not correct
            if (!counterBOTemporary.isColorBackgroundCorrect()) {
                Toast.makeText(this, R.string.counter_edit_save_color_background_problem, Toast.LENGTH_LONG).show();
            }

            if (!counterBOTemporary.isColorTintCorrect()) {
                Toast.makeText(this, R.string.counter_edit_save_color_tint_problem, Toast.LENGTH_LONG).show();
            }

            DataAccessLogic.saveCounter(this, counterBOTemporary);
            Toast.makeText(this, R.string.counter_edit_save_success, Toast.LENGTH_SHORT).show();
            return true;
        }

    }


    /**
     * Passes both current colors as ints so the picker can show its icons in the counter's colors.
     */
    private void openIconPicker() {
        Log.d("CountKeeper", CLASS_NAME + "openIconPicker");
        Intent pickIconIntent = new Intent(CounterEditActivity.this, PickIconActivity.class);
        pickIconIntent.putExtra("ARG_COLOR_BACKGROUND", counterBOTemporary.getColorBackgroundInt());
        pickIconIntent.putExtra("ARG_COLOR_TINT", counterBOTemporary.getColorTintInt());
        Log.d("CountKeeper", CLASS_NAME + "openIconPicker TINT " + counterBOTemporary.getColorTint());
        Log.d("CountKeeper", CLASS_NAME + "openIconPicker BACK " + counterBOTemporary.getColorBackground());

        pickIconActivityLauncher.launch(pickIconIntent);
    }

    @Override
    protected void onPause() {
        // Closes a color popup left open when the activity pauses, before the superclass handles
        // the pause.
        if (null != colorPickerPopup) colorPickerPopup.dismiss();
        super.onPause();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.counter_edit_dialog_title);
        alert.setMessage(R.string.counter_edit_dialog_message);
        alert.setPositiveButton(R.string.counter_edit_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Uses the copy's id, taken from the loaded counter; after deleting, the screen
                // finishes without going through the unsaved-changes check.
                int counterID = counterBOTemporary.getId();
                DataAccessLogic.deleteCounter(CounterEditActivity.this, counterID);
                Toast.makeText(CounterEditActivity.this, R.string.counter_edit_dialog_success, Toast.LENGTH_SHORT).show();
                CounterEditActivity.this.finish();
            }
        });

        alert.setNegativeButton(R.string.counter_edit_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }


    /**
     * Offers three choices when back is pressed with unsaved edits: save and exit, discard, or
     * keep editing.
     */
    private void showDiscardChangesDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.counter_changes_dialog_title);
        alert.setPositiveButton(R.string.counter_changes_dialog_save_and_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // save and quit
                if(CounterEditActivity.this.saveCounter()) {
                    dialog.dismiss();
        CounterEditActivity.this.finish();
                }else{
                    dialog.dismiss();
                }
            }
        });

        // Finishes without saving; the stored counter is left as it was loaded.
        alert.setNegativeButton(R.string.counter_changes_dialog_discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                CounterEditActivity.this.finish();
            }
        });


        alert.setNeutralButton(R.string.counter_changes_dialog_keep_editing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Stores the color in the copy, then reads back both its text and int forms from the copy to
     * fill the swatch label and background. The label text takes a contrasting color so it stays
     * readable on the swatch.
     */
    private void setColorBackground(int colorInt) {
        counterBOTemporary.setColorBackground(colorInt);
        Log.d("CountKeeper", CLASS_NAME + "setColorBackground colorHex " + counterBOTemporary.getColorBackground());
        counter_edit_color_background.setText(counterBOTemporary.getColorBackground());
        counter_edit_color_background.setBackgroundColor(counterBOTemporary.getColorBackgroundInt());
        counter_edit_color_background.setTextColor(IconUtils.getContrastVersionForColor(counterBOTemporary.getColorBackgroundInt()));
        // The icon preview is redrawn with both current colors, so changing either color updates
        // it.
        IconUtils.setIconAndColorsToImageView(counter_edit_icon,
                counterBOTemporary.getIconDrawable(this),
                counterBOTemporary.getColorBackgroundInt(),
                counterBOTemporary.getColorTintInt());
    }

    /**
     * Mirror of setColorBackground for the tint swatch, which ends with the same icon redraw.
     */
    private void setColorTint(int colorInt) {
        counterBOTemporary.setColorTint(colorInt);
        Log.d("CountKeeper", CLASS_NAME + "setColorTint colorHex " + counterBOTemporary.getColorTint());
        counter_edit_color_tint.setText(counterBOTemporary.getColorTint());
        counter_edit_color_tint.setBackgroundColor(counterBOTemporary.getColorTintInt());
        counter_edit_color_tint.setTextColor(IconUtils.getContrastVersionForColor(counterBOTemporary.getColorTintInt()));
        IconUtils.setIconAndColorsToImageView(counter_edit_icon,
                counterBOTemporary.getIconDrawable(this),
                counterBOTemporary.getColorBackgroundInt(),
                counterBOTemporary.getColorTintInt());
    }


    /**
     * Each tap builds a new popup, starting at the current background color with alpha allowed,
     * and replaces the field that onPause dismisses.
     */
    private void showColorBackgroundPickerDialog() {
        colorPickerPopup = new ColorPickerPopup.Builder(this)
                .initialColor(counterBOTemporary.getColorBackgroundInt()) // Set initial color
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle(getString(R.string.counter_edit_dialog_pick_color_confirm))
                .cancelTitle(getString(R.string.counter_edit_dialog_pick_color_cancel))
                .showIndicator(true)
                .showValue(true)
                .build();

        // Set listener to know when color is picked
        colorPickerPopup.show(findViewById(R.id.view_for_popup), new ColorPickerPopup.ColorPickerObserver() {
            @Override
            public void onColorPicked(int color) {
                setColorBackground(color);

            }

            @Override
            public void onColor(int color, boolean fromUser) {

            }
        });
    }

    /**
     * Same as the background picker, but it starts from and writes to the tint color.
     */
    private void showColorTintPickerDialog() {
        colorPickerPopup = new ColorPickerPopup.Builder(this)
                .initialColor(counterBOTemporary.getColorTintInt()) // Set initial color
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle(getString(R.string.counter_edit_dialog_pick_color_confirm))
                .cancelTitle(getString(R.string.counter_edit_dialog_pick_color_cancel))
                .showIndicator(true)
                .showValue(true)
                .build();

        // Set listener to know when color is picked
        colorPickerPopup.show(findViewById(R.id.view_for_popup), new ColorPickerPopup.ColorPickerObserver() {
            @Override
            public void onColorPicked(int color) {
                setColorTint(color);

            }

            @Override
            public void onColor(int color, boolean fromUser) {

            }
        });
    }

    /**
     * Maps the selected position to the code at the same index of that spinner's code array and
     * stores it in the copy. Status and decrement codes are stored as strings and increment codes
     * as parsed ints, while any other parent id is only logged as a warning.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.counter_edit_status) {
            String selectedValue = codesStatus[position].toString();
            counterBOTemporary.setStatus(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected counter_edit_status position" + position + " | selectedValue " + selectedValue);
        } else if (parent.getId() == R.id.counter_edit_increment_by) {
            String selectedValue = codesIncrement[position].toString();
            counterBOTemporary.setIncrement(Integer.parseInt(selectedValue));
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected counter_edit_increment_by position" + position + " | selectedValue " + selectedValue);
        } else if (parent.getId() == R.id.counter_edit_decrement) {
            String selectedValue = codesDecrement[position].toString();
            counterBOTemporary.setDecrement(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected counter_edit_decrement position" + position + " | selectedValue " + selectedValue);
        } else {
            Log.w("CountKeeper", CLASS_NAME + "onItemSelected UNKNOWN position" + position + " |  " + parent.getContentDescription());
        }
    }

    /**
     * Left empty, so clearing the selection keeps whatever value the copy already holds.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow takes the same unsaved-changes path as hardware back, and every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                myOnBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decides between closing and asking using CounterBO.equals alone, so any field that equals
     * ignores can change without triggering the dialog.
     */
    public void myOnBackPressed() {
        // check that something changed
        if (counterBOTemporary.equals(counterBOExisting)) {
            finish();
        } else {
            showDiscardChangesDialog();
        }
    }
}
