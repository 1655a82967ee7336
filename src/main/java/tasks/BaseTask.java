/*
 * Base for AsyncTasks that read and report JSON through a JsonSource and tell a single Listener
 * when they finish. Subclasses supply doInBackground. execute runs the task on a caller-supplied
 * executor instead of the default one.
 */
package tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask<Object, Void, String> {
    public interface JsonSource {
        JSONObject getJson();
        void onResult(JSONObject result);
    }

    public interface Listener {
        void onTaskFinished(BaseTask task);
    }

    protected final JsonSource source;

    private Listener listener;

    public BaseTask(JsonSource source) {
        this.source = source;
    }

    @Override
    protected void onPostExecute(String result) {
        // Subclasses that override onPostExecute must call super; otherwise TaskQueue is never
        // told the task finished and stops advancing.
        if (this.listener != null) {
            this.listener.onTaskFinished(this);
        }
    }

    public void execute(ThreadPoolExecutor executor) {
        // No parameters are passed. As with any AsyncTask, a second execute throws
        // IllegalStateException.
        executeOnExecutor(executor);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
