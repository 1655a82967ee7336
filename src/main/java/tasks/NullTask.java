/*
 * Reports a null result to the source from the worker thread and finishes with a null value.
 */
package tasks;

public class NullTask extends BaseTask {
    public NullTask(JsonSource source) {
        super(source);
    }

    @Override
    protected String doInBackground(Object... params) {
        this.source.onResult(null);
        return null;
    }
}
