/*
 * Each call builds a new value, chosen by ev: either an int state or a TextWrapper of
 * presetCalidad.
 */
package app.settings

import androidx.compose.runtime.mutableIntStateOf

class LazyEnumLookup(
    private val presetCalidad: String,
    private val ev: Int,
) : () -> Any {
    override fun invoke(): Any = when (ev) {
        // The int state holds the position of the EstadoDescargaStore entry whose name equals
        // presetCalidad. The names are compared case-sensitively, and a name with no match falls
        // back to 0.
        0 -> mutableIntStateOf(EstadoDescargaStore.entries.indexOfFirst { it.name == presetCalidad }.let { if (it >= 0) it else 0 })
        else -> TextWrapper(value = presetCalidad)
    }
}
