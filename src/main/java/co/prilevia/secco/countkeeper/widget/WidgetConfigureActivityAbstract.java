package co.prilevia.secco.countkeeper.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.utils.MySpinnerUtils;

import java.util.ArrayList;

/**
 * The configuration screen shared by the Simple and Double App Widgets.
 */
public abstract class WidgetConfigureActivityAbstract extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Shared configuration screen for both widget kinds. Subclasses only decide, through
     * getSimpleWidgetFlag, which option set is shown.
     */
    private static final String CLASS_NAME = "WidgetConfigureActivityAbstract ";

    //Widget representation
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Code arrays line up index for index with the descriptions shown in the spinners.
     * onItemSelected maps a spinner position straight to an entry here.
     */
    private CharSequence[] codesCounter;
    private CharSequence[] codesTap;
    private CharSequence[] codesBadge;
    private CharSequence[] codesDoubleStats;

    private ArrayList<CounterBO> counterArray;

    private WidgetSettingsBO widgetSettingsBO;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //Set theme
        DesignUtils.setUserTheme(this);

        //Set the result as CANCELED.
        //This will cause the Widget host to cancel out of the Widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        //Apply EdgeToEdge
        EdgeToEdgeUtils.beforeSetContentView(this);

        setContentView(R.layout.activity_widget_configuration);

        //Apply EdgeToEdge
        EdgeToEdgeUtils.afterSetContentView(this);

        //Setup an ad banner
        new AdUtils(this, findViewById(R.id.adContainerView));

        //Find the widget id from the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the id stays INVALID_APPWIDGET_ID, and the check below closes the screen.
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.d("CountKeeper", CLASS_NAME + "onCreate mAppWidgetId" + mAppWidgetId);
        }

        //If they gave us an intent without the widget id just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The result is already RESULT_CANCELED at this point, so the host drops the
            // placement.
            finish();
            return;
        }

        //Load existing Settings for this Widget
        widgetSettingsBO = WidgetUtils.loadWidgetPreferences(this, mAppWidgetId);

        //Get all current Counters
        counterArray = DataAccessLogic.getCountersToShow(this);
        Log.d("CountKeeper", CLASS_NAME + "onCreate counterArray" + counterArray.size());

        //Inject Preview for current Counter
        getSupportFragmentManager().beginTransaction()
                .add(R.id.widget_configuration_preview, WidgetPreviewFragment.getWidgetPreviewFragment(getSimpleWidgetFlag(), widgetSettingsBO))
                .commit();

        //Set button and add onClickListener
        TextView save = findViewById(R.id.widget_configuration_save);
        TextView openApp = findViewById(R.id.widget_configuration_open_app);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createWidgetButtonClicked();
            }
        });

        // With no Counters the spinner would be empty and nothing could be saved. The save button
        // is swapped for one that opens the Counter list instead.
        if (counterArray.size() == 0) {
            Toast.makeText(this, R.string.widget_configuration_no_counters, Toast.LENGTH_SHORT).show();
            //Hide save button
            save.setVisibility(View.GONE);
            //Show open app button
            openApp.setVisibility(View.VISIBLE);
            //Add OnClick Listeners
            openApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WidgetConfigureActivityAbstract.this, CounterListActivity.class);
                    startActivity(intent);
                }
            });

        }

        //Show/Hide Options
        if (!getSimpleWidgetFlag()) {
            //DoubleWidget
            findViewById(R.id.widget_configuration_badge_label).setVisibility(View.GONE);
            findViewById(R.id.widget_configuration_badge_hint).setVisibility(View.GONE);
            findViewById(R.id.widget_configuration_badge).setVisibility(View.GONE);
        } else {
            //SimpleWidget
            findViewById(R.id.widget_configuration_double_stats_label).setVisibility(View.GONE);
            findViewById(R.id.widget_configuration_double_stats_hint).setVisibility(View.GONE);
            findViewById(R.id.widget_configuration_double_stats).setVisibility(View.GONE);
        }

        //Fill Select boxes from the current Counters and arrays.xml
        codesCounter = getCounterCodes();
        CharSequence[] descsCounter = getCounterDescs();
        codesTap = getResources().getTextArray(R.array.widget_action_on_tap_codes);
        CharSequence[] descsTap = getResources().getTextArray(R.array.widget_action_on_tap_descs);
        codesBadge = getResources().getTextArray(R.array.widget_badge_codes);
        CharSequence[] descsBadge = getResources().getTextArray(R.array.widget_badge_descs);
        codesDoubleStats = getResources().getTextArray(R.array.widget_double_stats_codes);
        CharSequence[] descsDoubleStats = getResources().getTextArray(R.array.widget_double_stats_descs);

        //Set Default values based on previous choices
        MySpinnerUtils.setupSpinner(codesCounter, descsCounter, "" + widgetSettingsBO.counterID, R.id.widget_configuration_counter, this, this);
        MySpinnerUtils.setupSpinner(codesTap, descsTap, "" + widgetSettingsBO.actionOnTap, R.id.widget_configuration_tap, this, this);
        MySpinnerUtils.setupSpinner(codesBadge, descsBadge, "" + widgetSettingsBO.singleWidgetBadge, R.id.widget_configuration_badge, this, this);
        MySpinnerUtils.setupSpinner(codesDoubleStats, descsDoubleStats, "" + widgetSettingsBO.doubleWidgetStats, R.id.widget_configuration_double_stats, this, this);

        Log.d("CountKeeper", CLASS_NAME + "onCreate done");

    }

    /**
     * True selects the simple widget layout and options, false selects the double one. The same
     * flag also picks the preview kind.
     */
    abstract boolean getSimpleWidgetFlag();

    /**
     * Process for creating a widget after the user has filled everything out.
     * Saves the widget preference
     */
    private void createWidgetButtonClicked() {
        if (validateConfig()) {
            createWidget();
        }
    }

    //Validate
    private boolean validateConfig() {
        // A counterID of DEFAULT_COUNTER means no Counter has been chosen, so saving is refused.
        if (widgetSettingsBO.counterID == WidgetSettingsBO.DEFAULT_COUNTER) {
            Toast.makeText(this, R.string.widget_configuration_counter_does_not_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Saves the users input, updates the widgets and passes the appWidgetId back as the result.
     */
    private void createWidget() { //Save all current Settings to persistent Storage
        // Settings are saved before the forced update so that the widget renders with the new
        // choices.
        WidgetUtils.saveWidgetPreferences(this, mAppWidgetId, widgetSettingsBO);

        //Update the Widget depending on the user settings
        WidgetUtils.forceUpdateMyWidgets(this);

        //Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();

        // The host only places the widget when it gets RESULT_OK together with the same
        // appWidgetId it sent.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /**
     * Fill selectors based on the current Counters
     */
    private CharSequence[] getCounterCodes() {
        CharSequence[] codes = new CharSequence[counterArray.size()];
        for (int i = 0; i < counterArray.size(); i++) {
            // The "" + prefix turns the int id into a string code. onItemSelected parses it back
            // with Integer.parseInt.
            codes[i] = "" + counterArray.get(i).getId();
        }

        return codes;
    }

    private CharSequence[] getCounterDescs() {
        CharSequence[] descs = new CharSequence[counterArray.size()];
        for (int i = 0; i < counterArray.size(); i++) {
            descs[i] = counterArray.get(i).getName();
        }

        return descs;
    }

    /**
     * Each change is written to the in-memory settings only. Nothing is persisted until save is
     * pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //If the user changed an value update the preference accordingly

        if (parent.getId() == R.id.widget_configuration_counter) {
            String selectedValue = codesCounter[position].toString();
            widgetSettingsBO.counterID = Integer.parseInt(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected widget_configuration_counter position" + position + " | selectedValue " + selectedValue);
        } else if (parent.getId() == R.id.widget_configuration_tap) {
            String selectedValue = codesTap[position].toString();
            widgetSettingsBO.actionOnTap = Integer.parseInt(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected widget_configuration_tap position" + position + " | selectedValue " + selectedValue);
        } else if (parent.getId() == R.id.widget_configuration_badge) {
            String selectedValue = codesBadge[position].toString();
            widgetSettingsBO.singleWidgetBadge = Integer.parseInt(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected widget_configuration_badge position" + position + " | selectedValue " + selectedValue);
        } else if (parent.getId() == R.id.widget_configuration_double_stats) {
            String selectedValue = codesDoubleStats[position].toString();
            widgetSettingsBO.doubleWidgetStats = Integer.parseInt(selectedValue);
            Log.d("CountKeeper", CLASS_NAME + "onItemSelected widget_configuration_double_stats position" + position + " | selectedValue " + selectedValue);
        } else {
            Log.w("CountKeeper", CLASS_NAME + "onItemSelected UNKNOWN position" + position + " |  " + parent.getContentDescription());
        }

        //Update Preview
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.widget_configuration_preview, WidgetPreviewFragment.getWidgetPreviewFragment(getSimpleWidgetFlag(), widgetSettingsBO))
                .commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // DO NOTHING
    }

}
