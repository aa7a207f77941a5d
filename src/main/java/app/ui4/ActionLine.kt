package app.ui4

/**
 * One action entry: the label text, its ButtonStyle and the click handler.
 */
data class ActionLine(
    val text: String,
    val style: ButtonStyle,
    val onClick: () -> Unit,
)
