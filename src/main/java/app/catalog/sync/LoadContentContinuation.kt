/*
 * Runs one unit of background work chosen by an integer code. Codes 0 to 5 fetch one catalog list
 * from the upstream repository while holding a shared semaphore, then record a finished loading
 * step. Any other code removes a continue-watching item from several stores and reloads that row.
 * Each public constructor fills only the fields its own branch force-unwraps.
 */
package app.catalog.sync

import app.home.state.SeguirViendoItem
import app.telemetry.Telemetry
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.atomic.AtomicInteger

// Variantes 0..5: un paso de la carga inicial; cualquier otra: quitar un elemento no disponible de "seguir viendo".
class LoadContentContinuation private constructor(
    private val semaforoCarga: Semaphore?,
    private val carga: AtomicInteger?,
    private val continuacionWr: Int,
    private val progreso: InitialLoadViewModel?,
    private val vmInicio: HomeViewModel?,
    private val item: SeguirViendoItem?
) {

    /**
     * Fixes the code at 6, so invokeSuspend always takes the removal branch.
     */
    constructor(vmInicio: HomeViewModel, item: SeguirViendoItem) :
        this(null, null, 6, null, vmInicio, item)

    /**
     * continuacionWr must be in 0..5, because the removal branch force-unwraps vmInicio, which
     * this constructor leaves null.
     */
    constructor(
        semaforoCarga: Semaphore,
        progreso: InitialLoadViewModel,
        carga: AtomicInteger,
        continuacionWr: Int
    ) : this(semaforoCarga, carga, continuacionWr, progreso, null, null)

    suspend fun invokeSuspend(): Any {
            when (continuacionWr) {
                // Descarga una lista del servidor con el semáforo tomado y devuelve el resultado o el fallo.
                in 0..5 -> {
                    val vm = progreso!!
                    val s = semaforoCarga!!
                    // The permit is taken before the try block, so the finally block releases it
                    // only after it is held.
                    s.acquire()
                    val resultado = try {
                        val endpoint = vm.upstreamRepository
                        Result.success(
                            when (continuacionWr) {
                                0 -> endpoint.getLiveStreams(null)
                                1 -> endpoint.getLiveCategories()
                                2 -> endpoint.getSeriesCategories()
                                3 -> endpoint.getSeries(null)
                                4 -> endpoint.getVodStreams(null)
                                else -> endpoint.getVodCategories()
                            }
                        )
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine stops instead of reporting it
                        // as a failed fetch.
                        throw e
                    } catch (t: Throwable) {
                        // Other errors become a failed Result, so the caller gets a value and the
                        // loading step is still counted.
                        Result.failure(t)
                    } finally {
                        s.release()
                    }
                    // Cuenta el paso terminado de la carga inicial.
                    avanzarCarga(carga!!, vm)
                    return resultado
                }

                else -> {
                    val vm = vmInicio!!
                    val menu = item!!
                    // The steps run in order, and the first one that throws skips the rest, but
                    // the row is reloaded anyway.
                    try {
                        vm.watchHistoryDao.borrarProgresoDe(menu.id, menu.type)
                        vm.continueListDao.deleteByContent(menu.id.toString(), menu.type)
                        vm.memoriaDeCopias.quitarRetirado(menu.type, menu.id)
                        Telemetry.log("inicio:quitar-no-disponible:${menu.type}")
                    } catch (t: Throwable) {
                        // un fallo aquí no impide recargar la fila
                    }
                    // Recargamos la fila de seguir viendo.
                    vm.cargarSeguirViendo()
                }
            }
        // Only the removal branch reaches this line; the loading branch has already returned its
        // Result.
        return Unit
    }
}
