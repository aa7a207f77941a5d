/*
 * Runs the action that kind selects on the receiver. Most kinds call one UpdateViewModel method
 * and return its result. Kind 10 works on an Android View, and kinds 11 and 12 work on a w_2.
 */
package app.update

import a3.c_2
import android.os.Build
import android.view.View
import androidx.core.app.y_2
import com.dorvivik.feature.update.UpdateViewModel
import kotlin.jvm.internal.j_2
import w1.w_2
import y1.b_2

/** Referencia a una acción: [kind] elige qué se hace con el receptor. */
class UpdateActionFunction(arity: Int, target: Any?, type: Class<*>, name: String, desc: String, mask: Int, val kind: Int) : j_2(arity, mask, type, target, name, desc), Function0<Any?> {
    /**
     * Several kinds share an action: 0 and 2, 3 and 6, 4 and 5. Any kind outside 0 to 12 opens the
     * card, and a receiver of the wrong type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (receiver as UpdateViewModel).cerrarError()
        1 -> (receiver as UpdateViewModel).abrirAjustesDelPermiso()
        2 -> (receiver as UpdateViewModel).cerrarError()
        3 -> (receiver as UpdateViewModel).seguirUsando()
        4 -> (receiver as UpdateViewModel).cancelarDescarga()
        5 -> (receiver as UpdateViewModel).cancelarDescarga()
        6 -> (receiver as UpdateViewModel).seguirUsando()
        7 -> (receiver as UpdateViewModel).reintentar()
        8 -> (receiver as UpdateViewModel).actualizarAhora()
        9 -> (receiver as UpdateViewModel).masTarde()
        10 -> {
            val view = receiver as View
            // On API 30 and up, c_2.e runs first. On API 29 and up, a non-null y_2.a result is
            // wrapped with the view in b_2. Below 29 the kind yields null.
            if (Build.VERSION.SDK_INT >= 30) {
                c_2.e(view)
            }
            if (Build.VERSION.SDK_INT >= 29) {
                y_2.a(view)?.let { b_2(it, view) }
            } else {
                null
            }
        }
        11 -> {
            val focusable = receiver as w_2
            when {
                focusable.isFocused() || focusable.hasFocus() -> focusable.clearFocus()
                focusable.hasFocus() -> {
                    focusable.findFocus()?.clearFocus()
                    focusable.clearFocus()
                }
            }
            // Unit is returned even when nothing had focus and no branch ran.
            Unit
        }
        12 -> (receiver as w_2).A()
        else -> (receiver as UpdateViewModel).abrirTarjeta()
    }
}
