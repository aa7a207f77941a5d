package diagnostico

import androidx.media3.common.PlaybackException

/** Texts of a playback failure for the reports. */
object FailureText {
    /** The failure's label: its family, then Media3's error code name or else the exception; 64 characters at most. */
    fun etiquetaDelFallo(familia: String, excepcion: String?, codigoMedia3: Int?): String {
        val detalle = codigoMedia3?.let(PlaybackException::getErrorCodeName) ?: excepcion
        return (if (detalle.isNullOrBlank()) familia else "$familia:$detalle").take(64)
    }
}
