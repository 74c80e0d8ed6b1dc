/*
 * Selects double-widget mode for the shared widget configuration screen.
 */
package co.prilevia.secco.countkeeper.widget;

public class WidgetConfigureActivityDouble extends WidgetConfigureActivityAbstract {

    @Override
    boolean getSimpleWidgetFlag() {
        return false;
    }
}
