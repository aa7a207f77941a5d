package app.settings2

/**
 * Pista (idioma + etiqueta, y si es forzada).
 */
data class SubtitleTrack(val language: String?, val label: String?, val forced: Boolean = false) {
    /** Pista sin idioma (solo etiqueta). */
    constructor(label: String) : this(language = null, label = label)

    /**
     * Prints all three fields, forced included, with Spanish labels.
     */
    override fun toString(): String = "Pista(idioma=$language, etiqueta=$label, forzada=$forced)"
}
