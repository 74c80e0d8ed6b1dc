/*
 * Turns taps on a counter widget into saved occurrences: for the increment or decrement action it
 * reads the counter id, step and name from the intent extras, wraps id and step in an
 * OccurrenceBO, and passes it with the name to DataAccessLogic.saveOccurrence. A decrement uses
 * the same extras but negates the step, so both actions are stored through the same save call.
 * Data that fails the checks is logged and dropped.
 */
package co.prilevia.secco.countkeeper.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

/**
 * WidgetIncrementBroadcast - handler for interactions with Widget
 *
 */
public class WidgetIncrementBroadcast extends BroadcastReceiver {

    // region Fields

    private static final String CLASS_NAME = "WidgetIncrementBroadcast ";

    /**
     * These two action strings are the only ones onReceive acts on; a broadcast with any other
     * action is just logged at the top and ignored.
     */
    static final String WIDGET_INCREMENT = "co.prilevia.secco.countkeeper.INCREMENT";
    static final String WIDGET_DECREMENT = "co.prilevia.secco.countkeeper.DECREMENT";

    // endregion

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("CountKeeper", CLASS_NAME + " onReceive " + intent.getAction());

        //region INCREMENT WIDGET
        if(WIDGET_INCREMENT.equals(intent.getAction())){
            final Bundle extras = intent.getExtras();
            if(extras != null){
                // The default -1 marks an extra that was not sent, so the check below can reject
                // it; a stored value of -1 is treated the same as a missing one.
                final int counterId = extras.getInt("ARG_COUNTER_ID",-1);
                final int counterIncr = extras.getInt("ARG_COUNTER_INCR",-1);
                final String counterName = extras.getString("ARG_COUNTER_NAME",null);

                // The occurrence is built before validation so that it appears in the log even
                // when the data is then rejected.
                final OccurrenceBO occurrenceBO = new OccurrenceBO(counterId,counterIncr);

                Log.i("CountKeeper",
                        CLASS_NAME
                                + "onReceive "
                                + counterName
                                + " | counterId " + counterId
                                + " | increment " + counterIncr
                                + " | " + occurrenceBO);

                // Id, step and name must all be present before anything is saved.
                if(counterId != -1 && counterIncr != -1 && counterName != null){
                    DataAccessLogic.saveOccurrence(context, occurrenceBO, counterName);
                }else{
                    Log.w("CountKeeper", CLASS_NAME + "onReceive incorrect data");
                }
            }
        }
        //endregion
        //region DECREMENT WIDGET
        else if(WIDGET_DECREMENT.equals(intent.getAction())){
            final Bundle extras = intent.getExtras();
            if(extras != null){
                final int counterId = extras.getInt("ARG_COUNTER_ID",-1);
                // The stored step is negated, so ARG_COUNTER_INCR of 3 becomes -3 and is saved as
                // a decrease of 3.
                final int counterIncr = -extras.getInt("ARG_COUNTER_INCR",-1);
                final String counterName = extras.getString("ARG_COUNTER_NAME",null);

                final OccurrenceBO occurrenceBO = new OccurrenceBO(counterId,counterIncr);

                Log.i("CountKeeper",
                        CLASS_NAME
                                + "onReceive "
                                + counterName
                                + " | counterId " + counterId
                                + " | increment " + counterIncr
                                + " | " + occurrenceBO);

                // Only the id and the name are checked here; the negated step is saved as it is.
                if(counterId != -1  && counterName != null){
                    DataAccessLogic.saveOccurrence(context, occurrenceBO, counterName);
                }else{
                    Log.w("CountKeeper", CLASS_NAME + "onReceive incorrect data");
                }
            }
        }
        //endregion
    }
}
