/*
 * Zero-argument callback that calls one of two static LiveTvViewModel methods with the captured
 * view model and message, and returns that method's result.
 */
package app.livetv;

import com.dorvivik.feature.epg.LiveTvViewModel;

public final /* synthetic */ class LiveTvDispatchAction implements kotlin.jvm.functions.Function0 {
    public final /* synthetic */ LiveTvViewModel viewModel;
    public final /* synthetic */ String message;
    public final /* synthetic */ int kind;

    public LiveTvDispatchAction(LiveTvViewModel viewModel, String message, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls vlcSeCaeAlFin; every other kind calls vlcSeCaeConError.
        switch (this.kind) {
            case 0:
                return LiveTvViewModel.vlcSeCaeAlFin(viewModel, message);
            default:
                return LiveTvViewModel.vlcSeCaeConError(viewModel, message);
        }
    }
}
