package app.update

import com.dorvivik.feature.update.ErrorReason

/** Los textos de los avisos de la actualización. */
object UpdateErrorMessages {
    /** La versión como la nombran los avisos; null si no se conoce. */
    fun versionLabel(versionName: String?): String? = versionName?.let { "Versión $it" }

    /** El texto del diálogo de la voluntaria para la versión [versionTag]. */
    fun describe(versionTag: String): String =
        "Hay una versión nueva ($versionTag). Se descarga mientras sigues usando la app."

    /** El título y el texto del fallo [reason] ([faltanMb]: el espacio que falta, en MB). */
    fun error(reason: ErrorReason, faltanMb: Long?): ErrorInfo = when (reason) {
        ErrorReason.NETWORK -> ErrorInfo("Sin conexión", "No se ha podido descargar la actualización. Comprueba la conexión.")
        ErrorReason.CHECKSUM_MISMATCH -> ErrorInfo("Descarga dañada", "La actualización descargada no es correcta. Vuelve a intentarlo.")
        ErrorReason.INSUFFICIENT_STORAGE -> ErrorInfo(
            "Sin espacio",
            "No hay espacio para la actualización" + (faltanMb?.let { ": faltan $it MB." } ?: "."),
        )
        ErrorReason.PERMISSION_DENIED -> ErrorInfo("Sin permiso", "La app no tiene permiso para instalar actualizaciones.")
        ErrorReason.CANCELLED -> ErrorInfo("Cancelada", "La descarga se ha cancelado.")
        ErrorReason.REJECTED_APK -> ErrorInfo("No instalada", "El sistema no ha aceptado la actualización.")
        ErrorReason.UNKNOWN -> ErrorInfo("Error", "No se ha podido actualizar. Vuelve a intentarlo.")
    }
}

/** Los fallos cuyo texto ya dice por sí solo qué hacer: no se añade que sin la versión la app no funciona. */
internal val ACTION_IS_MANDATORY = setOf(ErrorReason.INSUFFICIENT_STORAGE, ErrorReason.PERMISSION_DENIED)
