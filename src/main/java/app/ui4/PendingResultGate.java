package app.ui4;

public final class PendingResultGate {
    public final androidx.compose.ui.focus.FocusRequester sharedState = new androidx.compose.ui.focus.FocusRequester();
    public final androidx.compose.runtime.MutableIntState pendingCounter = new androidx.compose.runtime.SnapshotMutableIntStateImpl(0);

    /** Returns true when the counter is positive and the call on sharedState completes without throwing. */
    public final boolean hasPendingResult() {
        // A counter of zero or below returns false without touching sharedState.
        if (pendingCounter.getIntValue() > 0) {
            Object result;
            try {
                sharedState.requestFocus();
                result = kotlin.Unit.INSTANCE;
            } catch (Throwable e) {
                result = kotlin.ResultKt.createFailure(e);
            }
            // Any result other than a kotlin.Result.Failure counts as a pending result.
            if (!(result instanceof kotlin.Result.Failure)) {
                return true;
            }
        }
        return false;
    }
}
