package co.prilevia.secco.countkeeper.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceStatisticsBO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background Task to Get the OccurrenceStatisticsBO for the Widget to Update
 */
public class BackgroundTaskUpdateWidget {
    private static final String CLASS_NAME = "BackgroundTaskUpdateWidget ";

    private final Context context;

    private final CounterBO counterBO;

    /**
     * One thread shared by all instances: the updates of every widget run one after another in
     * the order they were asked for, so an older result never overwrites a newer one and two
     * updates never build DataAccessLogic's caches at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler;

    public BackgroundTaskUpdateWidget(Context context, CounterBO currentCounterBO) {
        Log.d("CountKeeper", CLASS_NAME + " onUpdate counterBO " + currentCounterBO);

        mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.counterBO = currentCounterBO;
    }

    public void runBackgroundTask(final ResultCallback<OccurrenceStatisticsBO> callback) {
        executor.execute(() -> {
            // Background work here
            Log.d("CountKeeper", CLASS_NAME + " runBackgroundTask");
            // Building the statistics runs on the executor thread, keeping it off the main thread.
            final OccurrenceStatisticsBO result = new OccurrenceStatisticsBO(context, counterBO);
            // Posting to the main looper means callback.onResult always runs on the UI thread,
            // where views and widgets may be updated.
            mainHandler.post(() -> {
                // UI Thread work here
                callback.onResult(result);
            });
        });
    }

    /**
     * Lets tasks already queued finish, and rejects any submitted after this call, for every
     * instance since the thread is shared.
     */
    public void shutdown() {
        executor.shutdown();
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
