package account.status

import androidx.compose.runtime.MutableState

/**
 * Abre o cierra el diálogo «¿Salir de …?» de las pantallas de estado de la cuenta: las variantes 3
 * y 5 son el botón Atrás (lo abren); las demás, su «Cancelar» (lo cierran).
 */
class ExitDialogToggle(private val visible: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        visible.value = kind == 3 || kind == 5
    }
}
