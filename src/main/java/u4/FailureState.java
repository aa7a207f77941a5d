package u4;

import app.compose.util.OperationState;

/**
 * Failure state of an operation.
 */
public final class FailureState extends OperationState {
    /** The cause of the failure. */
    public final Throwable throwable;

    public FailureState(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final String toString() {return "FAILURE (" + throwable.getMessage() + ")";}
}
