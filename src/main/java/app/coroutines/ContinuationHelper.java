/*
 * Returns the intercepted form of a Kotlin continuation when it is a ContinuationImpl that
 * supplies one, and otherwise returns the argument as given.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

class ContinuationHelper {
    public static <T> Continuation<T> unwrapIntercepted(Continuation<? super T> continuation) {
        // Rejects a null argument before any type check runs.
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl continuationImpl;
        if (continuation instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) continuation;
        } else {
            continuationImpl = null;
        }
        // Prefer the intercepted continuation when one is available.
        if (continuationImpl != null) {
            Continuation<Object> intercepted = continuationImpl.intercepted();
            // A null intercepted result falls back to the original continuation.
            if (intercepted != null) {
                continuation = intercepted;
            }
        }
        // Unchecked cast that only narrows the declared type.
        return (Continuation<T>) continuation;
    }
}
