/*
 * Runs startup work for the home screen, chosen by kind. Kind 0 stores pending version notes, and
 * kind 1 records the current version as seen. Any other kind runs background classification for
 * "inicio", then launches three child coroutines: service watching, home completion and menu
 * device loading. The launches run concurrently within the caller's scope.
 */
package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import app.boot.FirstBootGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeStartupLambda(
    private val viewModel: HomeViewModel,
    private val kind: Int
) {
    suspend fun CoroutineScope.invoke() {
        when (kind) {
            0 -> {
                // getOrNull turns a failed lookup into null instead of propagating the exception.
                viewModel._novedadesPendientes.value =
                    runCatching { viewModel.novedadesDeVersion.pendientes() }.getOrNull()
            }

            1 -> {
                runCatching {
                    val novedades = viewModel.novedadesDeVersion
                    val version = novedades.actual()
                    // With no current version, nothing is stored; errors inside are swallowed by
                    // runCatching.
                    if (version != null) {
                        novedades.prefs.edit().putLong("vista_version_code", version.versionCode).apply()
                    }
                }
            }

            else -> {
                val ahora = System.currentTimeMillis()
                // Tiempo que queda hasta la marca guardada, nunca negativo
                val restante = ((FirstBootGate.firstBootUntil.value ?: 0L) - ahora).coerceAtLeast(0L)
                // While the first-boot deadline is still ahead, classification runs in its own
                // child so the launches below start at once. Otherwise it runs inline, and they
                // start only after it returns. Example: a deadline 5000 ms away gives restante
                // 5000, so it is launched.
                if (restante > 0L) {
                    launch { viewModel.clasificacion.clasificarDetras("inicio") }
                } else {
                    viewModel.clasificacion.clasificarDetras("inicio")
                }
                launch { viewModel.vigilarElServicio() }
                launch { viewModel.completarDelInicio() }
                launch { viewModel.cargarDispositivosDelMenu() }
            }
        }
    }
}
