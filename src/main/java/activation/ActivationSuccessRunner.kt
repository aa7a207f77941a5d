package activation

import com.dorvivik.app.CatalogLoader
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
                viewModel.vigilante.retryWithBackoff(CatalogLoader(viewModel, null, 2))
            }
        }
    }

}
