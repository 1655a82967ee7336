/*
 * Shared state for event tasks: the payload to send, which subscriber names may receive it, and
 * its timestamp.
 */
package tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class JsonTask extends BaseTask {
    protected final HashSet<String> allowedNames;
    protected final JSONObject payload;
    protected final long timestamp;

    public JsonTask(JsonSource source, HashSet<String> allowedNames,
                    JSONObject payload, long timestamp) {
        super(source);
        // Copied, so later changes to the caller's set do not affect filtering; a null set throws
        // NullPointerException.
        this.allowedNames = new HashSet<>(allowedNames);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
