package com.dorvivik.core.network

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.classification.CompletionState
import app.classification.Copy
import app.classification.SyncManager
import app.classification.TitleMatcher
import com.dorvivik.core.network.cache.CatalogCacheDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield
import app.settings2.SaveRangeSettings
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry

/**
 * Motor de sincronización en fondo del catálogo (películas y series).
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val dao: CatalogCacheDao,
    private val userSettings: UserSettings,
    @ApplicationContext private val context: Context
) {

    /** Espera corta entre páginas. */
    private suspend fun throttle() {
        // yield gives other coroutines a turn first. Both yield and delay throw if the coroutine
        // is cancelled.
        yield()
        delay(100)
        cederACine()
    }

    /**
     * Cuenta cuántos de los [candidatos] no están todavía en el catálogo
     * guardado. Los que no tienen título normalizado se comparan por id con
     * [guardados].
     */
    private suspend fun titulosNuevos(
        candidatos: List<Copy>,
        guardados: Set<Int>,
        esSerie: Boolean
    ): Int {
        // An empty list returns 0 before any query.
        if (candidatos.isEmpty()) return 0
        asegurarClaves(esSerie)
        // Se consulta SOLO por los títulos de los candidatos, no por toda la
        // categoría.

        // 1) Normalizar los títulos de los candidatos, sin vacíos ni repetidos.
        val titulos = candidatos.map { cp ->
            TitleMatcher.normalize(cp.title)
        }.filter { it.isNotBlank() }
            .distinct()
            .chunked(900) // lotes de 900 títulos por consulta

        // 2) Consultar los títulos guardados lote a lote
        val guardadosDb = titulos.flatMap { lote ->
            if (esSerie) dao.titulosSeriesDe(lote) else dao.titulosVodDe(lote)
        }
        
        // 3) Construir el índice en memoria con los (claveTitulo, anio) guardados
        val claves = guardadosDb.mapTo(HashSet()) { (it.claveTitulo to it.anio) }

        var nuevos = 0
        val nuevasClaves = hashSetOf<Pair<String, Int?>>()
        
        // Copies with the same copyId are seen once. Different copyIds with the same (key, year)
        // collapse in nuevasClaves.
        for (c in candidatos.distinctBy { it.copyId }) {
            val clave = TitleMatcher.normalize(c.title)
            // The year falls back to one parsed from the title. A null year is part of the key, so
            // (title, null) does not match (title, 2010).
            val anio = c.year ?: TitleMatcher.parseYear(c.title)
            val par = clave to anio
            
            // 4) Sin título normalizado → cuenta si su id no está guardado.
            if (clave.isBlank()) {
                if (c.copyId !in guardados) nuevos++
            } else if (par !in claves) {
                // 5) (clave, año) no guardado → cuenta UNA vez aunque haya
                //    varias copias.
                nuevasClaves += par
            }
        }
        // Each uncounted blank-title copy adds one, and each unsaved (key, year) pair adds one.
        // For example, two copies sharing an unsaved pair plus one blank-title copy with an id not
        // in guardados give 1 + 1 = 2.
        return nuevos + nuevasClaves.size
    }

    private suspend fun updateCatalogTotals() {
        // Any exception is only logged, not rethrown, so a failed count leaves the saved totals
        // untouched.
        try {
            val vCount = dao.getVodCount()
            val sCount = dao.getSeriesCount()
            (userSettings as UserSettingsRepository).dataStore.edit(SaveRangeSettings(vCount, sCount, null))
        } catch (e: Exception) { Log.e("BackgroundSync", "Totales failed: ${e.message}") }
    }

    /** Anota la fecha de la carga inicial como «última comparación», y pone la
     *  de «últimos canales exactos» solo si de verdad se bajaron los canales. */
    fun anotarCargaInicial(inicioMs: Long, canalesBien: Boolean) {
        apuntarComparacion(inicioMs)
        if (canalesBien) apuntarCanales(inicioMs)
        // Solo si se bajaron los canales, la sincronización queda como hecha.
        if (canalesBien) SyncManager.setDone(true)
        // La carga inicial es la primera comparación con el servidor.
        Log.w("BackgroundSync", "carga inicial apuntada como comparación (sin «nunca» ni «forzada» detrás)")
        // A telemetry failure must not escape this method.
        runCatching {
            Telemetry.logAction("sync:carga_inicial")
        }
    }

    /** «Últimos canales exactos» (epoch ms), 0 si nunca o si falla la lectura. */
    fun canalesExactosMs(): Long = runCatching {
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("canales_exactos_ms", 0L)
    }.getOrDefault(0L)

    /** ¿Hay una comparación de fondo que todavía no está hecha? */
    fun comparandoDeFondo(): Boolean =
        SyncManager.isCancelled && SyncManager.state.value != CompletionState.HECHA
}
