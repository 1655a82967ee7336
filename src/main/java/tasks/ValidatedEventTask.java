/*
 * In the background, checks the payload against the source's JSON with PayloadChecker. If it
 * passes, the payload goes to source.onResult on the worker thread and its text is returned. On
 * the main thread a non-empty result goes to allowed subscribers through sendValidatedEvent, and
 * the listener is notified in every case.
 */
package tasks;

import android.text.TextUtils;

import subscriber.EventSubscriber;

import registry.SubscriberRegistry;

import validation.PayloadChecker;

import java.util.HashSet;

import org.json.JSONObject;

public class ValidatedEventTask extends JsonTask {
    public ValidatedEventTask(JsonSource source, HashSet<String> allowedNames,
                              JSONObject payload, long timestamp) {
        super(source, allowedNames, payload, timestamp);
    }

    private void notifyValidatedListeners(String validatedEventData) {
        SubscriberRegistry registry = SubscriberRegistry.getInstance();
        if (registry == null) {
            return;
        }
        Iterable<EventSubscriber> subscribers = registry.getSubscribers();
        for (EventSubscriber subscriber : subscribers) {
            if (allowedNames.contains(subscriber.getName())) {
                subscriber.getEventSink().sendValidatedEvent(validatedEventData, this.timestamp);
            }
        }
    }

    @Override
    protected void onPostExecute(String validatedEventData) {
        // A failed check returns null, and TextUtils.isEmpty treats null and "" alike, so neither
        // is delivered.
        if (!TextUtils.isEmpty(validatedEventData)) {
            notifyValidatedListeners(validatedEventData);
        }
        // Runs even when the check fails, so the queue still moves on.
        super.onPostExecute(validatedEventData);
    }

    @Override
    protected String doInBackground(Object... params) {
        // source.getJson is called on the worker thread.
        if (PayloadChecker.isInvalid(payload, this.source.getJson())) {
            return null;
        }

        // Reached only after the check passes, so onResult never sees a rejected payload.
        this.source.onResult(this.payload);

        return payload.toString();
    }
}
