/*
 * Keeps the program guide synchronised in the background and reports its freshness to telemetry.
 * start runs four StartupCoroutine cases, 0 to 3, on a shared IO scope, and isSyncing lets that
 * happen only once. syncCredentials opens an upstream session only when none exists and the loaded
 * config has all three parts. refreshGuideStats reads the download time and channel counts from
 * the catalog cache and logs them as one action of at most 64 characters.
 */
package com.dorvivik.app

import app.devicekey.UpstreamConfigLoader
import app.sync.SyncFlow
import app.telemetry.Telemetry
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class EpgSyncer(epgRepository: EpgRepository, dao: CatalogCacheDao, credentialsProvider: UpstreamConfigLoader, upstreamRepository: UpstreamRepository) {
    val epgRepository = epgRepository
    val catalogDao = dao
    val credentialsProvider = credentialsProvider
    val upstreamRepository = upstreamRepository

    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val isSyncing = AtomicBoolean(false)
    /**
     * Conflated, so refresh requests that arrive before the pipeline reads one merge into a single
     * refresh.
     */
    val refreshChannel = Channel<Unit>(Channel.CONFLATED)
    val syncFlow: SyncFlow =
        SyncFlow(ContentItem(this),
                 CoroutineCallback(this, 0),
                 androidx.room.k1_2(15),
                 GuideRef(this, 0),
                 PageRequest(0),
                 { accion: Any? -> runCatching { Telemetry.logAction((accion as String).take(64)) } },
                 GuideRef(this, 1))

    /**
     * Starts the guide's background work once: the first load, the refreshes asked when the
     * tunnel comes up or the session is ready, and the pipeline that serves them.
     */
    fun start() {
        if (!isSyncing.compareAndSet(false, true)) return
        for (caseId in 0..3) coroutineScope.launch { StartupCoroutine(this@EpgSyncer, caseId).invoke(this) }
    }

    /**
     * Each `?: return`, even inside the constructor arguments, leaves the function without opening
     * a session.
     */
    suspend fun syncCredentials() {
        if (upstreamRepository.currentCredentials != null) return
        val config = credentialsProvider.loadUpstreamConfig() ?: return
        val credentials = UpstreamCredentials(
            config.first ?: return,
            config.second ?: return,
            config.third ?: return,
        )
        upstreamRepository.ensureSession(credentials)
    }

    // Edad de la guía en horas (-1 si nunca se bajó) y cobertura de los canales con guía.
    suspend fun refreshGuideStats(ahoraMs: Long) {
        // The download time is compared in seconds, so the millisecond input is divided by 1000
        // first.
        val ahora = ahoraMs / 1000
        val huecoMin = 3600L
        val huecoUltimoProg = catalogDao.cuandoSeBajoLaGuia() ?: 0L
        // A null or zero download time gives -1, and a clock behind the stored time clamps the age
        // to 0.
        val edadGuiaSeg = if (huecoUltimoProg > 0) (ahora - huecoUltimoProg).coerceAtLeast(0) else -1L
        val conAhora = catalogDao.canalesConProgramaAhora(ahora).toInt()
        val conGuia = catalogDao.canalesConGuia()
        // Integer percentage, for example 45 channels airing now out of 60 with a guide gives 75.
        // It is 0 when no channel has a guide.
        val coberturaPct = if (conGuia > 0) (conAhora * 100) / conGuia.toInt() else 0
        // Whole hours, truncated: 9000 seconds becomes 2.
        val edadGuiaH = if (edadGuiaSeg >= 0) (edadGuiaSeg / huecoMin.toInt()) else -1
        Telemetry.logAction("guia:estado:edad=${edadGuiaH}h:cobertura=$coberturaPct%:$conAhora/$conGuia".take(64))
    }
}
