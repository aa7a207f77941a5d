package app.player

import androidx.media3.common.Format
import androidx.media3.common.Tracks

/**
 * Función que devuelve el [Format] de la pista con el índice dado dentro de [group].
 *
 * @property group grupo cuyas pistas mapea.
 */
class TrackFormatFunction(
    private val group: Tracks.Group,
) : Function1<Int, Format> {
    /**
     * idx must lie in 0 until group.length; the range is not checked here.
     */
    override fun invoke(idx: Int): Format = group.getTrackFormat(idx)
}
