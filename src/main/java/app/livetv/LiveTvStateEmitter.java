/*
 * Collects values from flows into a LiveTvViewModel, and the stored kind decides what each emitted
 * value changes. Kind 0 parses a JSON string into cachedBufferProfile. Kind 1 stores a number in
 * cachedSuperBannerMs. Kind 2 pauses or retries playback from a Boolean. Kind 3 reloads with a
 * fixed argument. Kind 4 caches Content. Any other kind writes a Long into the UI state. Every
 * branch finishes synchronously and returns Unit, so the collector never suspends.
 */
package app.livetv;

import androidx.media3.common.Player;

import app.util.Content;
import app.util.ContentCache;
import app.player.BufferProfile;
import app.profile.BufferProfileParser;

import com.dorvivik.feature.epg.LiveTvViewModel;

import kotlin.coroutines.Continuation;

public final /* synthetic */ class LiveTvStateEmitter implements kotlinx.coroutines.flow.FlowCollector {
    public final /* synthetic */ LiveTvViewModel viewModel;
    public final /* synthetic */ int kind;

    public LiveTvStateEmitter(LiveTvViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                String json = (String)value;
                BufferProfile parsedProfile = BufferProfileParser.parse(json);
                this.viewModel.cachedBufferProfile = parsedProfile;
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // Casting to Number accepts any boxed numeric type; longValue drops any fraction,
                // so 2.9 is stored as 2.
                long newDuration = ((Number)value).longValue();
                this.viewModel.cachedSuperBannerMs = newDuration;
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // A false value saves getPlayWhenReady into wasPlayingBeforeVpnLoss and then
                // pauses. A later true value retries only when that saved flag is set. Example:
                // the player is playing and false arrives, so the flag becomes true and playback
                // stops; when true arrives, retryCurrentChannel runs. With no player, nothing
                // changes, including the flag.
                boolean vpnActive = ((Boolean)value).booleanValue();
                LiveTvViewModel vm = this.viewModel;
                Player exoPlayerNullable = vm.getExoPlayer();
                if (exoPlayerNullable != null) {
                    if (!vpnActive) {
                        vm.wasPlayingBeforeVpnLoss = exoPlayerNullable.getPlayWhenReady();
                        exoPlayerNullable.setPlayWhenReady(false);
                    } else if (vm.wasPlayingBeforeVpnLoss) {
                        vm.retryCurrentChannel();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                // The emitted value is ignored; every emission triggers the same call.
                this.viewModel.releerLaGuia("version");
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                Content newContent = (Content)value;
                ContentCache.INSTANCE.put(this.viewModel.duenoEnPantalla, newContent);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Long now = (Long)value;
                kotlinx.coroutines.flow.MutableStateFlow uiStateFlow = this.viewModel._uiState;
                // Compare-and-set loop: if another writer replaced the state between getValue and
                // compareAndSet, the loop rereads and rebuilds from the newer state, so that
                // concurrent change is not lost.
                while (true) {
                    kotlinx.coroutines.flow.MutableStateFlow mutableStateFlow = (kotlinx.coroutines.flow.MutableStateFlow) uiStateFlow;
                    Object prevWrapper = mutableStateFlow.getValue();
                    LiveTvUiState current = (LiveTvUiState)prevWrapper;
                    // Only the first copy argument changes; every other argument is read back from
                    // current, in the order of copy's parameters.
                    LiveTvUiState updated = current.copy(now, current.getCategoriaProtegida(), current.getPidiendoPin(), current.getLoading(), current.getNav(), current.getCategorias(), current.getCanales(), current.getProgramas(), current.getRespaldo(), current.getCurrentChannel(), current.isBuffering(), current.getArranqueDesdeMs(), current.isReconnecting(), current.getPlayerErrorKind(), current.getErrorElegido(), current.getAvisar(), current.getFaseReconexion(), current.getServicioSinRespuesta(), current.getCatalogError());
                    if (mutableStateFlow.compareAndSet(prevWrapper, updated)) break;
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
