/*
 * Shows a preview of either the simple or the double widget for the settings currently chosen. The
 * static factory packs a layout flag and the four settings into the fragment arguments. onCreate
 * unpacks them into this fragment's own WidgetSettingsBO, and onAttach keeps the context.
 * onCreateView then inflates the matching layout and hands the view, context and settings to
 * WidgetUtils to fill in. The fragment lifecycle runs onAttach and onCreate before onCreateView,
 * so both context and settings are in place when the view is built.
 */
package co.prilevia.secco.countkeeper.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.prilevia.secco.countkeeper.R;

/**
 * WidgetPreviewFragment - Show preview of selected Widget
 *
 */
public class WidgetPreviewFragment extends Fragment {

    // region Fields

    private final static String CLASS_NAME = "WidgetPreviewFragment ";

    /**
     * Set in onAttach and read only in onCreateView, when WidgetUtils fills the preview.
     */
    private Context context;

    private boolean simpleWidget;
    /**
     * Keeps the WidgetSettingsBO defaults (counter -1, other settings 1) until onCreate copies the
     * arguments over them. Without arguments those defaults stay, and simpleWidget stays false, so
     * the double layout is shown.
     */
    private final WidgetSettingsBO widgetSettingsBO = new WidgetSettingsBO();

    /**
     * These keys are shared by the factory, which writes them, and onCreate, which reads them
     * back.
     */
    private final static String ARG_SIMPLE_WIDGET   = "ARG_SIMPLE_WIDGET";
    private final static String ARG_COUNTER         = "ARG_COUNTER";
    private final static String ARG_TAP             = "ARG_TAP";
    private final static String ARG_BADGE           = "ARG_BADGE";
    private final static String ARG_DOUBLE_STATS    = "ARG_DOUBLE_STATS";

    // endregion

    /**
     * Constructs new preview fragment instance with parameters
     * @param simpleWidget whether it's Simple Widget or not
     * @param widgetSettingsBO {@link WidgetSettingsBO} to build the Widget
     * @return new instance of {@link WidgetPreviewFragment} with the given arguments
     */
    static WidgetPreviewFragment getWidgetPreviewFragment(final boolean simpleWidget,
                                                          final WidgetSettingsBO widgetSettingsBO){

        // The settings travel in the arguments bundle rather than in fields, because the framework
        // keeps the arguments when it recreates the fragment.
        final Bundle args = new Bundle();
        args.putBoolean(ARG_SIMPLE_WIDGET,simpleWidget);
        args.putInt(ARG_COUNTER,widgetSettingsBO.counterID);
        args.putInt(ARG_TAP,widgetSettingsBO.actionOnTap);
        args.putInt(ARG_BADGE,widgetSettingsBO.singleWidgetBadge);
        args.putInt(ARG_DOUBLE_STATS,widgetSettingsBO.doubleWidgetStats);

        final WidgetPreviewFragment widgetPreviewFragment = new WidgetPreviewFragment();
        widgetPreviewFragment.setArguments(args);

        return widgetPreviewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            simpleWidget = getArguments().getBoolean(ARG_SIMPLE_WIDGET);

            // The factory always writes every key, so the Bundle default of 0 is never used for
            // arguments it created.
            widgetSettingsBO.counterID = getArguments().getInt(ARG_COUNTER);
            widgetSettingsBO.actionOnTap = getArguments().getInt(ARG_TAP);
            widgetSettingsBO.singleWidgetBadge = getArguments().getInt(ARG_BADGE);
            widgetSettingsBO.doubleWidgetStats = getArguments().getInt(ARG_DOUBLE_STATS);

            Log.i("CountKeeper",
                    CLASS_NAME
                            + "onCreate "
                            + widgetSettingsBO);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        Log.i("CountKeeper",
                CLASS_NAME
                        + "onCreateView simpleWidget "
                        + widgetSettingsBO);

        View widgetPreviewView;

        if(simpleWidget) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            widgetPreviewView = inflater.inflate(R.layout.widget_simple, container, false);

            WidgetUtils.setPreviewWidgetSimple(this.context,widgetPreviewView,widgetSettingsBO);
        }else{
            widgetPreviewView = inflater.inflate(R.layout.widget_double, container, false);

            WidgetUtils.setPreviewWidgetDouble(this.context,widgetPreviewView,widgetSettingsBO);
        }

        return widgetPreviewView;
    }
}
