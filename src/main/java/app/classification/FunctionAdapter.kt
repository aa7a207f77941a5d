package app.classification

/**
 * Adapta [delegate] según [kind]: 0 lo llama con un Int y devuelve su Boolean;
 * 1 le pasa el Boolean del estado recibido; cualquier otro le pasa true.
 */
internal class FunctionAdapter(
    private val kind: Int,
    private val delegate: (Any?) -> Any?,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (kind) {
        // A non-Int value or a non-Boolean result throws ClassCastException.
        0 -> delegate(value as Int) as Boolean
        1 -> {
            delegate((value as androidx.compose.ui.focus.FocusState).isFocused)
            Unit
        }
        else -> {
            delegate(true)
            Unit
        }
    }
}
