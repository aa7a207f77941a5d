package text

/** Nombres seguros para las etiquetas de telemetría. */
object TextUtils {
    /**
     * Deja en [tag] solo letras, dígitos, `_` y `-`; lo demás pasa a `_`. Sin etiqueta queda
     * "desconocido".
     */
    fun sanitizeErrorTag(tag: String?): String =
        tag?.takeIf { it.isNotBlank() }?.replace(Regex("[^A-Za-z0-9_-]"), "_") ?: "desconocido"
}
