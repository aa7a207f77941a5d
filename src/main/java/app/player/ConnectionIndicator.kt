/*
 * Fills the available space with a centred overlay: a loading wheel in the RUEDA state, otherwise
 * a connection notice built from the delay and a retry status.
 */
package app.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.vpn.ChannelSource
import app.player.PlayerStatusContent as ConnectionNotice
import app.ui4.spinningWheel as LoadingWheel

@Composable
fun AnimatedVisibilityScope.ConnectionIndicator(
    connectionState: ChannelDetails,
    delayMillis: Long?,
    compact: Boolean,
    uiState: PlayerUiState
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (connectionState == ChannelDetails.RUEDA) {
            LoadingWheel(60f)
        } else {
            val delay = delayMillis
            // A null delay leaves the box empty, even when the state is INSISTIENDO or
            // RECONECTANDO.
            if (delay != null) {
                // Explicit retry states override the state reported by the UI
                val status = when (connectionState) {
                    ChannelDetails.INSISTIENDO -> ChannelSource.INSISTIENDO
                    ChannelDetails.RECONECTANDO -> ChannelSource.RECONECTANDO
                    else -> uiState.faseReconexion
                }
                ConnectionNotice(delay, status, compact)
            }
        }
    }
}
