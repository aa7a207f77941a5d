/*
 * Sends the sink a z4.b_2 holding the controller's limit when the controller finds a result
 * constrained, otherwise the shared z4.a_2.a.
 */
package app.constraints;

import c9.w_2;
import c9.x_2;

public final class TargetHandler {

    public final ConstraintController matcher;
    public final x_2 sink;

    public TargetHandler(
        ConstraintController constraintController,
        x_2 channelSource
    ) {
        this.matcher = constraintController;
        this.sink = channelSource;
    }

    public final void handle(Object result) {
        ConstraintController controller = this.matcher;
        z4.c_2 actionResult =
            controller.isConstrainedState(result) ? new z4.b_2(controller.getLimit()) : z4.a_2.a;
        // The sink must be a w_2 at runtime, or this cast throws.
        w_2 channel = (w_2) this.sink;
        channel.k(actionResult);

    }
}
