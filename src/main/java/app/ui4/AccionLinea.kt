package app.ui4

/**
 * One action entry: the label texto, its ButtonStyle and the click handler.
 */
data class AccionLinea(
    val texto: String,
    val estilo: ButtonStyle,
    val onClick: () -> Unit,
)
