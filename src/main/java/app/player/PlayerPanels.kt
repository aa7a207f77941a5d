// The panel wrappers of ComponentsKt.kt whose contents (PlayerHeaderContent, FocusedItemContent,
// OptionsPanelContent, InfoPanelContent, NextEpisodeCardContent) stand only in decompiled files still out.
package app.player

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import app.playback.PlayerController
import app.vpn.ChannelSource

// ─── Barra superior ──────────────────────────────────────────────────────────

@Composable
fun PlayerHeader(
    startedAt: Long,
    source: ChannelSource,
    visible: Boolean
) {
    // The PlayerTheme wrapper makes the header lay out without the minimum touch-target
    // enlargement.
    PlayerTheme { PlayerHeaderContent(startedAt, source, visible) }
}

// ─── Item enfocado (texto central de opciones) ───────────────────────────────

@Composable
fun FocusedItem(ui: PlayerUiState, controller: PlayerController, foco: ControlFocus, viewState: ViewState) {
    PlayerTheme { FocusedItemContent(viewState, ui, foco, controller) }
}

// ─── Paneles ─────────────────────────────────────────────────────────────────

@Composable
fun OptionsPanel(ui: PlayerUiState, foco: MenuFocus) {
    PlayerTheme { OptionsPanelContent(ui, foco) }
}

@Composable
fun InfoPanel(ui: PlayerUiState, focused: Boolean, desplazamiento: ScrollState, hayMas: (Int) -> Boolean) {
    // The arguments are forwarded in a different order, and the hayMas callback is passed through
    // unchanged.
    PlayerTheme { InfoPanelContent(desplazamiento, ui, focused, hayMas) }
}

@Composable
fun NextEpisodeCard(next: NextEpisode, countdown: Int, focused: Boolean) {
    PlayerTheme { NextEpisodeCardContent(next, countdown, focused) }
}

