package androidx.media3.ui.compose.state

import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * The live TV view model's own callback under a library-looking name: a live HLS playlist was
 * redirected from [pedida] to [final] (the line server's address with its session token), which
 * the view model keeps to reopen the stream after a cut.
 */
class a_2(private val viewModel: LiveTvViewModel) : (String, String) -> Unit {
    override fun invoke(pedida: String, final: String) {
        viewModel.urlConToken = final
        viewModel.sesionCerrada = false
    }
}
