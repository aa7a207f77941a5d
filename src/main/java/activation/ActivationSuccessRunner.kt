package activation

import activation.NavKey.Ready as ActivatedState
import activation.ReadyState.readyState as ReadyState
import com.dorvivik.core.network.panel.PanelError
import com.dorvivik.feature.activation.ActivationSuccessViewModel

// Trabajo del ViewModel de éxito de activación, según el modo:
//   0 = provisionar y seguir comprobando si toca.
//   1 = refrescar la puerta del permiso de instalación.
//   2 = pasar un CatalogLoader al vigilante.
class ActivationSuccessRunner(
    private val mode: Int,
    private val viewModel: ActivationSuccessViewModel,
) {
    suspend fun execute() {
        when (mode) {
            // Provisioning finishes before the follow-up check runs, since both run in sequence.
            0 -> {
                viewModel.provisionar()
                viewModel.seguirComprobandoSiToca()
            }
            1 -> {
                val permisoDestino = viewModel.installPermissionGate
                permisoDestino.refresh()
            }
            else -> {
                viewModel.vigilante.retryWithBackoff { viewModel.provisionAndCheck() }
            }
        }
    }

}

/** Provisiona y devuelve true si el estado resultante es:
 *  - [ReadyState] o [ActivatedState];
 *  - un [ActivationErrorState] cuyo error es un [PanelError] de código no encontrado,
 *    ya activado, revocado o expirado.
 *  Cualquier otro estado o error → false.
 */
suspend fun ActivationSuccessViewModel.provisionAndCheck(): Boolean {
    // Runs to completion before the state is read, so the result reflects the state provisionar()
    // leaves behind.
    provisionar()
    return when (val s = state.value) {
        ReadyState, ActivatedState -> true
        is ActivationErrorState -> when (s.error as? PanelError) {
            PanelError.CodeNotFound,
            PanelError.AlreadyActivated,
            PanelError.CodeRevoked,
            PanelError.CodeExpired,
            -> true
            else -> false
        }
        else -> false
    }
}
