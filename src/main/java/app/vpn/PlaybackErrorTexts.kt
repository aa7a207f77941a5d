package app.vpn

/**
 * Textos del panel de error a pantalla completa (motivo/título/detalle/acción).
 */
internal data class PlaybackErrorTexts(
    val motivo: String,
    val title: String,
    val detail: String?,
    val retryHint: String?
) {
    companion object {
        /**
         * Keeps motivo, title and retryHint, replacing only the detail.
         */
        fun withDetail(texts: PlaybackErrorTexts, detail: String): PlaybackErrorTexts =
            texts.copy(detail = detail)

    }
}
