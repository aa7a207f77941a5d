/*
 * Copies every subtitle cue group the player reports into a Compose state for the UI to read.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

class CuesListener(
        val cuesState: MutableState<List<Cue>>
    ) : Player.Listener {
        override fun onCues(cueGroup: CueGroup) {
            // Replaces the previous cues outright.
            cuesState.value = cueGroup.cues
        }
    }
