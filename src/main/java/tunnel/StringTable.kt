package tunnel

/**
 * Los textos que el código guarda cifrados (hosts propios). Aquí no se descifran: no hay ninguno, y
 * quien pregunta se queda sin el texto.
 */
object StringTable {
    fun lookup(@Suppress("UNUSED_PARAMETER") cifrado: String): String? = null
}
