/*
 * Builds, caches and persists a per-kind catalogue index, for films or series, and derives tab
 * counts, filtered title lists and row contents from it. loadIndex tags each index with the
 * journal's epoch and last version. It reuses a matching index from memory or disk, patches it
 * from the journal's changes when it can, or rebuilds it whole, then saves it in the background.
 * getFilteredIds and getCountsBySection keep their results under a mutex until Gate's counter
 * changes. enumerate combines those lists with recents and RowBuilder rows, fetching from the DAO
 * any ids the index lacks.
 */
package app.catalog

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.DiarioDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.WatchHistoryDao
import app.classification.Gate
import catalogo.Pestana
import app.classification.Section
import app.classification.TitleCandidate
import app.classification.TitleMatcher
import app.layout.StartupStep
import app.layout.StartupTracker
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The Boolean in every cache key and parameter named series or rentadas selects series when true
 * and films when false.
 */
class CatalogIndexRepository(
    private val dao: CatalogCacheDao,
    private val recientes: RecientesDelCatalogo,
    private val watchHistoryDao: WatchHistoryDao,
    private val memoriaDeCopias: MemoriaDeCopias,
    private val context: Context
) {
    private val mutex = Mutex()
    /**
     * Keyed by kind and tab; cleared on a Gate counter change and by clearCaches, always while
     * holding mutex.
     */
    private val filteredIdsCache = HashMap<Pair<Boolean, Pestana>, List<CatalogEntry>>()
    private val countsCache = HashMap<Boolean, Map<Pestana, Int>>()
    /**
     * Guarded by synchronized rather than mutex, because loadIndex runs both inside
     * getFilteredIds' mutex and on its own; a Gate counter change does not clear it.
     */
    private val indexCache = HashMap<Boolean, FilteredItems>()
    
    /**
     * SupervisorJob keeps one failed background write from cancelling the other writes on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val indexMutex = Mutex()
    /**
     * The newest index handed to the writer for each kind, so queued writes can tell when they are
     * stale.
     */
    private val lastIndexByKind = ConcurrentHashMap<Boolean, FilteredItems>()
    private var cacheVersion: Long = Gate.counterFlow.value

    /**
     * Not locked itself; both callers invoke it while holding mutex.
     */
    fun invalidateCachesIfVersionChanged() {
        val current = Gate.counterFlow.value
        if (current != cacheVersion) {
            filteredIdsCache.clear()
            countsCache.clear()
            cacheVersion = current
        }
    }

    /**
     * The cache is read under the lock but counted outside it, so two concurrent callers may both
     * query the DAO and the last one to store wins.
     */
    suspend fun getCountsBySection(series: Boolean): Map<Pestana, Int> {
        val cached = mutex.withLock {
            invalidateCachesIfVersionChanged()
            countsCache[series]
        }
        if (cached != null) return cached
        
        val rows = if (!series) dao.contarVodPorSeccion() else dao.contarSeriesPorSeccion()
        // If two rows share a clave, the later row's count replaces the earlier one.
        val counts = LinkedHashMap<String, Int>().also { acc -> for (r in rows) acc[r.clave] = r.n }
        val out = LinkedHashMap<Pestana, Int>()
        for (sub in Pestana.entries) {
            val seccion = sub.section
            // A tab with a section takes that section's count; a tab without one sums GENEROS and
            // OTROS, e.g. 120 + 30 = 150. Absent sections count as 0.
            out[sub] = if (seccion != null) {
                counts[seccion.name] ?: 0
            } else {
                var total = 0
                for (bucket in listOf(Section.GENEROS, Section.OTROS)) total += counts[bucket.name] ?: 0
                total
            }
        }
        mutex.withLock { countsCache[series] = out }
        return out
    }

    /** At start (StartupTask): loads the films' index, then the series', so the catalogue opens from memory. */
    suspend fun preload() {
        loadIndex(false)
        loadIndex(true)
    }

    /**
     * An index is current when its ownerId equals the journal epoch and its version equals the
     * journal's last entry. Null values from the DAO become 0L on both sides.
     */
    suspend fun loadIndex(series: Boolean): FilteredItems {
        val epoca = dao.epocaDelDiario() ?: 0L
        val version = dao.ultimoDelDiario() ?: 0L
        // The fast path returns before the startup step is set, so a cached hit leaves
        // StartupTracker untouched.
        synchronized(indexCache) { indexCache[series] }?.let { if (it.ownerId == epoca && it.version == version) return it }
        
        val step = if (series) StartupStep.SERIES_INDICE else StartupStep.CINE_INDICE
        StartupTracker.setStep(step)
        try {
            val inicio = System.currentTimeMillis()
            val tipo = if (series) 2 else 1
            // Memory is tried first; the kind's file under filesDir is read only when memory holds
            // nothing.
            val previo = synchronized(indexCache) { indexCache[series] }
                ?: PageCacheFile.readCache(File(context.filesDir, if (series) "indice_series.bin" else "indice_cine.bin"))
            val desdeDisco = System.currentTimeMillis()
            var fuente = "disco"

            val nuevo: FilteredItems = if (previo != null && previo.ownerId == epoca && previo.version == version) {
                previo
            } else {
                var acumulado: FilteredItems? = null
                // Only the journal's changes are applied when it covers the gap and they are few; otherwise reload all
                if (previo != null && previo.ownerId == epoca) {
                    // completo decides from the previous version, the first journal entry and the
                    // current version whether the journal still spans the gap. More than 4000
                    // changed ids also forces a full reload.
                    val primero = dao.primeroDelDiario() ?: 0L
                    if (DiarioDelCatalogo.completo(previo.version, primero, version) &&
                        dao.cuantosCambiaronEntre(tipo, previo.version, version) <= 4000
                    ) {
                        val cambiadas = dao.cambiaronEntre(tipo, previo.version, version)
                        // Ids are queried in batches of 900 to keep each DAO call bounded.
                        val filas = cambiadas.chunked(900).flatMap { lote ->
                            if (series) dao.indiceSeriesDe(lote) else dao.indiceVodDe(lote)
                        }
                        fuente = "por cambios (${cambiadas.size})"
                        // Passes the changed ids, their current rows as entries and the new
                        // version to withoutItems.
                        acumulado = previo.withoutItems(cambiadas, ArrayList(filas.map { PageCacheFile.createEntry(it.toCatalogItem()) }), version)
                    }
                }
                // A full rebuild is sorted by page id and stamped with the current epoch and
                // version.
                acumulado ?: run {
                    // fuente only labels the log line below.
                    fuente = if (previo == null) "entero (sin guardar)" else "entero"
                    val filas = if (series) dao.indiceSeriesEntero() else dao.indiceVodEntero()
                    FilteredItems(epoca, version, filas.map { PageCacheFile.createEntry(it.toCatalogItem()) }.sortedBy { it.page.id })
                }
            }

            synchronized(indexCache) { indexCache[series] = nuevo }
            // The identity check skips saving when the index came unchanged from memory or disk.
            if (nuevo !== previo) {
                // Recorded before launching, so any write already queued for this kind sees it is
                // no longer the newest and skips.
                lastIndexByKind[series] = nuevo
                scope.launch {
                    indexMutex.withLock {
                        // Queued writes can finish out of order; only the newest index for this
                        // kind is written, so an older one never overwrites it.
                        // A write failure is only logged, by exception class, and never propagates
                        // (SaveIndexLambda).
                        if (lastIndexByKind[series] === nuevo) {
                            runCatching {
                                PageCacheFile.writeCache(nuevo, File(context.filesDir, if (series) "indice_series.bin" else "indice_cine.bin"))
                            }.onFailure { Log.w("IndiceDelCatalogo", "guardar el índice: ${it.javaClass.simpleName}") }
                        }
                    }
                }
            }
            // Records, under a per-kind name, the epoch and version this reader has reached.
            DiarioDelCatalogo.apuntarLector(context, if (series) "indice_series" else "indice_cine", nuevo.ownerId, nuevo.version)
            Log.w("IndiceDelCatalogo", "${if (series) "Series" else "Cine"}: índice $fuente, ${nuevo.items.size} títulos, en ${System.currentTimeMillis() - inicio} ms (disco ${desdeDisco - inicio} ms)")
            return nuevo
        } finally {
            // resetIfCurrent clears the step only if no other step replaced it meanwhile.
            StartupTracker.resetIfCurrent(step)
        }
    }

    /**
     * The whole computation, including loadIndex and DAO calls, runs under mutex, so concurrent
     * calls and getCountsBySection's cache access wait for it.
     */
    suspend fun getFilteredIds(series: Boolean, subscription: Pestana): List<CatalogEntry> = mutex.withLock {
        invalidateCachesIfVersionChanged()
        filteredIdsCache[series to subscription]?.let { return@withLock it }
        
        // A tab without a section covers GENEROS and OTROS together.
        val sections = (subscription.section?.let { listOf(it) } ?: listOf(Section.GENEROS, Section.OTROS)).toSet()
        val byIndex = loadIndex(series).items.filter { sections.contains(it.page.section) }
        val tipo = if (series) "series" else "vod"
        // If reading the watch history fails, an empty set is used and no title counts as watched.
        val watched = runCatching { watchHistoryDao.idsDe(tipo).toHashSet() }.getOrDefault(HashSet())
        // pickBest groups entries by cacheKey and chooses among them using id, addedAt, watch
        // history and whether memoriaDeCopias holds a retired copy for the id; the chosen pages
        // are cached for this kind and tab.
        return@withLock TitleMatcher.pickBest(
            byIndex,
            { it.cacheKey },
            { it.page.id },
            { it.page.addedAt },
            { id -> id in watched },
            { id -> memoriaDeCopias.retirado(tipo, id) != null }
        ).map { it.page }.also { filteredIdsCache[series to subscription] = it }
    }

    /**
     * Fetches in chunks of 500 ids. The result follows the order of ids; ids with no row are
     * dropped and repeated ids appear once per occurrence.
     */
    suspend fun getEntriesByIds(series: Boolean, ids: List<Int>): List<CatalogItem> {
        if (ids.isEmpty()) return emptyList()
        val loaded = mutableListOf<CatalogItem>()
        ids.chunked(500).forEach { idChunk ->
            if (series) loaded += dao.seriesPorIds(idChunk).map { entity ->
                CatalogItem(
                    entity.seriesId, cleanTitle(entity.name), "series", entity.cover,
                    entity.backdropUrl, entity.releaseDate?.take(4),
                    entity.genre.splitGenres(), entity.rating, entity.rating5Based,
                    entity.plot, entity.cast, entity.director, null, null, null,
                    entity.tmdbId, entity.tmdbLogoUrl, seccion = entity.seccion,
                    tmdbCached = entity.tmdbCached, cambiadaEn = entity.contentUpdatedAt
                )
            }
            else loaded += dao.vodPorIds(idChunk).map { entity ->
                CatalogItem(
                    entity.vodId, cleanTitle(entity.name), "vod", entity.movieImage ?: entity.streamIcon,
                    entity.backdropUrl, entity.releaseDate?.take(4),
                    entity.genre.splitGenres(), entity.rating, entity.rating5Based,
                    entity.plot, entity.cast, entity.director, entity.duration,
                    entity.durationSecs, entity.containerExtension, entity.tmdbId,
                    entity.tmdbLogoUrl, seccion = entity.seccion, tmdbCached = entity.tmdbCached, cambiadaEn = null
                )
            }
        }
        // If the DAO returns one id twice, the later item wins.
        val map = loaded.associateBy { it.id }
        return ids.mapNotNull(map::get)
    }

    /**
     * Las entradas de la fila [fila] de la pestaña [pestana], para «Ver todos»: las del índice y,
     * en «recientes», también las que el índice no tiene.
     */
    suspend fun enumerate(series: Boolean, pestana: String, fila: String): List<CatalogEntry> {
        val p = Pestana.entries.firstOrNull { it.name == pestana } ?: Pestana.TODO
        val entradas = getFilteredIds(series, p)
        // Recents are computed only for the "recientes" row; series is passed as getVodIds'
        // rentadas flag.
        val recientes = if (fila == "recientes") getVodIds(series, p, entradas, System.currentTimeMillis()) else emptyList()
        // A row key that RowBuilder does not produce yields an empty id list.
        val ids = RowBuilder.buildRows(entradas, emptyList(), recientes, p).firstOrNull { it.key == fila }?.ids.orEmpty()
        val porId = entradas.associateBy { it.id }
        // Ids missing from the filtered entries are loaded from the DAO and become entries with
        // addedAt 0.
        val traidas = getEntriesByIds(series, ids.filter { it !in porId }).map {
            CatalogEntry(it.id, it.name, it.genres, Section.findByName(it.seccion), 0L, it.year?.toIntOrNull(), it.rating?.toDoubleOrNull())
        }.associateBy { it.id }
        // The result keeps the row's order; ids found neither way are dropped.
        return ids.mapNotNull { porId[it] ?: traidas[it] }
    }

    /** La cabecera de una ficha: su logo, fondo, carátula y sinopsis guardados. */
    fun headerFor(item: CatalogItem): CatalogHeader =
        CatalogHeader(ficha = item, detalle = DetailHeader(item.tmdbLogoUrl, item.id, item.backdropUrl, item.posterUrl, item.plot))

    /**
     * Also clears indexCache, so the next loadIndex rereads the index file from disk;
     * lastIndexByKind is left as it is.
     */
    suspend fun clearCaches() = mutex.withLock {
        filteredIdsCache.clear()
        countsCache.clear()
        synchronized(indexCache) { indexCache.clear() }
    }

    /**
     * With no section, series come from getSeriesIds and films from the recents store,
     * deduplicated. Sections in withoutRecent get nothing. Any other section takes up to 100
     * entries from the current or previous year, newest addedAt first; entries without a year are
     * excluded.
     */
    suspend fun getVodIds(rentadas: Boolean, sub: Pestana, entradas: List<CatalogEntry>, ahora: Long): List<Int> {
        return when (val seccion = sub.section) {
            null -> if (rentadas) getSeriesIds() else recientes.peliculas().map { it.vodId }.distinct()
            in Section.withoutRecent -> emptyList()
            else -> {
                // ahora fixes the year, so with ahora in year Y the accepted years are Y and Y -
                // 1.
                val añoActual = Calendar.getInstance().apply { timeInMillis = ahora }.get(Calendar.YEAR)
                val años = listOf(añoActual, añoActual - 1)
                entradas.asSequence()
                    .filter { it.year in años }
                    .sortedByDescending { it.addedAt }
                    .take(100)
                    .map { it.id }
                    .toList()
            }
        }
    }

    suspend fun getSeriesIds(): List<Int> {
        // A failed watch-history read gives an empty set, as in getFilteredIds.
        val watchedSeries = runCatching { watchHistoryDao.idsDe("series").toHashSet() }.getOrDefault(HashSet())
        // A missing added value becomes 0L, so such titles sort as the oldest.
        val titulos = recientes.series().map { TitleCandidate(it.seriesId, it.name, it.anio, it.added ?: 0L) }
        return pickSeries(
            titulos,
            { it in watchedSeries },
            { memoriaDeCopias.retirado("series", it) != null }
        ).map { it.id }
    }

    companion object {
        /**
         * Duplicates by id are dropped first, keeping the first occurrence. The key pairs the
         * normalized name with anio, or with a year parsed from the name when anio is null, so
         * same-named titles of one year compete in pickBest.
         */
        fun pickSeries(
            titulos: List<TitleCandidate>,
            isWatched: (Int) -> Boolean,
            hasCopies: (Int) -> Boolean
        ) = TitleMatcher.pickBest(
            titulos.distinctBy { it.id },
            { TitleMatcher.normalize(it.name) to (it.anio ?: TitleMatcher.parseYear(it.name)) },
            { it.id },
            { it.added },
            isWatched,
            hasCopies
        )
    }
}
