/*
 * Serves as a FocusProperties lambda: each call checks the four Borders flags and, for every true
 * one, passes FocusRequester.c to that flag's setter, while false flags leave their setter
 * untouched.
 */
package activation

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import app.layout.Borders

// Pone FocusRequester.c en cada dirección marcada en los bordes; los modos
// solo cambian el orden en que se aplican.
class FocusPropertiesSetter(
    private val borders: Borders,
    private val mode: Int,
) : (FocusProperties) -> Unit {
    /**
     * The flags are read on each invocation, not when the setter is built.
     */
    override fun invoke(foco: FocusProperties) {
        when (mode) {
            // Mode 0 handles fijaAbajo before fijaIzquierda, and every other mode swaps those two.
            0 -> {
                if (borders.fijaArriba) foco.a(FocusRequester.c)
                if (borders.fijaAbajo) foco.c(FocusRequester.c)
                if (borders.fijaIzquierda) foco.d(FocusRequester.c)
                if (borders.fijaDerecha) foco.e(FocusRequester.c)
            }
            1 -> {
                if (borders.fijaArriba) foco.a(FocusRequester.c)
                if (borders.fijaIzquierda) foco.d(FocusRequester.c)
                if (borders.fijaAbajo) foco.c(FocusRequester.c)
                if (borders.fijaDerecha) foco.e(FocusRequester.c)
            }
            else -> {
                // Any mode except 0 runs this sequence, so mode 5 behaves exactly like mode 1.
                if (borders.fijaArriba) foco.a(FocusRequester.c)
                if (borders.fijaIzquierda) foco.d(FocusRequester.c)
                if (borders.fijaAbajo) foco.c(FocusRequester.c)
                if (borders.fijaDerecha) foco.e(FocusRequester.c)
            }
        }
    }

}
