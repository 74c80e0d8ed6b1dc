package co.prilevia.secco.commons;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground() on a background thread, then onPostExecute() on the main thread.
 */
public abstract class MyAsyncTask {

    private static final String CLASS_NAME = "MyAsyncTask ";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {
        Log.d("CountKeeper", CLASS_NAME + "execute " + getClass().getSimpleName());
        executor.execute(() -> {
            doInBackground();
            mainHandler.post(this::onPostExecute);
        });
        // One run per task: the thread ends once the work is done.
        executor.shutdown();
    }

    protected abstract void doInBackground();

    protected abstract void onPostExecute();

    protected abstract void onProgressUpdate(int progress);
}
