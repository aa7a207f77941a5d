package u4;

import app.compose.util.OperationState;

/**
 * Success state of an operation.
 */
public final class SuccessState extends OperationState {

    @Override
    public final String toString() {return "SUCCESS";}

}
