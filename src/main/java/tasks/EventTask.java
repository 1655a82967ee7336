/*
 * Converts the payload to text in the background. Then, on the main thread, it sends that text and
 * the timestamp to every registered subscriber whose name is in allowedNames, and finally notifies
 * the listener.
 */
package tasks;

import subscriber.EventSubscriber;

import registry.SubscriberRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class EventTask extends JsonTask {
    public EventTask(JsonSource source, HashSet<String> allowedNames,
                     JSONObject payload, long timestamp) {
        super(source, allowedNames, payload, timestamp);
    }

    private void notifyEventListeners(String eventData) {
        SubscriberRegistry registry = SubscriberRegistry.getInstance();
        // Without a registry nothing is delivered, but the listener is still notified.
        if (registry == null) {
            return;
        }
        Iterable<EventSubscriber> subscribers = registry.getSubscribers();
        for (EventSubscriber subscriber : subscribers) {
            // Exact name match against the copied set; subscribers with other names are skipped.
            if (allowedNames.contains(subscriber.getName())) {
                subscriber.getEventSink().sendEvent(eventData, this.timestamp);
            }
        }
    }

    @Override
    protected void onPostExecute(String eventData) {
        notifyEventListeners(eventData);
        // Subscribers receive the event before the listener, so the queue advances only after
        // delivery.
        super.onPostExecute(eventData);
    }

    @Override
    protected String doInBackground(Object... params) {
        return payload.toString();
    }
}
