package co.prilevia.secco.countkeeper.widget;

/**
 * The configuration screen for the SimpleWidget App Widget.
 */
public class WidgetConfigureActivitySimple extends WidgetConfigureActivityAbstract {

    /**
     * Selects the simple widget options: the badge option is shown and double-stats is hidden.
     */
    @Override
    boolean getSimpleWidgetFlag() {
        return true;
    }

}
