/*
 * Runs one home-screen action, chosen by kind, when invoked as a suspending extension on a
 * coroutine scope. Kinds 0 to 2 call renewal operations and discard any failure through
 * runCatching. Any other kind picks an error screen from the first settings emission, then
 * restarts through ScreenRecovery with retries that resynchronize the view model.
 */
package app.home.state

import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class HomeActionLambda(
    private val viewModel: HomeViewModel,
    private val kind: Int
) {
    suspend fun CoroutineScope.invoke() {
        when (kind) {
            0 -> {
                runCatching { viewModel.renovacion.confirmarBaja() }
            }

            1 -> {
                runCatching { viewModel.renovacion.visto30() }
            }

            2 -> {
                runCatching { viewModel.renovacion.pedirRenovacion() }
            }

            else -> {
                // first() suspends until combineSettings emits; a null settings object or title
                // becomes "", which yields the could-not-load screen.
                val esVaciado =
                    (viewModel.userSettingsRepository.combineSettings().first()?.title ?: "") == "Tu línea no tiene contenido asignado"
                val pantalla = if (esVaciado) PantallaDeError.SERVICIO_SIN_CONTENIDO
                else PantallaDeError.SERVICIO_NO_SE_HA_PODIDO_CARGAR
                app.retry.ScreenRecovery(pantalla.getId()).reiniciarConReintentos {
                    viewModel.resincronizar()
                }
            }
        }
    }
}
