/*
 * Zero-argument callback that forwards a key press to an ActivationViewModel: kind 0 means
 * backspace and any other kind means submit. It acts only while enabled is false. It first clears
 * a shown error when reason is non-null.
 */
package activation;

import com.dorvivik.core.network.central.CentralError;
import com.dorvivik.feature.activation.ActivationViewModel;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ActivationAction implements Function0 {
    public final int kind;
    public final boolean enabled;
    public final ActivationViewModel viewModel;
    public final CentralError reason;

    public ActivationAction(boolean enabled, ActivationViewModel viewModel, CentralError reason, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.viewModel = viewModel;
        this.reason = reason;
    }
    @Override
    public final Object invoke() {
        // Both branches return Unit.INSTANCE, and when enabled is true the call does nothing.
        switch (kind) {
            case 0:
                if (!this.enabled) {
                    // onDismissError runs before the edit, so the view model sees the error
                    // cleared first; with a null reason only the edit call runs.
                    if (this.reason != null) {
                        this.viewModel.onDismissError();
                    }
                    this.viewModel.onBackspace();
                }
                return Unit.INSTANCE;
            default:
                if (!this.enabled) {
                    if (this.reason != null) {
                        this.viewModel.onDismissError();
                    }
                    this.viewModel.onSubmit();
                }
                return Unit.INSTANCE;
        }
    }
}
