package u4;

import app.compose.util.OperationState;

/**
 * In-progress state of an operation.
 */
public final class AppColors extends OperationState {

    @Override
    public final String toString() {return "IN_PROGRESS";}
}
