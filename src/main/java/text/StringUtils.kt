package text

object StringUtils {
    /** [texto] con ceros delante hasta [cifras] caracteres ("5" → "05"). */
    fun componenteConDosCifras(cifras: Int, texto: String): String = texto.padStart(cifras, '0')
}
