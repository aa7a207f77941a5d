/*
 * Maps a key event to a handled flag for a scrolling list. The accept-key test runs first and
 * returns early. Every other key is acted on only when x returns 2, and yields false otherwise.
 */
package app.account.ui

import android.view.KeyEvent
import app.ui.common.ScrollByAction

/**
 * Gestiona las teclas de la lista: la tecla de aceptar siempre se consume, dos teclas
 * desplazan la lista y otra ejecuta la acción.
 */
class DeviceKeyHandler(
    val onSelect: () -> Unit,
    val scope: a9.d0_2,
    val listState: q.m1_2,
    val scrollAmount: Float,
) : (n1.b_2) -> Boolean {

    override fun invoke(event: n1.b_2): Boolean {
        val nativeEvent: KeyEvent = event.a
        val isAcceptKey = n1.a_2.a(android.support.v4.media.session.c_2.i(nativeEvent.keyCode), n1.a_2.a)
        val onSelect = this.onSelect
        if (isAcceptKey) {
            // Returns true even when x is not 2; onSelect runs only in the 2 case.
            if (d8.h0_2.x(nativeEvent) == 2) {
                onSelect()
            }
            return true
        }
        if (d8.h0_2.x(nativeEvent) == 2) {
            val key = android.support.v4.media.session.c_2.i(nativeEvent.keyCode)
            val isFirstScrollKey = n1.a_2.a(key, n1.a_2.c)
            val scope = this.scope
            val scrollAmount = this.scrollAmount
            val listState = this.listState
            var handled = true
            if (isFirstScrollKey) {
                // The two scroll branches differ only in the last ScrollByAction argument: 2 here
                // and 3 below.
                a9.h0_2.o(scope, null, ScrollByAction(listState, scrollAmount, null, 2), 3)
            } else if (n1.a_2.a(key, n1.a_2.b)) {
                a9.h0_2.o(scope, null, ScrollByAction(listState, scrollAmount, null, 3), 3)
            } else if (n1.a_2.a(key, n1.a_2.d)) {
                onSelect()
            } else if (!n1.a_2.a(key, n1.a_2.e)) {
                handled = false
            }
            return handled
        }
        return false
    }
}
