package com.dorvivik.core.network

import android.util.Log
import app.classification.Gate
import app.telemetry.Telemetry
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.HiloDeSincronizacion
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext

/**
 * Sincroniza el catálogo en segundo plano, con pausas (throttle) entre llamadas.
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao
) {
    private var credencialesDeEstaSesion: UpstreamCredentials? = null

    /**
     * Sincroniza el catálogo en el hilo de sincronización. Con el catálogo vacío corre
     * directo; si no, de a una a la vez a través de [Gate].
     */
    private suspend fun sincronizarUnaALaVez(
        getCredentials: suspend () -> Triple<String, String, String>?
    ): Boolean = withContext(HiloDeSincronizacion.dispatcher) {
        // Con el catálogo vacío no se espera a la guardia.
        val catalogoVacio = try { dao.getVodCount() == 0 && dao.getSeriesCount() == 0 } catch (_: Throwable) { false }
        // If either count query throws, the catalog is treated as non-empty and the sync waits on
        // Gate.
        if (catalogoVacio) {
            sincronizarEnSuHilo(getCredentials)
        } else {
            // Only one sync of a non-empty catalog runs at a time.
            Gate.runExclusive { sincronizarEnSuHilo(getCredentials) }
        }
    }

    /** Sincroniza categorías, canales en vivo y EPG, con una pausa entre fases. */
    private suspend fun soloLoBarato(getCredentials: suspend () -> Triple<String, String, String>?, startTime: Long) {
        // La sesión primero: si no se puede restaurar, no se sincroniza nada.
        try {
            // Without credentials it returns with no sync and nothing logged.
            val creds = getCredentials() ?: return
            val upstream = UpstreamCredentials(creds.first, creds.second, creds.third)
            // Stored before ensureSession, so this field keeps these credentials even when the
            // session call throws.
            credencialesDeEstaSesion = upstream
            upstreamRepository.ensureSession(upstream)
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Session restore failed: ${e.message}")
            Telemetry.logError("sync.sesion", e.message); return
        }
        // Categorías: fallo (negativo) ≠ vacío (cero).
        Telemetry.startPhase("sync_categorias")
        // A thrown error closes the phase as "fallo" with no count and is rethrown, so the later
        // phases and the census never run.
        val tCat = System.currentTimeMillis(); val catR = try { syncCategories() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tCat, null, "sync_categorias", "fallo"); throw t }
        // A negative result is a failure and is reported with a null count; for example -1 gives
        // "fallo", 0 gives "vacio", 12 gives "ok".
        Telemetry.endPhase(System.currentTimeMillis() - tCat, catR.takeIf { it >= 0 }, "sync_categorias", if (catR < 0) "fallo" else if (catR == 0) "vacio" else "ok")
        var fallos = 0; if (catR < 0) fallos++
        throttle()
        // Canales en vivo.
        Telemetry.startPhase("sync_canales")
        val tCan = System.currentTimeMillis(); val n = try { syncLiveStreams() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tCan, null, "sync_canales", "fallo"); throw t }
        Telemetry.endPhase(System.currentTimeMillis() - tCan, n.takeIf { it >= 0 }, "sync_canales", if (n < 0) "fallo" else if (n == 0) "vacio" else "ok")
        if (n < 0) fallos++
        throttle()
        // EPG.
        Telemetry.startPhase("sync_epg")
        val tEpg = System.currentTimeMillis(); val epg = try { syncEpg() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tEpg, null, "sync_epg", "fallo"); throw t }
        Telemetry.endPhase(System.currentTimeMillis() - tEpg, epg.takeIf { it >= 0 }, "sync_epg", if (epg < 0) "fallo" else if (epg == 0) "vacio" else "ok")
        System.currentTimeMillis()
        // huboFallo is true when categories or live channels returned a negative count.
        censarCatalogo(huboFallo = fallos > 0)
    }
}
