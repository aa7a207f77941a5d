package app.player

import app.settings2.SubtitleTrack

/**
 * Pista de audio con el indicador de si el reproductor puede usarla.
 */
data class AudioTrackItem(val track: SubtitleTrack, val playable: Boolean) {
    /**
     * Log form; the track is printed through its own toString.
     */
    override fun toString(): String = "PistaDeAudio(pista=$track, reproducible=$playable)"
}
