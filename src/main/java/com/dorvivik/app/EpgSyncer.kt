package com.dorvivik.app

import app.devicekey.UpstreamConfigLoader
import app.flow.SwitchFunction
import app.sync.SyncFlow
import app.telemetry.Telemetry
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import java.util.concurrent.atomic.AtomicBoolean

/** The name that its startup tasks use for it. */
typealias AppStartupCoordinator = EpgSyncer

class EpgSyncer(epgRepository: EpgRepository, dao: CatalogCacheDao, credentialsProvider: UpstreamConfigLoader, upstreamRepository: UpstreamRepository) {
    val epgRepository = epgRepository
    val catalogDao = dao
    val credentialsProvider = credentialsProvider
    val upstreamRepository = upstreamRepository

    val coroutineScope = a9.e0_2.a(a9.h0_2.c() + h9.d_2.e)
    val isSyncing = AtomicBoolean(false)
    val refreshChannel = aa.d_2.a(-1, 6, null)
    val syncFlow: SyncFlow =
        SyncFlow(ContentItem(this),
                 CoroutineCallback(this, 0),
                 androidx.room.k1_2(15),
                 GuideRef(this, 0),
                 PageRequest(0),
                 SwitchFunction(11),
                 GuideRef(this, 1))

    suspend fun syncCredentials() {
        // Current credentials win. The stored config is read only when none exist, and a null
        // config leaves the session untouched.
        if (upstreamRepository.getCurrentCredentials() != null) return
        val config = credentialsProvider.loadUpstreamConfig() ?: return
        val credentials = UpstreamCredentials(
            config.first,
            config.second,
            config.third,
        )
        upstreamRepository.ensureSession(credentials)
    }

    // Edad de la guía en horas (-1 si nunca se bajó) y cobertura de los canales con guía.
    suspend fun refreshGuideStats(ahoraMs: Long) {
        // Converted to seconds to match the download stamp it is subtracted from.
        val ahora = ahoraMs / 1000
        val huecoMin = 3600L
        val huecoUltimoProg = catalogDao.cuandoSeBajoLaGuia()
        // A stamp in the future clamps the age to 0. A stamp of 0 or below means never downloaded
        // and gives -1.
        val edadGuiaSeg = if (huecoUltimoProg > 0) (ahora - huecoUltimoProg).coerceAtLeast(0) else -1L
        val conAhora = catalogDao.canalesConProgramaAhora(ahora).toInt()
        val conGuia = catalogDao.canalesConGuia()
        // Truncating integer percentage, so 7 of 9 channels gives 77. With no guide channels the
        // result is 0, which avoids dividing by zero.
        val coberturaPct = if (conGuia > 0) (conAhora * 100) / conGuia.toInt() else 0
        // Whole hours, truncated, so 7199 seconds reports as 1h.
        val edadGuiaH = if (edadGuiaSeg >= 0) (edadGuiaSeg / huecoMin.toInt()) else -1
        Telemetry.action(x8.n_2.o0(64, "guia:estado:edad=${edadGuiaH}h:cobertura=$coberturaPct%:$conAhora/$conGuia"))
    }
}
