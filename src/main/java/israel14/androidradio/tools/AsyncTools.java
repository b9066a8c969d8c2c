package israel14.androidradio.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import israel14.androidradio.views.ProgressHUD;

/**
 * Runs a callback's work on a background thread and hands its result to the callback on the main
 * thread, optionally under the progress dialog.
 */
public class AsyncTools {

    /**
     * Work with a result of type T: doInBackgroundCallback runs on a worker thread, onPostExecute
     * gets its result (null included) once, on the main thread.
     */
    public interface AsyncCustom<T> {
        T doInBackgroundCallback();

        void onPostExecute(T responseData);
    }

    /**
     * AsyncCustom with a String result, as ServerApi uses it.
     */
    public interface AsyncCallBack extends AsyncCustom<String> {
    }

    public static void apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        start(new Task<>(context, showProgress, callBack));
    }

    /**
     * As apiAsyncProgress, and returns the started task so that it can be cancelled. A cancelled
     * task hides its progress and never calls onPostExecute.
     */
    public static AsyncTask<String, Void, String> apiAsyncProgressWith(Context context, boolean showProgress, AsyncCallBack callBack) {
        Task<String> task = new Task<>(context, showProgress, callBack);
        start(task);
        return task;
    }

    public static <T> void asyncList(Context context, boolean showProgress, AsyncCustom<T> callBack) {
        start(new Task<>(context, showProgress, callBack));
    }

    /**
     * Background work with no context and no progress dialog.
     */
    public static void async(AsyncCallBack callBack) {
        start(new Task<>(null, false, callBack));
    }

    /**
     * Starts the task from the main thread, where onPreExecute shows the progress dialog.
     */
    private static void start(final Task<?> task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        }
    }

    private static class Task<T> extends AsyncTask<String, Void, T> {
        private final Context context;
        private final boolean showProgress;
        private final AsyncCustom<T> callBack;
        private boolean progressShown;

        Task(Context context, boolean showProgress, AsyncCustom<T> callBack) {
            this.context = context;
            this.showProgress = showProgress;
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            // Only an Activity can hold the dialog; other contexts run without it.
            if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
                ProgressHUD.show(context);
                progressShown = true;
            }
        }

        @Override
        protected T doInBackground(String... params) {
            return callBack.doInBackgroundCallback();
        }

        @Override
        protected void onPostExecute(T result) {
            hideProgress();
            callBack.onPostExecute(result);
        }

        @Override
        protected void onCancelled(T result) {
            hideProgress();
        }

        private void hideProgress() {
            if (progressShown) {
                progressShown = false;
                ProgressHUD.hideD();
            }
        }
    }
}
