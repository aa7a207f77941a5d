/*
 * Zero-argument callback on an ActivationSuccessViewModel. Kind 0 reports VPN permission as
 * granted, and any other kind calls retry. Both return Unit.INSTANCE.
 */
package activation;

import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RetryAction implements Function0 {
    public final int kind;
    public final ActivationSuccessViewModel viewModel;

    public RetryAction(ActivationSuccessViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }
    @Override
    public final Object invoke() {
        // Kind is fixed at construction, so one instance always makes the same call.
        switch (kind) {
            case 0:
                this.viewModel.onVpnPermissionGranted();
                break;
            default:
                this.viewModel.retry();
                break;
        }
        return Unit.INSTANCE;
    }
}
