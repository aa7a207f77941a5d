package app.ui4

/**
 * Teclado en pantalla: distribución de las teclas y efecto de cada una sobre el texto.
 */
internal object KeyboardLayout2 {

    /**
     * Filas del teclado: números, tres filas de letras (la última termina en borrar) y una fila
     * con espacio y limpiar.
     */
    val filas: List<List<KeyboardKey>> = run {
        fun fila(texto: String): List<KeyboardKey> = texto.map { KeyboardKey.Character(it) }
        listOf(
            fila("1234567890"),
            fila("QWERTYUIOP"),
            fila("ASDFGHJKLÑ"),
            fila("ZXCVBNM") + KeyboardKey.Back,
            listOf(KeyboardKey.Space, KeyboardKey.Clear),
        )
    }

    /**
     * 40 keys: 10+10+10+8+2. indiceDe counts in this same order, so row 3, column 7 gives 37, the
     * delete key.
     */
    val totalTeclas: Int = filas.sumOf { it.size }

    /**
     * Aplica [tecla] sobre [texto] sin pasar de [maxLongitud] caracteres. El espacio no se añade
     * al principio ni detrás de otro espacio.
     */
    fun aplicarTecla(texto: String, tecla: KeyboardKey, maxLongitud: Int): String = when (tecla) {
        is KeyboardKey.Character -> (texto + tecla.value).take(maxLongitud)
        // Deleting from empty text returns empty text.
        KeyboardKey.Back -> texto.dropLast(1)
        // At maxLongitud the appended space is cut off by take, leaving the text unchanged.
        KeyboardKey.Space ->
            if (texto.isEmpty() || texto.endsWith(" ")) texto else (texto + " ").take(maxLongitud)
        KeyboardKey.Clear -> ""
    }

    /** Índice plano de la tecla en [columna] de la fila [fila]. */
    fun indiceDe(fila: Int, columna: Int): Int = filas.take(fila).sumOf { it.size } + columna
}
