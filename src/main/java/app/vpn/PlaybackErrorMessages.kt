/*
 * Turns a playback failure into the four texts of the full-screen error panel: a reason label, a
 * title, a detail line and an optional retry label. The fixed catalogue-removal texts and the two
 * builders vary only the title by content kind. The extension on ErrorKind chooses the wording by
 * error kind and, for some kinds, by content kind. A null retryHint leaves the panel without a
 * retry label.
 */
package app.vpn

/** Textos para un título retirado del catálogo. */
internal val GENERIC_ERROR = PlaybackErrorTexts(
    motivo = "RETIRADO DEL CATÁLOGO",
    title = "Ya no está disponible",
    detail = "Este título ya no forma parte del catálogo y dejará de aparecer en la lista.",
    retryHint = null
)

/** Textos para contenido que no arranca. */
internal fun notStartingTexts(w: ContentKind): PlaybackErrorTexts {
    // This when is used as a value and has no else, so it compiles only while these three branches
    // cover every ContentKind value. A new kind must get a title here and in cannotPlayNowTexts.
    val title = when (w) {
        ContentKind.CHANNEL -> "Este canal no arranca"
        ContentKind.MOVIE -> "Esta película no arranca"
        ContentKind.EPISODE -> "Este episodio no arranca"
    }
    return PlaybackErrorTexts(
        motivo = "NO ARRANCA",
        title = title,
        detail = "No llega la imagen. Se vuelve a intentar solo.",
        retryHint = "Reintentar"
    )
}

/** Textos para contenido del que no se consigue imagen tras varios intentos. */
internal fun cannotPlayNowTexts(w: ContentKind): PlaybackErrorTexts {
    val title = when (w) {
        ContentKind.CHANNEL -> "Este canal no se puede ver ahora"
        ContentKind.MOVIE -> "Esta película no se puede ver ahora"
        ContentKind.EPISODE -> "Este episodio no se puede ver ahora"
    }
    return PlaybackErrorTexts(
        motivo = "NO SE PUEDE VER AHORA",
        title = title,
        detail = "No se ha conseguido imagen tras varios intentos. Prueba más tarde o elige otro título.",
        retryHint = "Reintentar"
    )
}

/** Textos del panel de error según el tipo de error y el tipo de contenido. */
internal fun ErrorKind.textsFor(w: ContentKind): PlaybackErrorTexts {
    // The when has no else, so each new ErrorKind needs its own branch. UNAUTHORIZED,
    // DEVICE_UNSUPPORTED and CONTENT_DAMAGED return a null retryHint. Every other branch returns
    // "Reintentar".
    return when (this) {
        ErrorKind.UNAUTHORIZED -> {
            // The display name is lowercased because it sits mid-sentence after "Acceso denegado
            // a". NOT_FOUND and NOT_READY put it unchanged at the start of the title.
            val quien = w.displayName().lowercase()
            PlaybackErrorTexts("SIN ACCESO", "Acceso denegado a $quien", "El servidor ha denegado el acceso a este contenido.", null)
        }
        ErrorKind.NETWORK ->
            PlaybackErrorTexts("SIN SEÑAL", "Se ha perdido la señal", "Pulsa Reintentar.", "Reintentar")

        ErrorKind.DEVICE_UNSUPPORTED ->
            PlaybackErrorTexts("FORMATO NO COMPATIBLE", "Este dispositivo no puede reproducir este contenido", "El formato del vídeo no es compatible con este dispositivo.", null)

        ErrorKind.CONTENT_DAMAGED ->
            PlaybackErrorTexts("NO SE PUEDE LEER", "Este vídeo no se puede leer", "El archivo recibido no se ha podido leer.", null)

        ErrorKind.SERVICE_ERROR ->
            PlaybackErrorTexts("ERROR DEL SERVIDOR", "El servidor ha devuelto un error", "Pulsa Reintentar dentro de unos minutos.", "Reintentar")

        ErrorKind.STREAM_CUT ->
            PlaybackErrorTexts("EMISIÓN INTERRUMPIDA", "La emisión se ha interrumpido", "La emisión empieza a llegar y se corta. Pulsa Reintentar dentro de unos minutos.", "Reintentar")

        // Only CHANNEL gets channel wording. MOVIE, EPISODE and any other kind fall to the else
        // branch, which suggests choosing another title.
        ErrorKind.NOT_FOUND -> when (w) {
            ContentKind.CHANNEL -> PlaybackErrorTexts("CANAL NO DISPONIBLE", "Este canal no está disponible", "Pulsa Reintentar o elige otro canal.", "Reintentar")

            else -> {
                val quienDesconocido = w.displayName()
                PlaybackErrorTexts("NO DISPONIBLE", "$quienDesconocido no está disponible", "Pulsa Reintentar o elige otro título.", "Reintentar")
            }
        }

        // Unlike NOT_FOUND, this branch does not split by content kind. Every kind gets the same
        // texts with only the name changed.
        ErrorKind.NOT_READY -> {
            val quienTemporal = w.displayName()
            PlaybackErrorTexts("NO DISPONIBLE AHORA", "$quienTemporal no está disponible en este momento", "Inténtalo más tarde.", "Reintentar")
        }

        ErrorKind.OTHER ->
            PlaybackErrorTexts("ERROR DE REPRODUCCIÓN", "No se ha podido reproducir", "Pulsa Reintentar.", "Reintentar")
    }
}
