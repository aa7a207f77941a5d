package com.dorvivik.core.network

import android.content.Context
import arranque.DecisionDelInicio
import arranque.EstadoDelArranque
import arranque.FaseDelArranque
import com.dorvivik.core.network.cache.CatalogCacheDao
import diagnostico.Rastro
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class BackgroundSyncManager @Inject constructor(private val context: Context, private val dao: CatalogCacheDao) {
    enum class InicioDelCatalogo { COMPARADO, CON_LO_GUARDADO, MAL }

    private val unaALaVez = Mutex()

    /**
     * Decides how the catalog starts: compared, with the cached data, or failed. The comparison
     * runs on IO while the decision is re-checked about every 500 ms until it is not ESPERAR.
     */
    suspend fun compararAlIniciarOEntrarConLoGuardado(getCredentials: () -> XtreamCredentials?): InicioDelCatalogo = coroutineScope {
        val hayGuardado = runCatching {
            // Any read error counts as no cached data, so a finished failed comparison then yields
            // MAL.
            dao.getVodCount() > 0 || dao.getSeriesCount() > 0 || dao.getLiveStreamCount() > 0
        }.getOrDefault(false)
        val comparacion = async(Dispatchers.IO) { comparar(getCredentials) }
        var termino: Boolean
        var inicio: ResultadoDelInicio?
        var decision: DecisionDelInicio
        // Se vuelve a decidir cada medio segundo mientras la comparación no termine
        do {
            termino = comparacion.isCompleted
            // await runs only once the job is complete, so it returns without suspending.
            val comparoBien = termino && comparacion.await()
            // A result marked deFondo is ignored, so only a start-time run drives the 20 s wait.
            inicio = laDelInicio?.takeUnless { it.deFondo }
            val esperaMs = inicio?.let { System.currentTimeMillis() - it.empezoMs }
            val ultimoBien = inicio?.ultimoBien
            decision = when {
                termino && comparoBien -> DecisionDelInicio.ENTRAR_COMPARADO
                termino -> if (hayGuardado) DecisionDelInicio.ENTRAR_CON_LO_GUARDADO else DecisionDelInicio.FALLO
                // Con datos guardados, tras 20 s sin respuesta se entra con ellos
                hayGuardado && esperaMs != null ->
                    if (esperaMs >= 20000L && ultimoBien != true) DecisionDelInicio.ENTRAR_CON_LO_GUARDADO
                    else DecisionDelInicio.ESPERAR
                else -> DecisionDelInicio.ESPERAR
            }
            if (decision == DecisionDelInicio.ESPERAR) {
                // Returns early if the job finishes, so the loop re-checks at once. A timeout
                // yields null, not an exception.
                withTimeoutOrNull(500L) { comparacion.join() }
            }
        } while (decision == DecisionDelInicio.ESPERAR)
        when (decision) {
            DecisionDelInicio.ENTRAR_COMPARADO -> InicioDelCatalogo.COMPARADO
            DecisionDelInicio.FALLO -> InicioDelCatalogo.MAL
            else -> {
                val esperadoMs = inicio?.let { System.currentTimeMillis() - it.empezoMs } ?: 0L
                // The foreground job is fully stopped before the background comparison starts.
                if (!termino) comparacion.cancel()
                comparacion.join()
                // The phase check and the flag write happen under one lock, so the flag is never
                // set after HECHA.
                synchronized(EstadoDelArranque.lock) {
                    if (EstadoDelArranque.fase.value != FaseDelArranque.HECHA) {
                        EstadoDelArranque.sigueDeFondo = true
                    }
                }
                android.support.v4.media.session.a_2.t(
                    "Comparaci\u00f3n del inicio: el proveedor no contesta (",
                    " s) \u2192 se entra con lo guardado; sigue de fondo", "BackgroundSync", esperadoMs / 1000
                )
                runCatching {
                    Rastro.anotar(
                        x8.n_2.o0(
                            64,
                            "sync:inicio:con_lo_guardado:" + esperadoMs / 1000 + "s:" + (if (termino) "fallo" else "sin_respuesta")
                        )
                    )
                }
                seguirComparandoDeFondo(getCredentials)
                InicioDelCatalogo.CON_LO_GUARDADO
            }
        }
    }

    private val _cifrasCambian = MutableStateFlow(0L)

    private val cifrasCambian: StateFlow<Long> = _cifrasCambian.asStateFlow()

    fun getCifrasCambian(): StateFlow<Long> = cifrasCambian

    fun getSincronizando(): Boolean = unaALaVez.isLocked

    private val _comparacionPedida = MutableStateFlow(false)

    private val comparacionPedida: StateFlow<Boolean> = _comparacionPedida.asStateFlow()

    fun getComparacionPedida(): StateFlow<Boolean> = comparacionPedida

    fun hayComparacionPedida(): Boolean = runCatching {
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getBoolean("comparacion_forzada", false)
    }.getOrDefault(false)

    fun pedirComparacion(motivo: String) {
        // The in-memory flag is set first, so observers see the request even if saving it fails.
        _comparacionPedida.value = true
        runCatching {
            context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).edit().putBoolean("comparacion_forzada", true).apply()
            Rastro.anotar(x8.n_2.o0(64, "sync:pedida:" + motivo))
        }
        _cifrasCambian.value += 1
    }

    fun hayActualizacionEnCurso(): Boolean = actualizacionEnCurso(System.currentTimeMillis())

    @Volatile private var yaSincronizo = false

    fun getYaSincronizo(): Boolean = yaSincronizo

    private val comparandoVod: StateFlow<Boolean> = MutableStateFlow(false)

    fun getComparandoVod(): StateFlow<Boolean> = comparandoVod

    private val alDiaDeFondo: StateFlow<Boolean> = MutableStateFlow(false)

    fun getAlDiaDeFondo(): StateFlow<Boolean> = alDiaDeFondo

    @Volatile private var laDelInicio: ResultadoDelInicio? = null

    suspend fun primerArranqueTrasActualizar(): Boolean = try {
        val guardada = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("comparacion_instalacion", -1L)
        // -1 means nothing was stored, which gives false. The live stream count is not considered
        // here.
        if (guardada != -1L && guardada != instalacion())
            dao.getVodCount() > 0 || dao.getSeriesCount() > 0 else false
    } catch (t: Throwable) {
        false
    }

}
