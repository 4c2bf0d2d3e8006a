package app.coroutines;

class CoroutineSuspendBase extends ContinuationHelper {
    /**
     * Returns the shared COROUTINE_SUSPENDED value from CoroutineMarker.
     */
    public static Object suspendedMarker() {
        return CoroutineMarker.COROUTINE_SUSPENDED;
    }
}
