/*
 * A no-argument action whose variant picks a home view model call: 0 calls renovacionPedir, 1
 * calls renovacionBaja, and any other value calls retryLoadContent.
 */
package app.home.state;

import com.dorvivik.feature.home.HomeViewModel;

public final class RenewalAction implements o8.a_2 {
    public final int variant;
    public final HomeViewModel viewModel;

    public RenewalAction(HomeViewModel viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                viewModel.renovacionPedir();
                break;
            case 1:
                viewModel.renovacionBaja();
                break;
            // Values other than 0 and 1, for example 2 or -1, all end up here.
            default:
                viewModel.retryLoadContent();
                break;
        }
        return c8.z_2.a;
    }
}
