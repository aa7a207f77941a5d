/*
 * Zero-argument function bound to a view model. Its index picks which PlayerViewModel static
 * method invoke() calls and returns: 0 bandwidthMeterOf, 1 startFallbackNow, 2 startFallbackStep,
 * 3 startFallback2.
 */
package app.player;

import com.dorvivik.feature.player.PlayerViewModel;

public final class PlayerActionThunk implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final PlayerViewModel viewModel;

    public PlayerActionThunk(PlayerViewModel viewModel, int index) {
        this.index = index;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch(this.index) {
            case 0:
                return PlayerViewModel.bandwidthMeterOf(this.viewModel);
            case 1:
                return PlayerViewModel.startFallbackNow(this.viewModel);
            case 2:
                return PlayerViewModel.startFallbackStep(this.viewModel);
            case 3:
                return PlayerViewModel.startFallback2(this.viewModel);
            // Negative indexes and any index of 4 or more land here.
            default:
                return PlayerViewModel.startFallbackLater(this.viewModel);
        }
    }
}
