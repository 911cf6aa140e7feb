package app.common.task;

/**
 * Work for BaseActivity.runTask: doInBackground runs off the main thread, then onPostExecute runs
 * on the main thread.
 */
public interface TaskCallback {
    void doInBackground(boolean cancelled);

    void onPostExecute();
}
