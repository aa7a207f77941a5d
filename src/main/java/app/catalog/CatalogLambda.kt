package app.catalog

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/**
 * Lambda genérico del catálogo.
 * mode 0: si stateA es false, guarda en stateB el valor de b() del argumento.
 * mode 1: contenido de LazyVerticalGrid con los ids de stateA.
 * otro: resultado del DisposableEffect.
 */
internal class CatalogLambda(
    private val stateA: MutableState<Any?>,
    private val stateB: MutableState<Any?>,
    private val mode: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any = when (mode) {
        0 -> {
            // stateA must hold a Boolean in this mode. stateB is written only while it is false,
            // so a true stateA freezes stateB at its last value.
            if (!(stateA.value as Boolean)) {
                val buscando = (p1 as f2.f0).b()
                stateB.value = buscando
            }
            // Unit is returned so the result fits the (Any?) -> Any signature.
            Unit
        }
        1 -> {
            // In this mode the same stateA must hold a TaskState. The mode decides what the shared
            // states contain.
            val ids = (stateA.value as TaskState).ids

            (p1 as y.g).c.a(
                ids.size,
                y.e_2(
                    c0.n_2(a9.u_2(8), ids, 8),
                    y.f_2.e,
                    ListItemLambda(3, ids),
                    s0.c_2(1229287273, CardItemContent(ids, stateA, stateB), true)
                )
            )
            Unit
        }
        else -> c0.r_2(p1 as DisposableEffectScope, stateA, stateB)
    }
}
