package com.dorvivik.core.network.cache

import kotlinx.coroutines.Dispatchers
import wipers.AccountWiper
import accountwipe.WipePlan
import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import app.flow.watchTimeDataStore

/**
 * Borra al cambiar de cuenta todo rastro de la cuenta anterior.
 *
 * Los pasos de borrado siguen el orden de [WipePlan.STEPS]; después corre cada
 * [AccountWiper] inyectado.
 */
@Singleton
class AccountDataCleaner @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val catalogDao: CatalogCacheDao,
    private val watchHistoryDao: WatchHistoryDao,
    private val continueListDao: ContinueListDao,
    private val catalogCacher: BackgroundCatalogCacher,
    private val vpnPool: VpnPoolRepository,
    private val panelConfig: PanelConfigRepository,
    /** Borradores por feature. */
    private val wipers: Set<@JvmSuppressWildcards AccountWiper>
) {
    /** Borra todo lo persistido de la cuenta anterior. Devuelve el resultado del último Log.w. */
    suspend fun clearAllAccountData(): Int = withContext(Dispatchers.IO) {
        Log.w("ETV_ACCOUNT_WIPE", "Borrando datos de la cuenta anterior…")
        // (0) Olvidar el aviso de dispositivo desvinculado de la cuenta anterior.
        DispositivoDesvinculado.olvidar()
        // (1) Parar y esperar el pre-caché. catching: un fallo aquí no aborta el resto del borrado.
        runCatching { catalogCacher.stopAndAwait() }
            .onFailure { Log.e("ETV_ACCOUNT_WIPE", "stopAndAwait falló: ${it.message}") }
        // (2) Los pasos del plan en su orden, cada uno catching; un nombre sin acción
        // se registra y se salta.
        val steps = mapOf<String, suspend () -> Unit>(
            "catalog_cache.db" to { catalogDao.clearCatalog() },
            "watch_history" to { watchHistoryDao.clearAll() },
            "continue_list" to { continueListDao.clearAll() },
            "watch_time_prefs" to { context.watchTimeDataStore.edit { it.clear() } },
            "vpn_pool" to { vpnPool.clear() },
            "vpn_config.conf" to {
                // Only a regular file counts, and a delete that returns false or throws counts as
                // not deleted, so the logged number is 0 or 1.
                val borrados = listOf(File(context.filesDir, "vpn_config.conf"))
                    .filter { it.isFile && runCatching { it.delete() }.getOrDefault(false) }
                Log.w("ETV_ACCOUNT_WIPE", "fichero del túnel: ${borrados.size} borrado(s)")
            },
            // Contadores de salud del panel de la cuenta anterior.
            "panel_health" to { panelConfig.clearHealthCounters() },
        )
        // Steps run in the plan's order, not the map's. Map entries the plan never names never
        // run, and a name listed twice runs twice.
        WipePlan.STEPS.forEach { nombre ->
            val paso = steps[nombre]
            // A plan name with no action is logged and skipped, so the remaining steps still run.
            if (paso == null) {
                Log.e("ETV_ACCOUNT_WIPE", "el plan tiene un paso sin acción: $nombre")
                return@forEach
            }
            // Each step is caught on its own, so one failing store doesn't leave the later ones
            // holding the previous account's data.
            runCatching { paso() }
                .onFailure { Log.e("ETV_ACCOUNT_WIPE", "borrar $nombre falló: ${it.message}") }
        }
        // (3) Cada feature con su borrador.
        wipers.forEach { wiper ->
            runCatching { wiper.wipe() }
                .onFailure { Log.e("ETV_ACCOUNT_WIPE", "wiper ${wiper.nombre} falló: ${it.message}") }
        }
        // This Log.w result is the function's return value. The step count is the plan's size,
        // including skipped steps.
        Log.w("ETV_ACCOUNT_WIPE", "Datos de la cuenta anterior borrados (${WipePlan.STEPS.size} pasos + ${wipers.size} wipers)")
    }
}
