/*
 * Lets a subclass decide through accepts whether a request is its own, and keeps the last accepted
 * request in boundRequest.
 */
package app.binding;

import loader.BaseLoader;

import request.Request;

public abstract class RequestBinder<D, T extends Request<D>> extends BaseLoader {

    protected T boundRequest;

    protected RequestBinder() {
    }

    public boolean tryBind(final Request<?> request) {
        if (accepts(request)) {
            // The cast is unchecked, so accepts must only pass requests that really are a T.
            this.boundRequest = (T) request;
            return true;
        }
        // A rejected request leaves any earlier boundRequest in place.
        return false;
    }

    public abstract boolean accepts(final Request<?> request);

}
