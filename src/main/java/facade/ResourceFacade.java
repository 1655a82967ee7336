/*
 * Exposes Kotlin coroutine intrinsics to Java for two-argument suspend functions.
 */
package facade;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static pass-throughs: each method forwards its arguments unchanged to Kotlin's coroutine
 * intrinsics and returns that result.
 */
public final class ResourceFacade {
    public static Object transformValue(Function2 function, Object value, Continuation continuation) {
        return IntrinsicsKt.wrapWithContinuationImpl(function, value, continuation);
    }

    public static Object createDefault() {
        // Returns the marker that a suspend function returns to signal suspension; compare it by
        // identity.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public static Continuation transform(Function2 function, Object value, Continuation continuation) {
        // The coroutine is created but not started. Resuming the returned continuation runs
        // function with value as its receiver and reports completion to continuation.
        return IntrinsicsKt.createCoroutineUnintercepted(function, value, continuation);
    }

    public static Continuation reverse(Continuation continuation) {
        // Returns the continuation wrapped by its context's interceptor, or the same continuation
        // if there is none.
        return IntrinsicsKt.intercepted(continuation);
    }
}
