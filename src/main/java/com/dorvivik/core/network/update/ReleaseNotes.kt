package com.dorvivik.core.network.update

/**
 * Convierte el texto de las notas de versión en líneas listas para pintarse.
 * Un texto null o en blanco da la lista vacía.
 *
 * Marcas al inicio de línea:
 *   ! línea CRITICAL
 *   * línea IMPORTANT
 *   - · • línea NORMAL, sin signo en el texto
 *   cualquier otra cosa, NORMAL tal cual
 */
object ReleaseNotes {

    /** Quita el primer carácter (la marca) y los espacios de los extremos. */
    private fun sinMarca(linea: String): String = linea.drop(1).trim()

    fun parse(raw: String?): List<NoteLine> {
        // Null, empty or whitespace-only input returns early, before any newline handling.
        if (raw.isNullOrBlank()) return emptyList()
        // Admite saltos reales y también "\n" escrito como texto.
        val normalizado = raw.replace("\\n", "\n")
        return normalizado.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { linea ->
                when {
                    // Lines are trimmed first, so a mark after leading spaces still counts: "  !
                    // Fix" becomes CRITICAL "Fix". A lone "!" gives CRITICAL with empty text.
                    linea.startsWith(MARCA_CRITICO) ->
                        NoteLine(sinMarca(linea), NoteImportance.CRITICAL)
                    linea.startsWith(MARCA_IMPORTANTE) ->
                        NoteLine(sinMarca(linea), NoteImportance.IMPORTANT)
                    // Bullet signs are only stripped; importance stays NORMAL.
                    linea.startsWith('-') || linea.startsWith('·') || linea.startsWith('•') ->
                        NoteLine(sinMarca(linea), NoteImportance.NORMAL)
                    else ->
                        NoteLine(linea, NoteImportance.NORMAL)
                }
            }
    }

    private const val MARCA_CRITICO = '!'
    private const val MARCA_IMPORTANTE = '*'
}
