package app.player

import app.settings2.SubtitleTrack

/** Opción de la lista que corresponde a una pista concreta. */
data class TrackItem(
    val pista: SubtitleTrack,
) : DeviceItem {
    /**
     * Prints as "Pista(pista=...)" rather than the default "TrackItem(...)".
     */
    override fun toString(): String = "Pista(pista=$pista)"
}
