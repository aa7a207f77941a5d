package com.dorvivik.core.network.cache

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.UpstreamRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton
import util.filterPorGlobo

/**
 * Qué series seguidas tienen CAPÍTULOS NUEVOS, con estado persistente por serie:
 *
 * - Por serie se guarda `fichaAbiertaEn` (cuándo se abrió su ficha por última vez) y el conjunto
 *   `nuevos` = `episodeId -> added` de capítulos añadidos al servidor.
 * - `comprobar()`: para cada serie seguida cuya marca del catálogo supera
 *   `max(fichaAbiertaEn, ultimoVisto, guardadaEn)` pide la ficha (`getSeriesInfo`) y anota, en
 *   `nuevos`, los episodios cuyo `added` es MAYOR que ese máximo. Los `added` ya registrados se
 *   CONSERVAN mientras la serie siga seguida.
 * - El badge: la serie sale si tiene algún episodio en `nuevos` cuyo `episodeId` NO consta en
 *   `vistos` (capítulos VISTOS COMPLETOS, del historial) y cuyo `added` es posterior a
 *   `fichaAbiertaEn`.
 * - Fallos al pedir una ficha = serie omitida.
 * - `recalcular()`, sin pedir fichas: re-publica el conjunto aplicando la regla, recarga los
 *   cambios vistos y siembra la BASE de "cambios desde" si aún no existe.
 *
 * Persistencia: SharedPreferences.
 */
@Singleton
class SeriesConNovedades @Inject constructor(
    @ApplicationContext context: Context,
    private val upstream: UpstreamRepository,
    private val catalogo: CatalogCacheDao,
    private val historial: WatchHistoryDao,
    private val lista: ContinueListDao,
) {
    // Registro por serie en UN JSON de las SharedPreferences. fichaAbiertaEn puede ser null
    // (nunca abierta). nuevos = episodeId -> added anotado.
    data class Registro(
        val fichaAbiertaEn: Long?,
        val nuevos: Map<String, Long>,
    )

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val cerrojo = Mutex() // serializa comprobar, alAbrirLaFicha y recalcular sobre el JSON

    // Publicados al tocar la persistencia (comprobar, alAbrirLaFicha, recalcular).
    private val _nuevas = MutableStateFlow<Set<Int>>(emptySet())
    val nuevas: StateFlow<Set<Int>> = _nuevas.asStateFlow()

    private val _cambiosVistos = MutableStateFlow<Map<Int, Long>>(emptyMap())
    val cambiosVistos: StateFlow<Map<Int, Long>> = _cambiosVistos.asStateFlow()

    // Base de "cambios desde"; Long.MAX_VALUE mientras no se haya guardado ninguna.
    private val _cambiosDesde = MutableStateFlow(prefs.getLong(CLAVE_BASE, Long.MAX_VALUE))
    val cambiosDesde: StateFlow<Long> = _cambiosDesde.asStateFlow()

    /** Las series SEGUIDAS: vistas en el historial ∪ guardadas en la lista. */
    data class Seguidas(
        val ultimoVisto: Map<Int, Long>,
        val guardadaEn: Map<Int, Long>,
        val vistos: Map<Int, Set<String>>, // series_id -> episodeId vistos COMPLETOS
    ) {
        /**
         * This is the union of both maps, so a series that is both watched and saved appears once.
         */
        val ids: Set<Int> get() = ultimoVisto.keys + guardadaEn.keys
    }

    // ── Persistencia ────────────────────────────────────────────────────────────

    /**
     * Lee el registro persistido. Tolerante a fallos (JSON corrupto/ausente = vacío). Claves de
     * episodio = episodeId como String; `added` y timestamps, epoch-ms.
     */
    private fun leer(): MutableMap<Int, Registro> = runCatching {
        // Any exception here, including a series key that is not an integer, makes the whole
        // record read as empty.
        val raiz = JSONObject(prefs.getString(CLAVE, "{}") ?: "{}")
        val mapa = mutableMapOf<Int, Registro>()
        for (claveSerie in raiz.keys()) {
            val obj = raiz.getJSONObject(claveSerie)
            val nuevos = obj.optJSONObject("nuevos") ?: JSONObject()
            val mapaNuevos = nuevos.keys().asSequence().associateWith { nuevos.getLong(it) }
            // A missing "ficha" reads as -1 and becomes null. `escribir` omits "ficha" when it is
            // null, so the value round-trips.
            val fichaAbiertaEn = obj.optLong("ficha", -1L).takeIf { it >= 0L }
            mapa[claveSerie.toInt()] = Registro(fichaAbiertaEn, mapaNuevos)
        }
        mapa
    }.getOrElse { mutableMapOf() }

    /** Escribe el registro completo (claves de episodio = episodeId como String). */
    private fun escribir(mapa: Map<Int, Registro>) {
        val raiz = JSONObject()
        for ((serieId, reg) in mapa) {
            val obj = JSONObject()
            reg.fichaAbiertaEn?.let { obj.put("ficha", it) }
            val nuevos = JSONObject()
            for ((episodeId, added) in reg.nuevos) nuevos.put(episodeId, added)
            obj.put("nuevos", nuevos)
            raiz.put(serieId.toString(), obj)
        }
        // `apply()` updates the in-memory preferences at once and writes to disk asynchronously,
        // so a later `leer()` already sees this JSON.
        prefs.edit().putString(CLAVE, raiz.toString()).apply()
    }

    /** Persiste los cambios vistos: series_id -> cambio. */
    private fun escribirVistos(vistos: Map<Int, Long>) {
        val raiz = JSONObject()
        for ((serieId, maxAdded) in vistos) raiz.put(serieId.toString(), maxAdded)
        prefs.edit().putString(CLAVE_VISTOS, raiz.toString()).apply()
    }

    /** Relee los cambios vistos. Tolerante a fallos: las entradas ilegibles se omiten. */
    private fun leerVistos(): MutableMap<Int, Long> = runCatching {
        val raiz = JSONObject(prefs.getString(CLAVE_VISTOS, "{}") ?: "{}")
        // Unlike `leer`, only the unreadable entries are dropped here; the rest are kept.
        raiz.keys().asSequence().mapNotNull { clave ->
            runCatching { clave.toInt() to raiz.getLong(clave) }.getOrNull()
        }.toMap().toMutableMap()
    }.getOrElse { mutableMapOf() }

    /**
     * Recalcula y PERSISTE la base de "cambios desde". Sin base o sin último máximo guardados,
     * toma el máximo vigente del catálogo. Con ambos, mantiene la base anterior salvo que más de
     * 40 cambios superen el último máximo observado: entonces sube a max(base anterior, máximo
     * vigente). `soloLaPrimera` = no sobrescribir una base ya guardada.
     */
    private suspend fun ponerLaBase(soloLaPrimera: Boolean) {
        // Used when seeding only: an already stored base is left untouched, and so is the last
        // maximum.
        if (soloLaPrimera && prefs.contains(CLAVE_BASE)) return
        val nube = catalogo.getSeriesCambiadas().map { it.cambio }
        val anterior = prefs.getLong(CLAVE_BASE, -1L).takeIf { it >= 0L }
        val ultimoMaximo = prefs.getLong(CLAVE_ULTIMO_MAXIMO, -1L).takeIf { it >= 0L }
        val maximo = nube.maxOrNull()
        val base = when {
            // A fresh base takes the catalog's current maximum, else the stored base, else 0.
            // Example: changes 100, 250 and 300 with nothing stored give a base of 300.
            anterior == null || ultimoMaximo == null -> maximo ?: anterior ?: 0L // BASE NUEVA
            // The base moves only when more than 40 changes exceed the last observed maximum.
            // Example: last maximum 300, stored base 300, and 41 changes above 300 topping out at
            // 900 give max(300, 900) = 900. With 40 or fewer changes above it, the base stays at
            // 300.
            nube.count { it > ultimoMaximo } > 40 && maximo != null -> maxOf(anterior, maximo)
            else -> anterior
        }
        // The current maximum is stored even when the base does not move, so the next call counts
        // changes from this snapshot.
        prefs.edit()
            .putLong(CLAVE_BASE, base)
            .putLong(CLAVE_ULTIMO_MAXIMO, maximo ?: ultimoMaximo ?: 0L)
            .apply()
        _cambiosDesde.value = base
    }

    /**
     * Publica en `nuevas` las series SEGUIDAS con algún episodio en `nuevos` que no consta en
     * `vistos` y cuyo `added` es posterior a `fichaAbiertaEn`.
     */
    private fun publicar(mapa: Map<Int, Registro>, s: Seguidas) {
        // Only followed series qualify. With `fichaAbiertaEn` null the threshold is 0, so every
        // annotated positive added counts.
        _nuevas.value = mapa.filter { (seriesId, reg) ->
            seriesId in s.ids && reg.nuevos.isNotEmpty() &&
                reg.nuevos.any { (episodeId, added) ->
                    episodeId !in (s.vistos[seriesId] ?: emptySet()) &&
                        added > (reg.fichaAbiertaEn ?: 0L)
                }
        }.keys
    }

    /** Construye las series seguidas desde el historial y la lista de guardadas. */
    private suspend fun seguidas(): Seguidas {
        // Visto = historial de series (el más reciente por serie), y episodios vistos completos.
        val historial = historial.getAll().filter { it.contentType == "series" }
        // Each series gets the most recent `lastWatchedAt` among its episodes.
        val ultimoVisto = historial.groupBy { it.contentId }
            .mapValues { (_, eps) -> eps.maxOf { it.lastWatchedAt } }
        // Only completed episodes are included. Their ids are turned into Strings so they match
        // the keys of `nuevos`.
        val vistos = historial.filter { it.completed }
            .groupBy { it.contentId }
            .mapValues { (_, eps) -> eps.map { it.episodeId.toString() }.toSet() }
        // Guardadas del usuario (listas), con su updatedAt.
        val guardadaEn = lista.getSaved("series").mapNotNull { e ->
            e.contentId.toIntOrNull()?.let { seriesId -> seriesId to e.updatedAt }
        }.toMap()
        return Seguidas(ultimoVisto, guardadaEn, vistos)
    }

    /**
     * El usuario ABRIÓ la ficha de esta serie: `fichaAbiertaEn = ahora` (los `nuevos` anotados
     * dejan de contar para el badge), la quita de `nuevas` y marca su cambio actual como visto
     * (`cambios_vistos`).
     */
    suspend fun alAbrirLaFicha(seriesId: Int) {
        // Preferences and DAO access run on the IO dispatcher, and the lock serializes this call
        // with `comprobar` and `recalcular`.
        withContext(Dispatchers.IO) {
            cerrojo.withLock {
                val mapa = leer()
                val reg = mapa[seriesId] ?: Registro(null, emptyMap())
                // Opening the page sets the threshold to now, so every `nuevos` entry whose added
                // is at or before this moment stops counting for the badge.
                mapa[seriesId] = reg.copy(fichaAbiertaEn = System.currentTimeMillis())
                escribir(mapa)
                // The series is removed from the published set directly, without recomputing it
                // from the record.
                _nuevas.value = _nuevas.value - seriesId

                // El cambio actual de la serie en el catálogo queda como visto.
                val cambioLive = runCatching { catalogo.cambioDeSerie(seriesId) }.getOrNull()
                // If reading the catalog change fails or returns null, the watched changes stay as
                // they were.
                if (cambioLive != null) {
                    val vistos = leerVistos()
                    vistos[seriesId] = cambioLive
                    escribirVistos(vistos)
                    _cambiosVistos.value = vistos
                }
            }
        }
    }

    /** Episodios marcados como NUEVOS de una serie (anotados y no vistos completos). */
    suspend fun capitulosNuevos(seriesId: Int): Set<String> = withContext(Dispatchers.IO) {
        // A series with no record has no new episodes.
        val registro = leer()[seriesId] ?: return@withContext emptySet()
        val completados = historial.getCompletedEpisodeIds(seriesId)
            .map { it.toString() }.toSet()
        // Unlike the badge, this only excludes episodes watched to completion; it does not compare
        // against `fichaAbiertaEn`.
        registro.nuevos.keys.filter { it in registro.nuevos && it !in completados }.toSet()
    }

    /**
     * Para cada serie SEGUIDA (vista + guardada) cuya marca del catálogo supera
     * `max(fichaAbiertaEn, ultimoVisto, guardadaEn)`, pide la ficha y ANOTA los episodios añadidos
     * después de ese máximo. Luego actualiza los cambios vistos y la base de "cambios desde".
     * Serializa con `alAbrirLaFicha` y `recalcular` vía el cerrojo. Devuelve el valor de `Log.i`.
     */
    suspend fun comprobar() = withContext(Dispatchers.IO) {
        cerrojo.withLock {
            val mapa = leer()
            val s = seguidas()
            // Marca del catálogo por serie.
            val cabecera = catalogo.getSeriesStamps().associate { it.seriesId to it.added }
            // Counts only the pages that were actually fetched, for the log.
            var pedidas = 0
            for (seriesId in s.ids) {
                val reg = mapa[seriesId] ?: Registro(null, emptyMap())
                // Ventana de los added aceptables para esta serie:
                val base = listOfNotNull(
                    reg.fichaAbiertaEn,
                    s.ultimoVisto[seriesId],
                    s.guardadaEn[seriesId],
                ).maxOrNull() ?: continue
                // Sin marca posterior a la base no hay capítulo nuevo posible: no se pide la ficha.
                val marca = cabecera[seriesId] ?: continue
                // No fetch is made when the catalog mark is at or below the base. Example: base
                // 5000 and mark 5000 skips the series.
                if (marca <= base) continue
                // A failed fetch leaves the record as it was and does not count in `pedidas`.
                val info = runCatching { upstream.getSeriesInfo(seriesId) }.getOrNull() ?: continue
                pedidas++
                // `added` de cada episodio, en ms (null si falta, no es numérico o no es positivo).
                val momentos = (info.episodes ?: emptyMap()).values.flatten().mapNotNull { ep ->
                    val id = ep.id ?: return@mapNotNull null
                    val anadido = ep.added
                        ?.let { it.trim().toLongOrNull() }
                        ?.takeIf { it > 0L }
                        ?.let { it * 1000 }
                    // `added` arrives in seconds and is stored in ms. Example: "120" becomes
                    // 120000, while "0", "-5" or "abc" become null.
                    id to anadido
                }.toMap()
                // The comparison is strictly greater, so an episode whose added equals the base is
                // not annotated.
                val nuevos = momentos.mapNotNull { (id, anadido) ->
                    if (anadido != null && anadido > base) id to anadido else null
                }.toMap()
                if (nuevos.isNotEmpty()) {
                    // Episodes annotated earlier are kept. An episodeId that is already present
                    // takes the newly read added.
                    mapa[seriesId] = reg.copy(nuevos = reg.nuevos + nuevos)
                } // sino, se queda como estaba
            }
            // 1) Quitar del registro las series que han dejado de estar seguidas (se olvidan
            //    sus nuevos).
            mapa.keys.retainAll(s.ids)
            // Written after pruning, so series that are no longer followed also disappear from the
            // stored JSON.
            escribir(mapa)
            // Badge de la página = nuevos \ vistos, con el estado ya actualizado.
            publicar(mapa, s)

            // 2) Cambios vistos, combinados con los cambios actuales del catálogo.
            runCatching {
                val cambiadas = catalogo.getSeriesCambiadas().associate { it.seriesId to it.cambio }
                val filtrado = leerVistos().filterPorGlobo(cambiadas)
                escribirVistos(filtrado)
                _cambiosVistos.value = filtrado
            }
            // 3) Recálculo de la base, persistido.
            runCatching { ponerLaBase(soloLaPrimera = false) }
            Log.i(TAG, "comprobadas $pedidas serie(s) seguidas; con NUEVOS: ${_nuevas.value.size}")
        }
    }

    /**
     * Recálculo LOCAL (sin pedir fichas): re-publica el conjunto aplicando la regla nuevos \ vistos
     * con el estado ya conocido, recarga los cambios vistos desde la persistencia y siembra la BASE
     * de "cambios desde" si aún no existe.
     */
    suspend fun recalcular() = withContext(Dispatchers.IO) {
        cerrojo.withLock {
            val mapa = leer()
            val s = seguidas()
            publicar(mapa, s)
            _cambiosVistos.value = leerVistos()
            // Seeds the base only when none is stored yet. Any failure here is swallowed.
            runCatching { ponerLaBase(soloLaPrimera = true) } // no pisar una base ya guardada
        }
    }

    private companion object {
        const val TAG = "ETV_NUEVOS"
        const val PREFS = "etv_series_con_novedades"
        const val CLAVE = "series"
        const val CLAVE_VISTOS = "cambios_vistos"
        const val CLAVE_BASE = "cambios_base"
        const val CLAVE_ULTIMO_MAXIMO = "cambios_ultimo_maximo"
    }
}
