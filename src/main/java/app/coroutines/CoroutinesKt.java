/*
 * Public static entry points that forward to the inherited helpers for unwrapping intercepted
 * continuations and fetching the coroutine suspension marker.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public final class CoroutinesKt extends CoroutineSuspendBase {
    public static Continuation unwrapIntercepted(Continuation continuation) {
        return ContinuationHelper.unwrapIntercepted(continuation);
    }

    public static Object suspendedMarker() {
        return CoroutineSuspendBase.suspendedMarker();
    }
}
