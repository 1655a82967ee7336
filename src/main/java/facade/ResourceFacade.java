package facade;

import coroutines.Continuation;

import functions.Function2;

/**
 * Static pass-throughs: each method forwards its arguments unchanged to ResourceTransforms or
 * BaseFacade and returns that result.
 */
public final class ResourceFacade extends BaseFacade {
    public static Object transformValue(Function2 function, Object value, Continuation continuation) {
        return ResourceTransforms.transformValue(function, value, continuation);
    }

    public static Object createDefault() {
        return BaseFacade.createDefault();
    }

    public static Continuation transform(Function2 function, Object value, Continuation continuation) {
        return ResourceTransforms.transform(function, value, continuation);
    }

    public static Continuation reverse(Continuation continuation) {
        return ResourceTransforms.reverse(continuation);
    }
}
