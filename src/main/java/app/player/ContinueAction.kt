package app.player

/** Acción «seguir» sobre una vista. */
data class ContinueAction(
    val view: ViewState,
) {
    /**
     * Log form; the view is printed through its own toString.
     */
    override fun toString(): String = "Sigue(vista=$view)"
}
