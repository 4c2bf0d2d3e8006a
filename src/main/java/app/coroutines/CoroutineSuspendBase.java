package app.coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

class CoroutineSuspendBase extends ContinuationHelper {
    /**
     * Returns the shared COROUTINE_SUSPENDED value from CoroutineSingletons.
     */
    public static Object suspendedMarker() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
