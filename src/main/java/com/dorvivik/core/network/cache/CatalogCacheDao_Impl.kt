/*
 * Implements CatalogCacheDao by running hand-written SQL directly on connections borrowed from the
 * RoomDatabase, covering channels, the guide, VOD, series, a change journal, search and playback
 * preferences. Public methods pass SQL and arguments to a few helpers: lista, una, numero and
 * cuenta read on a read-only connection with no transaction, while escribir and insertar run
 * inside a write transaction. Before a statement is prepared, expandir widens each list argument
 * into its own run of placeholders, and enlazar binds the flattened values in order. Rows are read
 * through Fila by column name and turned into entities by mapper functions, so each query's
 * columns or aliases must match the names its mapper reads.
 */
package com.dorvivik.core.network.cache

import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Las consultas de [CatalogCacheDao] sobre catalog_cache.db. Cada una prepara su SQL en una
 * conexión de [__db]; una lista como argumento se abre en tantos `?` como elementos tenga, y las
 * filas se leen por nombre de columna.
 */
@Suppress("ClassName")
class CatalogCacheDao_Impl(
    private val __db: RoomDatabase,
) : CatalogCacheDao {

    /**
     * Insert adapters, each built once with the DAO and reused by insertar for every batch.
     * vodReplace serves insertVodRaw and insertVodListRaw, while vodIgnore serves
     * insertVodBulkRaw.
     */
    private val vodReplace = VodCacheInsertAdapter()
    private val vodIgnore = VodCacheInsertOrIgnoreAdapter()
    /**
     * seriesReplace serves insertSeriesRaw and insertSeriesListRaw, and seriesIgnore serves
     * insertSeriesBulkRaw.
     */
    private val seriesReplace = CatalogCacheDao_Impl2()
    private val seriesIgnore = SeriesCacheInsertOrIgnoreAdapter()
    /**
     * Each of these adapters backs exactly one insert method further down: setProgress,
     * insertLiveCategories, insertLiveStreamsRaw, insertVodCategories, insertSeriesCategories,
     * insertEpgBulk, insertEpgNuevaBulk and setPlaybackEnginePref.
     */
    private val progressReplace = CatalogCacheDao_Impl3()
    private val liveCategoryReplace = CatalogCacheDao_Impl4()
    private val liveStreamReplace = CatalogCacheDao_Impl5()
    private val vodCategoryReplace = CatalogCacheDao_Impl6()
    private val seriesCategoryReplace = CatalogCacheDao_Impl7()
    private val epgReplace = CatalogCacheDao_Impl8()
    private val epgNuevaReplace = CatalogCacheDao_Impl9()
    private val prefReplace = PlaybackEnginePrefInsertAdapter()

    // ─── Plumbing ───────────────────────────────────────────────────────

    /** Una fila del resultado, leída por nombre de columna; una columna ausente o NULL da null. */
    private class Fila(private val st: SQLiteStatement) {
        // Maps each result column name to its index once per statement, right after prepare, so a
        // row lookup is a hash lookup rather than a scan. If two columns share a name, put
        // overwrites the first entry and the later index wins.
        private val indice = HashMap<String, Int>().apply {
            for (i in 0 until st.getColumnCount()) put(st.getColumnName(i), i)
        }

        // Returns the index only when the column exists and the current row's value is not SQL
        // NULL. Every typed reader below therefore yields null in both cases, and callers cannot
        // tell the two apart.
        private fun col(c: String): Int? = indice[c]?.takeUnless { st.isNull(it) }
        fun texto(c: String): String? = col(c)?.let(st::getText)
        fun largo(c: String): Long? = col(c)?.let(st::getLong)
        // Reads the 64-bit value and narrows it with toInt, so a stored value outside the Int
        // range wraps instead of failing. For example, 4294967297 comes back as 1.
        fun entero(c: String): Int? = col(c)?.let { st.getLong(it).toInt() }
        fun real(c: String): Double? = col(c)?.let(st::getDouble)
        // Treats a missing or NULL column as false and any nonzero integer as true, which matches
        // the 0 or 1 that enlazar binds for a Boolean.
        fun si(c: String): Boolean = (largo(c) ?: 0L) != 0L
        // Reads column 0 by position, for aggregates such as MAX(cachedAt) that carry no alias. An
        // aggregate over an empty table yields one row whose value is NULL, and that becomes null
        // here.
        fun primero(): Long? = if (st.getColumnCount() == 0 || st.isNull(0)) null else st.getLong(0)
    }

    /** Each list argument becomes as many placeholders as it has elements (an empty set when none). */
    private fun expandir(sql: String, args: Array<out Any?>): Pair<String, List<Any?>> {
        val valores = ArrayList<Any?>()
        val texto = StringBuilder()
        var n = 0
        // Rebuilds the SQL one character at a time. Each '?' consumes the next argument in order,
        // and a list counts as one entry. Example: 'a IN (?) AND b = ?' with args [listOf(3, 4),
        // 'x'] becomes 'a IN (?,?) AND b = ?' with values [3, 4, 'x'].
        for (ch in sql) {
            if (ch != '?') { texto.append(ch); continue }
            // With fewer arguments than placeholders this index throws; extra arguments at the end
            // are never read.
            val a = args[n++]
            if (a is Collection<*>) {
                // An empty list becomes a subquery with no rows. IN (SELECT NULL WHERE 0) matches
                // nothing, and NOT IN (SELECT NULL WHERE 0) matches every row, so an empty
                // exclusion list passed to fueraDe excludes nothing.
                if (a.isEmpty()) texto.append("SELECT NULL WHERE 0")
                else texto.append(List(a.size) { "?" }.joinToString(","))
                // Adding an empty list adds no values, which keeps valores aligned one-to-one with
                // the placeholders actually emitted.
                valores.addAll(a)
            } else {
                texto.append('?')
                valores.add(a)
            }
        }
        return texto.toString() to valores
    }

    /**
     * Binds by 1-based parameter index in list order. A Boolean is stored as 0 or 1 and an Int is
     * widened to Long. Any type not listed, String included, is bound as its toString() text.
     */
    private fun enlazar(st: SQLiteStatement, valores: List<Any?>) {
        valores.forEachIndexed { i, v ->
            when (v) {
                null -> st.bindNull(i + 1)
                is Boolean -> st.bindLong(i + 1, if (v) 1L else 0L)
                is Int -> st.bindLong(i + 1, v.toLong())
                is Long -> st.bindLong(i + 1, v)
                is Double -> st.bindDouble(i + 1, v)
                else -> st.bindText(i + 1, v.toString())
            }
        }
    }

    /**
     * Prepares, binds and reads every row on the given connection. The statement is closed in
     * finally even when a mapper throws, for example on a !! over a NULL id.
     */
    private fun <T> leerEn(c: SQLiteConnection, sql: String, args: Array<out Any?>, leer: (Fila) -> T): List<T> {
        val (texto, valores) = expandir(sql, args)
        val st = c.prepare(texto)
        try {
            enlazar(st, valores)
            // Fila is built once and reused for every row because the column names do not change
            // between steps. A mapper must read what it needs during its call, since the same
            // statement moves on at the next step.
            val fila = Fila(st)
            val out = ArrayList<T>()
            while (st.step()) out.add(leer(fila))
            return out
        } finally {
            st.close()
        }
    }

    /**
     * Runs leerEn through performSuspending with isReadOnly true and inTransaction false. Two
     * separate calls are therefore not tied together by any transaction.
     */
    private suspend fun <T> lista(sql: String, vararg args: Any?, leer: (Fila) -> T): List<T> =
        performSuspending(__db, true, false) { c -> leerEn(c, sql, args, leer) }

    /**
     * Reads every row the SQL returns and keeps only the first. Without LIMIT 1, the whole result
     * is still read before the first row is kept. Null means no row.
     */
    private suspend fun <T> una(sql: String, vararg args: Any?, leer: (Fila) -> T): T? =
        lista(sql, *args, leer = leer).firstOrNull()

    /** The first column of the first row as a number; 0 without rows. */
    private suspend fun numero(sql: String, vararg args: Any?): Long =
        una(sql, *args) { it.primero() }?.let { it } ?: 0L

    /**
     * Narrows the Long from numero with toInt. COUNT always yields a row, while a NULL aggregate
     * also arrives as 0 through numero.
     */
    private suspend fun cuenta(sql: String, vararg args: Any?): Int = numero(sql, *args).toInt()

    /** Runs a write and returns the rows it changed. */
    private suspend fun escribir(sql: String, vararg args: Any?): Int = performSuspending(__db, false, true) { c ->
        val (texto, valores) = expandir(sql, args)
        // Steps the statement once, which is all a single DELETE, UPDATE or INSERT ... SELECT
        // needs. The statement is closed before the change count is read.
        val st = c.prepare(texto)
        try {
            enlazar(st, valores)
            st.step()
        } finally {
            st.close()
        }
        // Reads the change count on the same connection and in the same transaction that ran the
        // statement. podarDiario and the TMDb rearm and recovery methods return this count, while
        // the brace-bodied methods drop it.
        getTotalChangedRows(c)
    }

    /**
     * Passes the whole batch to the adapter inside one write transaction, so an exception partway
     * through rolls back the rows already inserted from that batch.
     */
    private suspend fun <T> insertar(adaptador: androidx.room.EntityInsertAdapter<T>, filas: Iterable<T>) =
        performSuspending(__db, false, true) { c -> adaptador.insert(c, filas) }

    /**
     * Builds a VodCacheEntity from a full row. vodId is required: !! throws on a missing or NULL
     * id. name falls back to an empty string, cachedAt to 0 and the two flags to false, and every
     * other column stays null when absent.
     */
    private fun vod(f: Fila) = VodCacheEntity(
        vodId = f.entero("vodId")!!, name = f.texto("name").orEmpty(), streamIcon = f.texto("streamIcon"),
        rating5Based = f.real("rating5Based"), categoryId = f.texto("categoryId"),
        containerExtension = f.texto("containerExtension"), genre = f.texto("genre"), plot = f.texto("plot"),
        cast = f.texto("cast"), director = f.texto("director"), releaseDate = f.texto("releaseDate"),
        duration = f.texto("duration"), durationSecs = f.entero("durationSecs"), rating = f.texto("rating"),
        backdropUrl = f.texto("backdropUrl"), movieImage = f.texto("movieImage"), tmdbId = f.texto("tmdbId"),
        added = f.largo("added"), detailCached = f.si("detailCached"), cachedAt = f.largo("cachedAt") ?: 0L,
        tmdbLogoUrl = f.texto("tmdbLogoUrl"), tmdbCast = f.texto("tmdbCast"), tmdbDirector = f.texto("tmdbDirector"),
        tmdbCountry = f.texto("tmdbCountry"), tmdbCached = f.si("tmdbCached"), nameNorm = f.texto("nameNorm"),
        castNorm = f.texto("castNorm"), directorNorm = f.texto("directorNorm"), genreNorm = f.texto("genreNorm"),
        seccion = f.texto("seccion"), generosClas = f.texto("generosClas"), anio = f.entero("anio"),
        tmdbReintentar = f.largo("tmdbReintentar"), tmdbIntentos = f.entero("tmdbIntentos"),
        claveTitulo = f.texto("claveTitulo"), anioNombre = f.entero("anioNombre"), generosBrutos = f.texto("generosBrutos"),
    )

    /**
     * Applies the same rules as vod to series rows: seriesId must be present, name defaults to
     * empty, cachedAt to 0, and detailCached and tmdbCached to false.
     */
    private fun serie(f: Fila) = SeriesCacheEntity(
        seriesId = f.entero("seriesId")!!, name = f.texto("name").orEmpty(), cover = f.texto("cover"),
        genre = f.texto("genre"), plot = f.texto("plot"), cast = f.texto("cast"), director = f.texto("director"),
        releaseDate = f.texto("releaseDate"), rating = f.texto("rating"), rating5Based = f.real("rating5Based"),
        backdropUrl = f.texto("backdropUrl"), categoryId = f.texto("categoryId"), seasonsJson = f.texto("seasonsJson"),
        episodesJson = f.texto("episodesJson"), added = f.largo("added"), detailCached = f.si("detailCached"),
        cachedAt = f.largo("cachedAt") ?: 0L, tmdbId = f.texto("tmdbId"), tmdbLogoUrl = f.texto("tmdbLogoUrl"),
        tmdbCast = f.texto("tmdbCast"), tmdbDirector = f.texto("tmdbDirector"), tmdbCountry = f.texto("tmdbCountry"),
        tmdbCached = f.si("tmdbCached"), contentUpdatedAt = f.largo("contentUpdatedAt"), nameNorm = f.texto("nameNorm"),
        castNorm = f.texto("castNorm"), directorNorm = f.texto("directorNorm"), genreNorm = f.texto("genreNorm"),
        seccion = f.texto("seccion"), generosClas = f.texto("generosClas"), anio = f.entero("anio"),
        tmdbReintentar = f.largo("tmdbReintentar"), tmdbIntentos = f.entero("tmdbIntentos"),
        claveTitulo = f.texto("claveTitulo"), anioNombre = f.entero("anioNombre"), generosBrutos = f.texto("generosBrutos"),
    )

    /**
     * categoryId defaults to an empty string here, unlike the VOD and series mappers, where it
     * stays null.
     */
    private fun canal(f: Fila) = LiveStreamEntity(
        streamId = f.entero("streamId")!!, name = f.texto("name").orEmpty(), streamIcon = f.texto("streamIcon"),
        categoryId = f.texto("categoryId").orEmpty(), epgChannelId = f.texto("epgChannelId"), num = f.entero("num"),
        cachedAt = f.largo("cachedAt") ?: 0L, nameNorm = f.texto("nameNorm"),
    )

    /**
     * Every guide field except description and category gets a default of 0 or an empty string, so
     * a row with missing timestamps reads as starting and ending at 0.
     */
    private fun programa(f: Fila) = EpgProgrammeEntity(
        id = f.largo("id") ?: 0L, channelId = f.texto("channelId").orEmpty(), title = f.texto("title").orEmpty(),
        description = f.texto("description"), category = f.texto("category"),
        startTimestamp = f.largo("startTimestamp") ?: 0L, endTimestamp = f.largo("endTimestamp") ?: 0L,
        cachedAt = f.largo("cachedAt") ?: 0L,
    )

    /**
     * Reads the aliased columns of the index queries (id and nota). added has already been turned
     * to 0 by COALESCE in the SQL, and the ?: 0L repeats that here.
     */
    private fun indice(f: Fila) = EntradaDeIndice(
        id = f.entero("id")!!, name = f.texto("name").orEmpty(), genre = f.texto("genre"),
        generosClas = f.texto("generosClas"), seccion = f.texto("seccion"), added = f.largo("added") ?: 0L,
        anio = f.entero("anio"), nota = f.real("nota"),
    )

    /**
     * Expects the column list in columnasParaClasificarVod or columnasParaClasificarSeries. There
     * the table's own id is aliased to id, so one mapper serves both tables.
     */
    private fun ficha(f: Fila) = FichaParaClasificar(
        id = f.entero("id")!!, name = f.texto("name").orEmpty(), genre = f.texto("genre"),
        categoryId = f.texto("categoryId"), releaseDate = f.texto("releaseDate"), seccion = f.texto("seccion"),
        generosClas = f.texto("generosClas"), anio = f.entero("anio"), generosBrutos = f.texto("generosBrutos"),
        claveTitulo = f.texto("claveTitulo"), anioNombre = f.entero("anioNombre"),
    )

    /**
     * Reads the raw cast column into reparto, and the TMDb cast and director into their own
     * fields. The query must select `cast` under that exact name.
     */
    private fun porNormalizar(f: Fila) = FilaPorNormalizar(
        id = f.entero("id")!!, name = f.texto("name").orEmpty(), genre = f.texto("genre"), reparto = f.texto("cast"),
        director = f.texto("director"), repartoTmdb = f.texto("tmdbCast"), directorTmdb = f.texto("tmdbDirector"),
    )

    /**
     * Expects the aliases id, name, anio and alta. alta falls back to 0 only when the SQL's
     * COALESCE(added, cachedAt) is NULL.
     */
    private fun copia(f: Fila) = CopiaEnCache(f.entero("id")!!, f.texto("name").orEmpty(), f.entero("anio"), f.largo("alta") ?: 0L)

    /**
     * Reads the clave and n aliases produced by the GROUP BY counts.
     */
    private fun recuento(f: Fila) = Recuento(f.texto("clave").orEmpty(), f.entero("n") ?: 0)

    /**
     * The column names come from whatever SupportSQLiteQuery buscar receives. Any alias it omits
     * is read as null, except id, which must be present.
     */
    private fun resultado(f: Fila) = ResultadoBusqueda(
        id = f.entero("id")!!, name = f.texto("name").orEmpty(), imagen = f.texto("imagen"),
        backdropUrl = f.texto("backdropUrl"), nameNorm = f.texto("nameNorm"), castNorm = f.texto("castNorm"),
        directorNorm = f.texto("directorNorm"), genreNorm = f.texto("genreNorm"), reparto = f.texto("reparto"),
        repartoTmdb = f.texto("repartoTmdb"), direccion = f.texto("direccion"), direccionTmdb = f.texto("direccionTmdb"),
    )

    /**
     * Shared by film and series details. The series query selects NULL AS duration and NULL AS
     * durationSecs, so the same names exist and read as null.
     */
    private fun detalle(f: Fila) = DetalleDeBusqueda(
        id = f.entero("id")!!, plot = f.texto("plot"), genre = f.texto("genre"), releaseDate = f.texto("releaseDate"),
        rating = f.texto("rating"), duration = f.texto("duration"), durationSecs = f.entero("durationSecs"),
        backdropUrl = f.texto("backdropUrl"), tmdbLogoUrl = f.texto("tmdbLogoUrl"),
    )

    /** Rows whose category is not among the excluded ones (a row without category stays). */
    private val fueraDe = "COALESCE(categoryId, '') NOT IN (?)"

    // ─── Live Categories ────────────────────────────────────────────────

    override suspend fun getAllLiveCategories(): List<LiveCategoryEntity> =
        lista("SELECT * FROM live_categories ORDER BY serverOrder, name") {
            // Sorts rows by serverOrder, then by name. A NULL serverOrder becomes 0 in the entity,
            // but in SQL it sorts before every number.
            LiveCategoryEntity(it.texto("categoryId").orEmpty(), it.texto("name").orEmpty(), it.entero("serverOrder") ?: 0, it.largo("cachedAt") ?: 0L)
        }

    override suspend fun clearAllLiveCategories() { escribir("DELETE FROM live_categories") }

    override suspend fun insertLiveCategories(categories: List<LiveCategoryEntity>) = insertar(liveCategoryReplace, categories)

    // ─── Live Streams ───────────────────────────────────────────────────

    override suspend fun getAllLiveStreams(): List<LiveStreamEntity> = lista("SELECT * FROM live_streams ORDER BY num, name", leer = ::canal)

    override suspend fun getLiveStreamsByCategory(catId: String): List<LiveStreamEntity> =
        lista("SELECT * FROM live_streams WHERE categoryId = ? ORDER BY num, name", catId, leer = ::canal)

    override suspend fun getLiveStreamById(id: Int): LiveStreamEntity? =
        una("SELECT * FROM live_streams WHERE streamId = ?", id, leer = ::canal)

    /**
     * An empty ids list expands to IN (SELECT NULL WHERE 0) and returns an empty list without
     * error.
     */
    override suspend fun getLiveStreamsByIds(ids: List<Int>): List<LiveStreamEntity> =
        lista("SELECT * FROM live_streams WHERE streamId IN (?)", ids, leer = ::canal)

    override suspend fun getAllLiveStreamIds(): List<Int> = lista("SELECT streamId FROM live_streams") { it.entero("streamId")!! }

    override suspend fun getLiveStreamCount(): Int = cuenta("SELECT COUNT(*) FROM live_streams")

    override suspend fun getLiveCategoryCount(): Int = cuenta("SELECT COUNT(*) FROM live_categories")

    /**
     * With an empty ids list, nothing is deleted.
     */
    override suspend fun deleteLiveStreamsByIds(ids: List<Int>) { escribir("DELETE FROM live_streams WHERE streamId IN (?)", ids) }

    override suspend fun clearAllLiveStreams() { escribir("DELETE FROM live_streams") }

    override suspend fun insertLiveStreamsRaw(streams: List<LiveStreamEntity>) = insertar(liveStreamReplace, streams)

    override suspend fun todosLosCanales(): List<LiveStreamEntity> = lista("SELECT * FROM live_streams", leer = ::canal)

    /**
     * Returns up to limite channels whose nameNorm is still NULL. Once escribirNormCanal writes a
     * non-null value, the row drops out, so repeated calls work through the backlog in batches
     * until contarCanalesSinNormalizar reaches 0.
     */
    override suspend fun canalesSinNormalizar(limite: Int): List<FilaCanalPorNormalizar> =
        lista("SELECT streamId, name FROM live_streams WHERE nameNorm IS NULL LIMIT ?", limite) {
            FilaCanalPorNormalizar(it.entero("streamId")!!, it.texto("name").orEmpty())
        }

    override suspend fun contarCanalesSinNormalizar(): Int = cuenta("SELECT COUNT(*) FROM live_streams WHERE nameNorm IS NULL")

    override suspend fun escribirNormCanal(id: Int, nameNorm: String) {
        escribir("UPDATE live_streams SET nameNorm = ? WHERE streamId = ?", nameNorm, id)
    }

    // ─── EPG ────────────────────────────────────────────────────────────

    override suspend fun insertEpgBulk(programmes: List<EpgProgrammeEntity>) = insertar(epgReplace, programmes)

    /**
     * Fills the staging table epg_programmes_nueva, whose rows pasarLaGuiaNueva later copies into
     * epg_programmes.
     */
    override suspend fun insertEpgNuevaBulk(programmes: List<EpgProgrammeNuevaEntity>) = insertar(epgNuevaReplace, programmes)

    /**
     * A programme is current when start <= now < end, and nowEpoch is bound twice for that test.
     * If overlapping rows match, the latest start wins. Example: rows 100–200 and 150–300 both
     * match at now = 160, and the 150 row is returned.
     */
    override suspend fun getCurrentProgramme(channelId: String, nowEpoch: Long): EpgProgrammeEntity? =
        una("SELECT * FROM epg_programmes WHERE channelId = ? AND startTimestamp <= ? AND endTimestamp > ? ORDER BY startTimestamp DESC LIMIT 1",
            channelId, nowEpoch, nowEpoch, leer = ::programa)

    /**
     * Only programmes that start strictly after now qualify, ordered by start, so a programme
     * already running is never returned as the next one.
     */
    override suspend fun getNextProgramme(channelId: String, nowEpoch: Long): EpgProgrammeEntity? =
        una("SELECT * FROM epg_programmes WHERE channelId = ? AND startTimestamp > ? ORDER BY startTimestamp LIMIT 1",
            channelId, nowEpoch, leer = ::programa)

    /**
     * BETWEEN is inclusive at both ends, so a programme starting exactly at sinceEpoch or nowEpoch
     * counts, but it must still be running (end > now). The newest starts come first, up to limit
     * rows.
     */
    override suspend fun getRecentlyStartedProgrammes(sinceEpoch: Long, nowEpoch: Long, limit: Int): List<EpgProgrammeEntity> =
        lista("SELECT * FROM epg_programmes WHERE startTimestamp BETWEEN ? AND ? AND endTimestamp > ? ORDER BY startTimestamp DESC LIMIT ?",
            sinceEpoch, nowEpoch, nowEpoch, limit, leer = ::programa)

    /**
     * Tests for overlap with the window from desde to hasta. A programme from 10 to 20 is returned
     * for desde 15 and hasta 30, but not for desde 20, because its end must be strictly after
     * desde. canales expands first, so its values are bound before desde and hasta.
     */
    override suspend fun getProgramasEntre(canales: List<String>, desde: Long, hasta: Long): List<EpgProgrammeEntity> =
        lista("SELECT * FROM epg_programmes WHERE channelId IN (?) AND endTimestamp > ? AND startTimestamp < ? ORDER BY startTimestamp",
            canales, desde, hasta, leer = ::programa)

    override suspend fun getEpgCount(): Int = cuenta("SELECT COUNT(*) FROM epg_programmes")

    /**
     * Counts programmes that have not ended at nowEpoch, including ones already running.
     */
    override suspend fun countFutureEpg(nowEpoch: Long): Int = cuenta("SELECT COUNT(*) FROM epg_programmes WHERE endTimestamp > ?", nowEpoch)

    /**
     * Deletes only programmes that ended strictly before cutoffEpoch; one that ends exactly at the
     * cutoff stays.
     */
    override suspend fun cleanOldEpg(cutoffEpoch: Long) { escribir("DELETE FROM epg_programmes WHERE endTimestamp < ?", cutoffEpoch) }

    override suspend fun clearAllEpg() { escribir("DELETE FROM epg_programmes") }

    /**
     * Counts distinct channels with at least one programme ending after ahoraS.
     * canalesConFuturoDeLaNueva runs the same count over the staging table.
     */
    override suspend fun canalesConFuturo(ahoraS: Long): Int =
        cuenta("SELECT COUNT(DISTINCT channelId) FROM epg_programmes WHERE endTimestamp > ?", ahoraS)

    override suspend fun canalesConFuturoDeLaNueva(ahoraS: Long): Int =
        cuenta("SELECT COUNT(DISTINCT channelId) FROM epg_programmes_nueva WHERE endTimestamp > ?", ahoraS)

    override suspend fun canalesConGuia(): Int = cuenta("SELECT COUNT(DISTINCT channelId) FROM epg_programmes")

    /**
     * ahoraS is bound twice, once for each side of the running test.
     */
    override suspend fun canalesConProgramaAhora(ahoraS: Long): Int =
        cuenta("SELECT COUNT(DISTINCT channelId) FROM epg_programmes WHERE startTimestamp <= ? AND endTimestamp > ?", ahoraS, ahoraS)

    override suspend fun programasFuturosDeLaNueva(ahoraS: Long): Int =
        cuenta("SELECT COUNT(*) FROM epg_programmes_nueva WHERE endTimestamp > ?", ahoraS)

    /**
     * MAX over an empty table still returns one row holding NULL, which primero turns into null,
     * so null means there are no guide rows.
     */
    override suspend fun cuandoSeBajoLaGuia(): Long? = una("SELECT MAX(cachedAt) FROM epg_programmes") { it.primero() }

    override suspend fun ultimoFinDeLaGuia(): Long? = una("SELECT MAX(endTimestamp) FROM epg_programmes") { it.primero() }

    /**
     * An aggregate without GROUP BY always returns exactly one row, so the !! holds even on an
     * empty table. In that case n is 0, and ini, fin and bytes are NULL, which the mapper turns
     * into 0.
     */
    override suspend fun medidaDeLaGuia(): MedidaDeLaGuia =
        una("SELECT COUNT(*) AS n, MIN(startTimestamp) AS ini, MAX(endTimestamp) AS fin, " +
            "SUM(LENGTH(title) + COALESCE(LENGTH(description), 0)) AS bytes FROM epg_programmes") {
            // bytes sums the SQLite LENGTH of title and description, which for text counts
            // characters; a NULL description adds 0.
            MedidaDeLaGuia(it.entero("n") ?: 0, it.largo("ini") ?: 0L, it.largo("fin") ?: 0L, it.largo("bytes") ?: 0L)
        }!!

    /**
     * Copies every staged programme into epg_programmes, leaving the id column out of the column
     * list. The staged rows remain in epg_programmes_nueva until vaciarGuiaNueva deletes them.
     */
    override suspend fun pasarLaGuiaNueva() {
        escribir("INSERT INTO epg_programmes (channelId, title, description, category, startTimestamp, endTimestamp, cachedAt) " +
            "SELECT channelId, title, description, category, startTimestamp, endTimestamp, cachedAt FROM epg_programmes_nueva")
    }

    override suspend fun vaciarGuiaNueva() { escribir("DELETE FROM epg_programmes_nueva") }

    // ─── VOD Categories ─────────────────────────────────────────────────

    override suspend fun getAllVodCategories(): List<VodCategoryEntity> =
        lista("SELECT * FROM vod_categories ORDER BY rowid") { VodCategoryEntity(it.texto("categoryId").orEmpty(), it.texto("name").orEmpty(), it.largo("cachedAt") ?: 0L) }

    override suspend fun clearAllVodCategories() { escribir("DELETE FROM vod_categories") }

    /**
     * getAllVodCategories reads these rows back ORDER BY rowid rather than by name.
     */
    override suspend fun insertVodCategories(categories: List<VodCategoryEntity>) = insertar(vodCategoryReplace, categories)

    override suspend fun getVodCategoryCount(): Int = cuenta("SELECT COUNT(*) FROM vod_categories")

    // ─── VOD ────────────────────────────────────────────────────────────

    override suspend fun getAllVod(): List<VodCacheEntity> = lista("SELECT * FROM vod_cache", leer = ::vod)

    /**
     * updateVodDetail sets detailCached to 1. Rows still at 0 are the ones getUncachedVod and
     * idsVodSinFicha return.
     */
    override suspend fun getAllCachedVod(): List<VodCacheEntity> = lista("SELECT * FROM vod_cache WHERE detailCached = 1", leer = ::vod)

    /**
     * Puts the newest added first, and rows with a NULL added last in DESC order; ties are broken
     * by name.
     */
    override suspend fun getVodByCategory(categoryId: String): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE categoryId = ? ORDER BY added DESC, name", categoryId, leer = ::vod)

    /**
     * Returns null when no row has this vodId.
     */
    override suspend fun getVod(vodId: Int): VodCacheEntity? = una("SELECT * FROM vod_cache WHERE vodId = ?", vodId, leer = ::vod)

    override suspend fun getVodCount(): Int = cuenta("SELECT COUNT(*) FROM vod_cache")

    override suspend fun getCachedVodCount(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE detailCached = 1")

    override suspend fun getAllVodIds(): List<Int> = lista("SELECT vodId FROM vod_cache") { it.entero("vodId")!! }

    override suspend fun vodPorIds(ids: List<Int>): List<VodCacheEntity> = lista("SELECT * FROM vod_cache WHERE vodId IN (?)", ids, leer = ::vod)

    override suspend fun deleteVodByIds(ids: List<Int>) { escribir("DELETE FROM vod_cache WHERE vodId IN (?)", ids) }

    /**
     * Removes rows whose cachedAt is below beforeTimestamp. updateVodDetail writes cachedAt in
     * milliseconds from System.currentTimeMillis, so the cutoff has to be in the same unit to
     * compare with those rows.
     */
    override suspend fun deleteStaleVod(beforeTimestamp: Long) { escribir("DELETE FROM vod_cache WHERE cachedAt < ?", beforeTimestamp) }

    override suspend fun borrarVod(vodId: Int) { escribir("DELETE FROM vod_cache WHERE vodId = ?", vodId) }

    override suspend fun clearAllVod() { escribir("DELETE FROM vod_cache") }

    /**
     * Wraps the vararg array as a list for the adapter; calling it with no arguments makes an
     * empty batch.
     */
    override suspend fun insertVodRaw(vararg vod: VodCacheEntity) = insertar(vodReplace, vod.asList())

    override suspend fun insertVodBulkRaw(items: List<VodCacheEntity>) = insertar(vodIgnore, items)

    override suspend fun insertVodListRaw(vods: List<VodCacheEntity>) = insertar(vodReplace, vods)

    override suspend fun getUncachedVod(limit: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE detailCached = 0 ORDER BY added DESC LIMIT ?", limit, leer = ::vod)

    override suspend fun getDetailCachedVodIds(): List<Int> = lista("SELECT vodId FROM vod_cache WHERE detailCached = 1") { it.entero("vodId")!! }

    override suspend fun updateVodDetail(
        vodId: Int, backdropUrl: String?, movieImage: String?, genre: String?, plot: String?, castVal: String?,
        director: String?, releaseDate: String?, duration: String?, durationSecs: Int?, rating: String?, tmdbId: String?,
    ) {
        // Each COALESCE(?, column) keeps the stored value when its argument is null, so a partial
        // detail only overwrites the fields it brings, while detailCached and cachedAt are always
        // set. The binding order is the eleven detail values, then the current time in
        // milliseconds, then vodId. `cast` is quoted because CAST is an SQL keyword.
        escribir("UPDATE vod_cache SET backdropUrl = COALESCE(?, backdropUrl), movieImage = COALESCE(?, movieImage), " +
            "genre = COALESCE(?, genre), plot = COALESCE(?, plot), `cast` = COALESCE(?, `cast`), director = COALESCE(?, director), " +
            "releaseDate = COALESCE(?, releaseDate), duration = COALESCE(?, duration), durationSecs = COALESCE(?, durationSecs), " +
            "rating = COALESCE(?, rating), tmdbId = COALESCE(?, tmdbId), detailCached = 1, cachedAt = ? WHERE vodId = ?",
            backdropUrl, movieImage, genre, plot, castVal, director, releaseDate, duration, durationSecs, rating, tmdbId,
            System.currentTimeMillis(), vodId)
    }

    override suspend fun updateVodDuration(vodId: Int, durationSecs: Int) {
        // Overwrites durationSecs without condition, unlike updateTmdbData, which only fills an
        // empty one.
        escribir("UPDATE vod_cache SET durationSecs = ? WHERE vodId = ?", durationSecs, vodId)
    }

    override suspend fun getUncachedVodByCategory(categoryId: String): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE detailCached = 0 AND categoryId = ?", categoryId, leer = ::vod)

    /**
     * Maps the seven-column listing query by name; vodId is required.
     */
    private fun listadoVod(f: Fila) = VodListado(
        f.entero("vodId")!!, f.texto("categoryId"), f.texto("containerExtension"), f.texto("name").orEmpty(),
        f.texto("streamIcon"), f.largo("added"), f.texto("genre"),
    )

    override suspend fun getVodListado(): List<VodListado> =
        lista("SELECT vodId, categoryId, containerExtension, name, streamIcon, added, genre FROM vod_cache", leer = ::listadoVod)

    override suspend fun getVodListadoDe(ids: List<Int>): List<VodListado> =
        lista("SELECT vodId, categoryId, containerExtension, name, streamIcon, added, genre FROM vod_cache WHERE vodId IN (?)", ids, leer = ::listadoVod)

    override suspend fun actualizarListadoVod(
        vodId: Int, categoryId: String?, containerExtension: String?, name: String?, streamIcon: String?, added: Long?, genre: String?,
    ) {
        // Only name is protected by COALESCE. categoryId, containerExtension, streamIcon, added
        // and genre are overwritten even with null. Example: a null genre clears the stored genre,
        // while a null name keeps the old name.
        escribir("UPDATE vod_cache SET categoryId = ?, containerExtension = ?, name = COALESCE(?, name), streamIcon = ?, added = ?, genre = ? WHERE vodId = ?",
            categoryId, containerExtension, name, streamIcon, added, genre, vodId)
    }

    /**
     * Excludes NULL genres and genres holding only spaces, since TRIM turns '  ' into '', which
     * then fails the != '' test.
     */
    private val conGenero = "genre IS NOT NULL AND TRIM(genre) != ''"

    override suspend fun getVodWithGenres(): List<VodCacheEntity> = lista("SELECT * FROM vod_cache WHERE $conGenero", leer = ::vod)

    /**
     * Runs the same query as getVodWithGenres.
     */
    override suspend fun getAllVodWithGenre(): List<VodCacheEntity> = lista("SELECT * FROM vod_cache WHERE $conGenero", leer = ::vod)

    /**
     * Aliases vodId to id and rating5Based to nota so that the indice mapper serves VOD and series
     * alike; a missing added arrives as 0.
     */
    private val columnasDeIndiceVod = "vodId AS id, name, genre, generosClas, seccion, COALESCE(added, 0) AS added, anio, rating5Based AS nota"

    /**
     * An empty secciones list matches nothing.
     */
    override suspend fun indiceVod(secciones: List<String>): List<EntradaDeIndice> =
        lista("SELECT $columnasDeIndiceVod FROM vod_cache WHERE seccion IN (?)", secciones, leer = ::indice)

    override suspend fun indiceVodEntero(): List<EntradaDeIndice> = lista("SELECT $columnasDeIndiceVod FROM vod_cache", leer = ::indice)

    override suspend fun indiceVodDe(ids: List<Int>): List<EntradaDeIndice> =
        lista("SELECT $columnasDeIndiceVod FROM vod_cache WHERE vodId IN (?)", ids, leer = ::indice)

    override suspend fun idsVodSinFicha(): List<Int> = lista("SELECT vodId FROM vod_cache WHERE detailCached = 0") { it.entero("vodId")!! }

    /**
     * `cast` stays unaliased because porNormalizar reads it under that name.
     */
    override suspend fun vodSinNormalizar(limite: Int): List<FilaPorNormalizar> =
        lista("SELECT vodId AS id, name, genre, `cast`, director, tmdbCast, tmdbDirector FROM vod_cache WHERE nameNorm IS NULL LIMIT ?", limite, leer = ::porNormalizar)

    /**
     * Writing a non-null nameNorm takes the row out of vodSinNormalizar and
     * contarVodSinNormalizar.
     */
    override suspend fun escribirNormVod(id: Int, nameNorm: String, castNorm: String?, directorNorm: String?, genreNorm: String?) {
        escribir("UPDATE vod_cache SET nameNorm = ?, castNorm = ?, directorNorm = ?, genreNorm = ? WHERE vodId = ?", nameNorm, castNorm, directorNorm, genreNorm, id)
    }

    /**
     * Returns up to n rows with no claveTitulo. ponerClaveVod, escribirClasificacionVod and
     * escribirCalculadoVod each write a non-null key, which removes the row from later batches.
     */
    override suspend fun vodSinClave(n: Int): List<NombreSinClave> =
        lista("SELECT vodId, name FROM vod_cache WHERE claveTitulo IS NULL LIMIT ?", n) { NombreSinClave(it.entero("vodId")!!, it.texto("name").orEmpty()) }

    override suspend fun ponerClaveVod(id: Int, clave: String, anioNombre: Int?) {
        escribir("UPDATE vod_cache SET claveTitulo = ?, anioNombre = ? WHERE vodId = ?", clave, anioNombre, id)
    }

    /**
     * Series counterpart of ponerClaveVod, writing to series_cache.
     */
    override suspend fun ponerClaveSerie(id: Int, clave: String, anioNombre: Int?) {
        escribir("UPDATE series_cache SET claveTitulo = ?, anioNombre = ? WHERE seriesId = ?", clave, anioNombre, id)
    }

    /**
     * pattern reaches LIKE unchanged, so the caller supplies any % wildcards. SQLite LIKE ignores
     * case for ASCII letters by default.
     */
    override suspend fun getVodByGenre(pattern: String): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE genre LIKE ? ORDER BY added DESC", pattern, leer = ::vod)

    /**
     * RANDOM() ordering gives a fresh sample of at most 20 rows on each call. pattern is bound
     * first, then excludedIds expands for fueraDe. A row with a NULL categoryId is kept unless ''
     * is in the list.
     */
    override suspend fun getVodsByGenreRandom(pattern: String, excludedIds: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE genre LIKE ? AND $fueraDe ORDER BY RANDOM() LIMIT 20", pattern, excludedIds, leer = ::vod)

    /**
     * Complement of conGenero: selects rows whose genre is NULL or blank.
     */
    override suspend fun getVodWithoutGenre(): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE genre IS NULL OR TRIM(genre) = ''", leer = ::vod)

    override suspend fun getGenerosDeVod(): List<VodGenero> =
        lista("SELECT vodId, categoryId, genre FROM vod_cache") { VodGenero(it.entero("vodId")!!, it.texto("categoryId"), it.texto("genre")) }

    /**
     * Returns each non-null generosClas string, one per row, with duplicates kept, after applying
     * the fueraDe category filter.
     */
    override suspend fun getGenerosClasDeVod(excluidas: List<String>): List<String> =
        lista("SELECT generosClas FROM vod_cache WHERE generosClas IS NOT NULL AND $fueraDe", excluidas) { it.texto("generosClas").orEmpty() }

    /**
     * Groups rows by their exact generosBrutos string and orders the combinations from most to
     * least frequent.
     */
    override suspend fun combinacionesDeGenerosVod(): List<CombinacionDeGeneros> =
        lista("SELECT generosBrutos, COUNT(*) AS n FROM vod_cache WHERE generosBrutos IS NOT NULL GROUP BY generosBrutos ORDER BY n DESC") {
            CombinacionDeGeneros(it.texto("generosBrutos").orEmpty(), it.entero("n") ?: 0)
        }

    /**
     * genero is wrapped in % in SQL, so it matches anywhere in genre. For example, 'drama' matches
     * 'Comedy, Drama', since LIKE ignores ASCII case.
     */
    override suspend fun getVodDeGenero(genero: String, excluidas: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE genre LIKE '%' || ? || '%' AND $fueraDe ORDER BY added DESC", genero, excluidas, leer = ::vod)

    /**
     * The pattern puts a '|' on each side of genero, so it only matches a whole entry: 'drama'
     * matches '|accion|drama|' but 'dram' does not. A stored value lacking the bars at its ends
     * cannot match its first or last entry.
     */
    override suspend fun getVodDeGeneroClas(genero: String, excluidas: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE generosClas LIKE '%|' || ? || '|%' AND $fueraDe ORDER BY added DESC", genero, excluidas, leer = ::vod)

    override suspend fun getVodDeSeccion(seccion: String, excluidas: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE seccion = ? AND $fueraDe ORDER BY added DESC", seccion, excluidas, leer = ::vod)

    /**
     * The year falls back from anio to anioNombre to 0, so a row with neither is left out whenever
     * anioMinimo is above 0. excluidas expands first, then anioMinimo and limit are bound.
     */
    override suspend fun getNovedadesVod(limit: Int, excluidas: List<String>, anioMinimo: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE $fueraDe AND COALESCE(anio, anioNombre, 0) >= ? ORDER BY added DESC LIMIT ?",
            excluidas, anioMinimo, limit, leer = ::vod)

    /**
     * COALESCE(anio, anioNombre) has no default, so a row with no year yields NULL, and NULL IN
     * (...) is never true. The three lists expand in turn: an empty anios returns nothing, while
     * an empty seccionesFuera or excluidas excludes nothing.
     */
    override suspend fun getRecientesVod(limite: Int, anios: List<Int>, seccionesFuera: List<String>, excluidas: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE COALESCE(anio, anioNombre) IN (?) AND COALESCE(seccion, '') NOT IN (?) AND $fueraDe ORDER BY added DESC LIMIT ?",
            anios, seccionesFuera, excluidas, limite, leer = ::vod)

    override suspend fun getRecentlyAddedVod(limit: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache ORDER BY added DESC LIMIT ?", limit, leer = ::vod)

    override suspend fun getRandomVodsExcluding(excludedIds: List<String>, limit: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE $fueraDe ORDER BY RANDOM() LIMIT ?", excludedIds, limit, leer = ::vod)

    /**
     * Short means 1 to 5399 seconds, that is, under 90 minutes. NULL and 0 durations are left out.
     */
    override suspend fun getRandomShortMovies(excludedIds: List<String>): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE durationSecs > 0 AND durationSecs < 5400 AND $fueraDe ORDER BY RANDOM() LIMIT 20", excludedIds, leer = ::vod)

    /**
     * Matches 'document' anywhere in genre, or the '|documental|' entry in generosClas. una keeps
     * the single random row, or returns null.
     */
    override suspend fun getRandomDocumentaryVod(excludedIds: List<String>): VodCacheEntity? =
        una("SELECT * FROM vod_cache WHERE (genre LIKE '%document%' OR generosClas LIKE '%|documental|%') AND $fueraDe ORDER BY RANDOM() LIMIT 1", excludedIds, leer = ::vod)

    override suspend fun getRandomProgramaTvVod(excludedIds: List<String>): VodCacheEntity? =
        una("SELECT * FROM vod_cache WHERE (seccion LIKE '%PROGRAMA%' OR genre LIKE '%programa%') AND $fueraDe ORDER BY RANDOM() LIMIT 1", excludedIds, leer = ::vod)

    /**
     * Uses 6000 seconds, which is 100 minutes, while countShortMovies90 uses the same 5400-second
     * bound as getRandomShortMovies.
     */
    override suspend fun countShortMovies100(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE durationSecs > 0 AND durationSecs < 6000")

    override suspend fun countShortMovies90(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE durationSecs > 0 AND durationSecs < 5400")

    /**
     * A duration of 0 counts as missing, the same as NULL.
     */
    override suspend fun countVodsWithoutDuration(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE durationSecs IS NULL OR durationSecs = 0")

    /**
     * Finds up to limit rows that hold a non-blank duration text while durationSecs is NULL or 0.
     */
    override suspend fun getVodsWithDurationStringOnly(limit: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE duration IS NOT NULL AND TRIM(duration) != '' AND (durationSecs IS NULL OR durationSecs = 0) LIMIT ?", limit, leer = ::vod)

    override suspend fun getVodsWithTmdbButNoDuration(): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE tmdbId IS NOT NULL AND tmdbId != '' AND (durationSecs IS NULL OR durationSecs = 0)", leer = ::vod)

    // ─── VOD • Clasificación ────────────────────────────────────────────

    private val columnasParaClasificarVod =
        "vodId AS id, name, genre, categoryId, releaseDate, seccion, generosClas, anio, generosBrutos, claveTitulo, anioNombre"

    /**
     * Returns null both when the vodId is missing and when its seccion is NULL.
     */
    override suspend fun seccionDeVod(id: Int): String? = una("SELECT seccion FROM vod_cache WHERE vodId = ?", id) { it.texto("seccion") }

    override suspend fun getVodParaClasificar(): List<FichaParaClasificar> = lista("SELECT $columnasParaClasificarVod FROM vod_cache", leer = ::ficha)

    override suspend fun getVodParaClasificarDe(ids: List<Int>): List<FichaParaClasificar> =
        lista("SELECT $columnasParaClasificarVod FROM vod_cache WHERE vodId IN (?)", ids, leer = ::ficha)

    /**
     * Selects rows with a NULL seccion. clasificarVod and escribirClasificacionVod write a
     * non-null seccion, so the row leaves this list.
     */
    override suspend fun getVodSinClasificar(): List<FichaParaClasificar> =
        lista("SELECT $columnasParaClasificarVod FROM vod_cache WHERE seccion IS NULL", leer = ::ficha)

    /**
     * generos and anio are overwritten even when null; only seccion is non-nullable.
     */
    override suspend fun clasificarVod(id: Int, seccion: String, generos: String?, anio: Int?) {
        escribir("UPDATE vod_cache SET seccion = ?, generosClas = ?, anio = ? WHERE vodId = ?", seccion, generos, anio, id)
    }

    /**
     * Writes the classification and the derived title key in a single UPDATE, so both sets of
     * columns change together for this row.
     */
    override suspend fun escribirClasificacionVod(id: Int, seccion: String, generos: String?, anio: Int?, brutos: String, clave: String, anioNombre: Int?) {
        escribir("UPDATE vod_cache SET seccion = ?, generosClas = ?, anio = ?, generosBrutos = ?, claveTitulo = ?, anioNombre = ? WHERE vodId = ?",
            seccion, generos, anio, brutos, clave, anioNombre, id)
    }

    /**
     * Updates only the derived columns and leaves seccion, generosClas and anio as they are.
     */
    override suspend fun escribirCalculadoVod(id: Int, brutos: String, clave: String, anioNombre: Int?) {
        escribir("UPDATE vod_cache SET generosBrutos = ?, claveTitulo = ?, anioNombre = ? WHERE vodId = ?", brutos, clave, anioNombre, id)
    }

    override suspend fun contarVodDeSeccion(seccion: String): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE seccion = ?", seccion)

    /**
     * Rows with a NULL seccion are left out of the groups; contarVodSinClasificar counts them
     * instead.
     */
    override suspend fun contarVodPorSeccion(): List<Recuento> =
        lista("SELECT seccion AS clave, COUNT(*) AS n FROM vod_cache WHERE seccion IS NOT NULL GROUP BY seccion", leer = ::recuento)

    override suspend fun contarVodSinClasificar(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE seccion IS NULL")

    override suspend fun contarVodSinClave(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE claveTitulo IS NULL")

    override suspend fun contarVodSinNormalizar(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE nameNorm IS NULL")

    override suspend fun contarVodConGenero(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE $conGenero")

    override suspend fun contarVodConLogo(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE tmdbLogoUrl IS NOT NULL AND tmdbLogoUrl != ''")

    override suspend fun contarVodConFondo(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE backdropUrl IS NOT NULL AND backdropUrl != ''")

    /**
     * Counts cover URLs that do not contain 'tmdb.org'. NULL and empty values are not counted.
     */
    override suspend fun contarVodCaratulaFueraDeTmdb(): Int =
        cuenta("SELECT COUNT(*) FROM vod_cache WHERE streamIcon IS NOT NULL AND streamIcon != '' AND streamIcon NOT LIKE '%tmdb.org%'")

    override suspend fun contarVodSinMirarTmdb(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE tmdbCached = 0")

    override suspend fun contarVodConReintentoTmdb(): Int = cuenta("SELECT COUNT(*) FROM vod_cache WHERE tmdbReintentar IS NOT NULL")

    /**
     * alta is added, or cachedAt when added is NULL; anioNombre is aliased to anio for copia.
     */
    override suspend fun titulosVod(): List<CopiaEnCache> =
        lista("SELECT vodId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM vod_cache", leer = ::copia)

    /**
     * Returns one row per matching record, so a key held by two rows comes back twice, and keys
     * not in claves are never returned.
     */
    override suspend fun titulosVodDe(claves: List<String>): List<TituloGuardado> =
        lista("SELECT claveTitulo, anioNombre FROM vod_cache WHERE claveTitulo IN (?)", claves) { TituloGuardado(it.texto("claveTitulo").orEmpty(), it.entero("anioNombre")) }

    /**
     * COUNT(DISTINCT) ignores NULL, so rows without a claveTitulo do not add to the count.
     */
    override suspend fun titulosUnicosVod(): Int = cuenta("SELECT COUNT(DISTINCT claveTitulo) FROM vod_cache")

    override suspend fun nombresVod(): List<CopiaEnCache> =
        lista("SELECT vodId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM vod_cache ORDER BY name", leer = ::copia)

    /**
     * palabra is matched as a substring of name, and the row whose id is excluir is left out of
     * its own results.
     */
    override suspend fun copiasVod(palabra: String, excluir: Int): List<CopiaEnCache> =
        lista("SELECT vodId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM vod_cache WHERE name LIKE '%' || ? || '%' AND vodId != ?",
            palabra, excluir, leer = ::copia)

    /**
     * Selects only rows with a non-empty logo. seriesConLogo passes null where this passes
     * durationSecs.
     */
    override suspend fun vodConLogo(): List<ConLogo> =
        lista("SELECT vodId, name, tmdbId, durationSecs FROM vod_cache WHERE tmdbLogoUrl IS NOT NULL AND tmdbLogoUrl != ''") {
            ConLogo(it.entero("vodId")!!, it.texto("name").orEmpty(), it.texto("tmdbId"), it.entero("durationSecs"))
        }

    // ─── VOD • TMDb ──────────────────────────────────────────────────────

    override suspend fun getVodsParaTmdb(ahoraS: Long): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE tmdbCached = 0 OR tmdbReintentar <= ? ORDER BY added DESC", ahoraS, leer = ::vod)

    /**
     * Returns rows never looked up on TMDb. getVodsParaTmdb above also returns rows whose
     * tmdbReintentar is at or before ahoraS; a NULL tmdbReintentar never compares as due.
     */
    override suspend fun getVodsWithoutTmdb(): List<VodCacheEntity> = lista("SELECT * FROM vod_cache WHERE tmdbCached = 0", leer = ::vod)

    override suspend fun getRecentVodsWithoutTmdb(limit: Int): List<VodCacheEntity> =
        lista("SELECT * FROM vod_cache WHERE tmdbCached = 0 ORDER BY added DESC LIMIT ?", limit, leer = ::vod)

    override suspend fun updateTmdbData(vodId: Int, logoUrl: String?, cast: String?, director: String?, country: String?, backdropUrl: String?, runtimeSecs: Int) {
        // Writes the TMDb fields as given, so a null clears them, and keeps the old backdropUrl
        // when none is passed. durationSecs is filled only when runtimeSecs is positive and the
        // stored value is NULL or 0, which is why runtimeSecs is bound twice. Example: stored 0
        // with runtimeSecs 5400 gives 5400, while stored 6000 stays 6000. Clearing tmdbReintentar
        // ends any pending retry.
        escribir("UPDATE vod_cache SET tmdbLogoUrl = ?, tmdbCast = ?, tmdbDirector = ?, tmdbCountry = ?, backdropUrl = COALESCE(?, backdropUrl), " +
            "durationSecs = CASE WHEN ? > 0 AND COALESCE(durationSecs, 0) = 0 THEN ? ELSE durationSecs END, " +
            "tmdbCached = 1, tmdbReintentar = NULL WHERE vodId = ?",
            logoUrl, cast, director, country, backdropUrl, runtimeSecs, runtimeSecs, vodId)
    }

    override suspend fun updateTmdbId(vodId: Int, tmdbId: String) { escribir("UPDATE vod_cache SET tmdbId = ? WHERE vodId = ?", tmdbId, vodId) }

    override suspend fun empezarReintentoTmdbVod(id: Int) {
        // Counts one more attempt, marks the row as looked at and clears its retry date. A row
        // that still has no logo then matches rearmarReintentosTmdbVod, which gives it a new date.
        escribir("UPDATE vod_cache SET tmdbCached = 1, tmdbIntentos = COALESCE(tmdbIntentos, 0) + 1, tmdbReintentar = NULL WHERE vodId = ?", id)
    }

    /** The misses without a retry date get one: now plus the wait of their attempt count. */
    private fun rearme(tabla: String) =
        "UPDATE $tabla SET tmdbReintentar = ? + CASE COALESCE(tmdbIntentos, 1) WHEN 1 THEN ? WHEN 2 THEN ? WHEN 3 THEN ? ELSE ? END " +
            "WHERE tmdbCached = 1 AND COALESCE(tmdbLogoUrl, '') = '' AND COALESCE(tmdbIntentos, 0) > 0 AND tmdbReintentar IS NULL"

    /**
     * Binds ahoraS, then d0 to d3 in order. One attempt waits d0, two wait d1, three wait d2, and
     * four or more wait d3. Example: ahoraS 1000, tmdbIntentos 2 and d1 3600 give tmdbReintentar
     * 4600. Returns the number of rows changed.
     */
    override suspend fun rearmarReintentosTmdbVod(ahoraS: Long, d0: Long, d1: Long, d2: Long, d3: Long): Int =
        escribir(rearme("vod_cache"), ahoraS, d0, d1, d2, d3)

    /** Looked-at titles without a logo or a pending retry are spread over the next [ventanaS]. */
    private fun recuperacion(tabla: String, id: String) =
        "UPDATE $tabla SET tmdbIntentos = COALESCE(tmdbIntentos, 0) + 1, tmdbReintentar = ? + ABS($id * 7919) % ? " +
            "WHERE tmdbCached = 1 AND COALESCE(tmdbLogoUrl, '') = '' AND tmdbReintentar IS NULL"

    /**
     * Each row gets now plus ABS(id * 7919) modulo the window, so rows spread across the window by
     * id and a given id always gets the same offset. Example: vodId 3 with ventanaS 100 gives
     * 23757 % 100 = 57, so ahoraS + 57. coerceAtLeast(1) keeps the divisor above 0. Unlike rearme,
     * this counts an attempt and needs no earlier one.
     */
    override suspend fun recuperarLogosTmdbVod(ahoraS: Long, ventanaS: Long): Int =
        escribir(recuperacion("vod_cache", "vodId"), ahoraS, ventanaS.coerceAtLeast(1))

    override suspend fun retirarTmdbDeVod(id: Int) {
        // Clears the TMDb match and its data but keeps tmdbCached = 1, so the tmdbCached = 0
        // queries skip the row. With no logo and no retry date, it still matches the WHERE of
        // recuperarLogosTmdbVod.
        escribir("UPDATE vod_cache SET tmdbId = NULL, tmdbLogoUrl = NULL, tmdbCast = NULL, tmdbDirector = NULL, tmdbCountry = NULL, " +
            "tmdbCached = 1, tmdbReintentar = NULL WHERE vodId = ?", id)
    }

    // ─── Series Categories ──────────────────────────────────────────────

    override suspend fun getAllSeriesCategories(): List<SeriesCategoryEntity> =
        lista("SELECT * FROM series_categories ORDER BY rowid") { SeriesCategoryEntity(it.texto("categoryId").orEmpty(), it.texto("name").orEmpty(), it.largo("cachedAt") ?: 0L) }

    override suspend fun clearAllSeriesCategories() { escribir("DELETE FROM series_categories") }

    /**
     * getAllSeriesCategories reads these rows back ORDER BY rowid.
     */
    override suspend fun insertSeriesCategories(categories: List<SeriesCategoryEntity>) = insertar(seriesCategoryReplace, categories)

    override suspend fun getSeriesCategoryCount(): Int = cuenta("SELECT COUNT(*) FROM series_categories")

    /**
     * Returns one entry per series with its category; a NULL category stays null.
     */
    override suspend fun getSeriesCategorias(): List<SeriesCategoriaRef> =
        lista("SELECT seriesId, categoryId FROM series_cache") { SeriesCategoriaRef(it.entero("seriesId")!!, it.texto("categoryId")) }

    // ─── Series ─────────────────────────────────────────────────────────

    override suspend fun getAllSeries(): List<SeriesCacheEntity> = lista("SELECT * FROM series_cache", leer = ::serie)

    /**
     * Uses the same ordering as getVodByCategory: newest added first, NULL added last, then by
     * name.
     */
    override suspend fun getSeriesByCategory(catId: String): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE categoryId = ? ORDER BY added DESC, name", catId, leer = ::serie)

    override suspend fun getSeries(seriesId: Int): SeriesCacheEntity? = una("SELECT * FROM series_cache WHERE seriesId = ?", seriesId, leer = ::serie)

    override suspend fun getSeriesCount(): Int = cuenta("SELECT COUNT(*) FROM series_cache")

    override suspend fun getAllSeriesIds(): List<Int> = lista("SELECT seriesId FROM series_cache") { it.entero("seriesId")!! }

    override suspend fun deleteSeriesByIds(ids: List<Int>) { escribir("DELETE FROM series_cache WHERE seriesId IN (?)", ids) }

    override suspend fun deleteStaleSeries(beforeTimestamp: Long) { escribir("DELETE FROM series_cache WHERE cachedAt < ?", beforeTimestamp) }

    override suspend fun borrarSerie(seriesId: Int) { escribir("DELETE FROM series_cache WHERE seriesId = ?", seriesId) }

    override suspend fun clearAllSeries() { escribir("DELETE FROM series_cache") }

    override suspend fun insertSeriesRaw(vararg series: SeriesCacheEntity) = insertar(seriesReplace, series.asList())

    override suspend fun insertSeriesBulkRaw(items: List<SeriesCacheEntity>) = insertar(seriesIgnore, items)

    override suspend fun insertSeriesListRaw(series: List<SeriesCacheEntity>) = insertar(seriesReplace, series)

    override suspend fun getUncachedSeries(limit: Int): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE detailCached = 0 ORDER BY added DESC LIMIT ?", limit, leer = ::serie)

    override suspend fun getSeriesListadoDe(ids: List<Int>): List<SeriesListado> =
        lista("SELECT seriesId, added, categoryId, genre FROM series_cache WHERE seriesId IN (?)", ids) {
            SeriesListado(it.entero("seriesId")!!, it.largo("added"), it.texto("categoryId"), it.texto("genre"))
        }

    /**
     * Only series with a contentUpdatedAt qualify, so the mapper's ?: 0L never applies here.
     */
    override suspend fun getSeriesCambiadas(): List<SerieCambiada> =
        lista("SELECT seriesId, contentUpdatedAt FROM series_cache WHERE contentUpdatedAt IS NOT NULL") {
            SerieCambiada(it.entero("seriesId")!!, it.largo("contentUpdatedAt") ?: 0L)
        }

    /**
     * Returns null both when the series is missing and when it was never marked as changed.
     */
    override suspend fun cambioDeSerie(seriesId: Int): Long? =
        una("SELECT contentUpdatedAt FROM series_cache WHERE seriesId = ?", seriesId) { it.largo("contentUpdatedAt") }

    /**
     * Sets added and contentUpdatedAt to the same value, so the series ranks among the newest both
     * by added DESC and by COALESCE(contentUpdatedAt, added).
     */
    override suspend fun markSeriesChanged(seriesId: Int, added: Long) {
        escribir("UPDATE series_cache SET added = ?, contentUpdatedAt = ? WHERE seriesId = ?", added, added, seriesId)
    }

    /**
     * The added IS NULL guard makes this do nothing for a series that already has a date, so
     * repeated backfills never move an existing date.
     */
    override suspend fun backfillSeriesAdded(seriesId: Int, added: Long) {
        escribir("UPDATE series_cache SET added = ? WHERE seriesId = ? AND added IS NULL", added, seriesId)
    }

    /**
     * A null categoryId is written as NULL.
     */
    override suspend fun actualizarCategoriaSerie(seriesId: Int, categoryId: String?) {
        escribir("UPDATE series_cache SET categoryId = ? WHERE seriesId = ?", categoryId, seriesId)
    }

    override suspend fun actualizarGeneroSerie(seriesId: Int, genero: String) {
        escribir("UPDATE series_cache SET genre = ? WHERE seriesId = ?", genero, seriesId)
    }

    /**
     * Setting detailCached back to 0 puts the series into getUncachedSeries and idsSeriesSinFicha
     * again.
     */
    override suspend fun caducarFichaSerie(seriesId: Int) { escribir("UPDATE series_cache SET detailCached = 0 WHERE seriesId = ?", seriesId) }

    /**
     * Series twin of columnasDeIndiceVod, with seriesId aliased to id.
     */
    private val columnasDeIndiceSeries = "seriesId AS id, name, genre, generosClas, seccion, COALESCE(added, 0) AS added, anio, rating5Based AS nota"

    override suspend fun indiceSeries(secciones: List<String>): List<EntradaDeIndice> =
        lista("SELECT $columnasDeIndiceSeries FROM series_cache WHERE seccion IN (?)", secciones, leer = ::indice)

    override suspend fun indiceSeriesEntero(): List<EntradaDeIndice> = lista("SELECT $columnasDeIndiceSeries FROM series_cache", leer = ::indice)

    override suspend fun indiceSeriesDe(ids: List<Int>): List<EntradaDeIndice> =
        lista("SELECT $columnasDeIndiceSeries FROM series_cache WHERE seriesId IN (?)", ids, leer = ::indice)

    override suspend fun idsSeriesSinFicha(): List<Int> = lista("SELECT seriesId FROM series_cache WHERE detailCached = 0") { it.entero("seriesId")!! }

    override suspend fun getSeriesDeSeccion(seccion: String, excluidas: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE seccion = ? AND $fueraDe ORDER BY added DESC", seccion, excluidas, leer = ::serie)

    override suspend fun getSeriesByGenre(pattern: String): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE genre LIKE ? ORDER BY added DESC", pattern, leer = ::serie)

    override suspend fun getSeriesByGenreRandom(pattern: String, excludedIds: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE genre LIKE ? AND $fueraDe ORDER BY RANDOM() LIMIT 20", pattern, excludedIds, leer = ::serie)

    override suspend fun getAllSeriesWithGenre(): List<SeriesCacheEntity> = lista("SELECT * FROM series_cache WHERE $conGenero", leer = ::serie)

    override suspend fun getSeriesWithoutGenre(): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE genre IS NULL OR TRIM(genre) = ''", leer = ::serie)

    override suspend fun getGenerosDeSeries(): List<VodGenero> =
        lista("SELECT seriesId, categoryId, genre FROM series_cache") { VodGenero(it.entero("seriesId")!!, it.texto("categoryId"), it.texto("genre")) }

    override suspend fun getGenerosClasDeSeries(excluidas: List<String>): List<String> =
        lista("SELECT generosClas FROM series_cache WHERE generosClas IS NOT NULL AND $fueraDe", excluidas) { it.texto("generosClas").orEmpty() }

    override suspend fun getGenerosGuardadosDeSeries(): List<GeneroGuardado> =
        lista("SELECT seriesId, genre FROM series_cache") { GeneroGuardado(it.entero("seriesId")!!, it.texto("genre")) }

    override suspend fun combinacionesDeGenerosSeries(): List<CombinacionDeGeneros> =
        lista("SELECT generosBrutos, COUNT(*) AS n FROM series_cache WHERE generosBrutos IS NOT NULL GROUP BY generosBrutos ORDER BY n DESC") {
            CombinacionDeGeneros(it.texto("generosBrutos").orEmpty(), it.entero("n") ?: 0)
        }

    override suspend fun getSeriesDeGenero(genero: String, excluidas: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE genre LIKE '%' || ? || '%' AND $fueraDe ORDER BY added DESC", genero, excluidas, leer = ::serie)

    override suspend fun getSeriesDeGeneroClas(genero: String, excluidas: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE generosClas LIKE '%|' || ? || '|%' AND $fueraDe ORDER BY added DESC", genero, excluidas, leer = ::serie)

    /**
     * A series whose content changed is ranked by that time, and others by added. Example: one
     * added at 100 but updated at 500 sorts above one added at 400 with no update. excluidas
     * expands first, then limit is bound.
     */
    override suspend fun getNovedadesSeries(limit: Int, excluidas: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE $fueraDe ORDER BY COALESCE(contentUpdatedAt, added) DESC LIMIT ?", excluidas, limit, leer = ::serie)

    /**
     * seccionesFuera and excluidas expand in order, then limite is bound. A NULL seccion becomes
     * '' and so stays unless '' is excluded. Unlike getRecientesVod, there is no year filter.
     */
    override suspend fun getRecientesSeries(limite: Int, seccionesFuera: List<String>, excluidas: List<String>): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE COALESCE(seccion, '') NOT IN (?) AND $fueraDe ORDER BY COALESCE(contentUpdatedAt, added) DESC LIMIT ?",
            seccionesFuera, excluidas, limite, leer = ::serie)

    override suspend fun getRecentlyAddedSeries(limit: Int): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache ORDER BY added DESC LIMIT ?", limit, leer = ::serie)

    override suspend fun getRandomSeriesExcluding(excludedIds: List<String>, limit: Int): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE $fueraDe ORDER BY RANDOM() LIMIT ?", excludedIds, limit, leer = ::serie)

    override suspend fun getRandomDocumentarySeries(excludedIds: List<String>): SeriesCacheEntity? =
        una("SELECT * FROM series_cache WHERE (genre LIKE '%document%' OR generosClas LIKE '%|documental|%') AND $fueraDe ORDER BY RANDOM() LIMIT 1", excludedIds, leer = ::serie)

    override suspend fun getRandomProgramaTvSerie(excludedIds: List<String>): SeriesCacheEntity? =
        una("SELECT * FROM series_cache WHERE (seccion LIKE '%PROGRAMA%' OR genre LIKE '%programa%') AND $fueraDe ORDER BY RANDOM() LIMIT 1", excludedIds, leer = ::serie)

    override suspend fun getSeriesStamps(): List<SeriesStamp> =
        lista("SELECT seriesId, added FROM series_cache") { SeriesStamp(it.entero("seriesId")!!, it.largo("added")) }

    override suspend fun seriesPorIds(ids: List<Int>): List<SeriesCacheEntity> = lista("SELECT * FROM series_cache WHERE seriesId IN (?)", ids, leer = ::serie)

    // ─── Series • Clasificación ─────────────────────────────────────────

    private val columnasParaClasificarSeries =
        "seriesId AS id, name, genre, categoryId, releaseDate, seccion, generosClas, anio, generosBrutos, claveTitulo, anioNombre"

    override suspend fun seccionDeSerie(id: Int): String? = una("SELECT seccion FROM series_cache WHERE seriesId = ?", id) { it.texto("seccion") }

    override suspend fun getSeriesParaClasificar(): List<FichaParaClasificar> = lista("SELECT $columnasParaClasificarSeries FROM series_cache", leer = ::ficha)

    override suspend fun getSeriesParaClasificarDe(ids: List<Int>): List<FichaParaClasificar> =
        lista("SELECT $columnasParaClasificarSeries FROM series_cache WHERE seriesId IN (?)", ids, leer = ::ficha)

    override suspend fun getSeriesSinClasificar(): List<FichaParaClasificar> =
        lista("SELECT $columnasParaClasificarSeries FROM series_cache WHERE seccion IS NULL", leer = ::ficha)

    override suspend fun clasificarSerie(id: Int, seccion: String, generos: String?, anio: Int?) {
        escribir("UPDATE series_cache SET seccion = ?, generosClas = ?, anio = ? WHERE seriesId = ?", seccion, generos, anio, id)
    }

    /**
     * Series counterpart of escribirClasificacionVod: classification and derived title key are
     * written in one UPDATE.
     */
    override suspend fun escribirClasificacionSerie(id: Int, seccion: String, generos: String?, anio: Int?, brutos: String, clave: String, anioNombre: Int?) {
        escribir("UPDATE series_cache SET seccion = ?, generosClas = ?, anio = ?, generosBrutos = ?, claveTitulo = ?, anioNombre = ? WHERE seriesId = ?",
            seccion, generos, anio, brutos, clave, anioNombre, id)
    }

    override suspend fun escribirCalculadoSerie(id: Int, brutos: String, clave: String, anioNombre: Int?) {
        escribir("UPDATE series_cache SET generosBrutos = ?, claveTitulo = ?, anioNombre = ? WHERE seriesId = ?", brutos, clave, anioNombre, id)
    }

    override suspend fun contarSeriesSinClasificar(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE seccion IS NULL")

    override suspend fun contarSeriesDeSeccion(seccion: String): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE seccion = ?", seccion)

    override suspend fun contarSeriesPorSeccion(): List<Recuento> =
        lista("SELECT seccion AS clave, COUNT(*) AS n FROM series_cache WHERE seccion IS NOT NULL GROUP BY seccion", leer = ::recuento)

    /**
     * Works like escribirNormVod; a non-null nameNorm takes the series out of seriesSinNormalizar
     * and contarSeriesSinNormalizar.
     */
    override suspend fun escribirNormSeries(id: Int, nameNorm: String, castNorm: String?, directorNorm: String?, genreNorm: String?) {
        escribir("UPDATE series_cache SET nameNorm = ?, castNorm = ?, directorNorm = ?, genreNorm = ? WHERE seriesId = ?", nameNorm, castNorm, directorNorm, genreNorm, id)
    }

    override suspend fun seriesSinClave(n: Int): List<NombreSinClave> =
        lista("SELECT seriesId, name FROM series_cache WHERE claveTitulo IS NULL LIMIT ?", n) { NombreSinClave(it.entero("seriesId")!!, it.texto("name").orEmpty()) }

    override suspend fun contarSeriesSinClave(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE claveTitulo IS NULL")

    override suspend fun seriesSinNormalizar(limite: Int): List<FilaPorNormalizar> =
        lista("SELECT seriesId AS id, name, genre, `cast`, director, tmdbCast, tmdbDirector FROM series_cache WHERE nameNorm IS NULL LIMIT ?", limite, leer = ::porNormalizar)

    override suspend fun contarSeriesSinNormalizar(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE nameNorm IS NULL")

    override suspend fun contarSeriesConGenero(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE $conGenero")

    override suspend fun contarSeriesConLogo(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE tmdbLogoUrl IS NOT NULL AND tmdbLogoUrl != ''")

    override suspend fun contarSeriesConFondo(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE backdropUrl IS NOT NULL AND backdropUrl != ''")

    override suspend fun contarSeriesCaratulaFueraDeTmdb(): Int =
        cuenta("SELECT COUNT(*) FROM series_cache WHERE cover IS NOT NULL AND cover != '' AND cover NOT LIKE '%tmdb.org%'")

    override suspend fun contarSeriesSinMirarTmdb(): Int = cuenta("SELECT COUNT(*) FROM series_cache WHERE tmdbCached = 0")

    override suspend fun titulosSeries(): List<CopiaEnCache> =
        lista("SELECT seriesId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM series_cache", leer = ::copia)

    override suspend fun titulosSeriesDe(claves: List<String>): List<TituloGuardado> =
        lista("SELECT claveTitulo, anioNombre FROM series_cache WHERE claveTitulo IN (?)", claves) { TituloGuardado(it.texto("claveTitulo").orEmpty(), it.entero("anioNombre")) }

    override suspend fun titulosUnicosSeries(): Int = cuenta("SELECT COUNT(DISTINCT claveTitulo) FROM series_cache")

    override suspend fun nombresSeries(): List<CopiaEnCache> =
        lista("SELECT seriesId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM series_cache ORDER BY name", leer = ::copia)

    override suspend fun copiasSeries(palabra: String, excluir: Int): List<CopiaEnCache> =
        lista("SELECT seriesId AS id, name, anioNombre AS anio, COALESCE(added, cachedAt) AS alta FROM series_cache WHERE name LIKE '%' || ? || '%' AND seriesId != ?",
            palabra, excluir, leer = ::copia)

    /**
     * series_cache rows are read without a duration, so ConLogo gets null for it.
     */
    override suspend fun seriesConLogo(): List<ConLogo> =
        lista("SELECT seriesId, name, tmdbId FROM series_cache WHERE tmdbLogoUrl IS NOT NULL AND tmdbLogoUrl != ''") {
            ConLogo(it.entero("seriesId")!!, it.texto("name").orEmpty(), it.texto("tmdbId"), null)
        }

    // ─── Series • TMDb ──────────────────────────────────────────────────

    override suspend fun getSeriesParaTmdb(ahoraS: Long): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE tmdbCached = 0 OR tmdbReintentar <= ? ORDER BY added DESC", ahoraS, leer = ::serie)

    /**
     * Returns rows never looked up. getSeriesParaTmdb above also returns rows whose tmdbReintentar
     * is at or before ahoraS.
     */
    override suspend fun getSeriesWithoutTmdb(): List<SeriesCacheEntity> = lista("SELECT * FROM series_cache WHERE tmdbCached = 0", leer = ::serie)

    override suspend fun getRecentSeriesWithoutTmdb(limit: Int): List<SeriesCacheEntity> =
        lista("SELECT * FROM series_cache WHERE tmdbCached = 0 ORDER BY added DESC LIMIT ?", limit, leer = ::serie)

    /**
     * Works like updateTmdbData without the runtime step, so durationSecs is not touched.
     */
    override suspend fun updateSeriesTmdbData(seriesId: Int, logoUrl: String?, cast: String?, director: String?, country: String?, backdropUrl: String?) {
        escribir("UPDATE series_cache SET tmdbLogoUrl = ?, tmdbCast = ?, tmdbDirector = ?, tmdbCountry = ?, backdropUrl = COALESCE(?, backdropUrl), " +
            "tmdbCached = 1, tmdbReintentar = NULL WHERE seriesId = ?", logoUrl, cast, director, country, backdropUrl, seriesId)
    }

    override suspend fun updateSeriesTmdbId(seriesId: Int, tmdbId: String) {
        escribir("UPDATE series_cache SET tmdbId = ? WHERE seriesId = ?", tmdbId, seriesId)
    }

    /**
     * Same as empezarReintentoTmdbVod, on series_cache.
     */
    override suspend fun empezarReintentoTmdbSerie(id: Int) {
        escribir("UPDATE series_cache SET tmdbCached = 1, tmdbIntentos = COALESCE(tmdbIntentos, 0) + 1, tmdbReintentar = NULL WHERE seriesId = ?", id)
    }

    override suspend fun rearmarReintentosTmdbSerie(ahoraS: Long, d0: Long, d1: Long, d2: Long, d3: Long): Int =
        escribir(rearme("series_cache"), ahoraS, d0, d1, d2, d3)

    /**
     * Offsets use seriesId in the same formula as recuperarLogosTmdbVod, so a vodId and a seriesId
     * with equal values get the same offset.
     */
    override suspend fun recuperarLogosTmdbSerie(ahoraS: Long, ventanaS: Long): Int =
        escribir(recuperacion("series_cache", "seriesId"), ahoraS, ventanaS.coerceAtLeast(1))

    override suspend fun retirarTmdbDeSerie(id: Int) {
        escribir("UPDATE series_cache SET tmdbId = NULL, tmdbLogoUrl = NULL, tmdbCast = NULL, tmdbDirector = NULL, tmdbCountry = NULL, " +
            "tmdbCached = 1, tmdbReintentar = NULL WHERE seriesId = ?", id)
    }

    // ─── Diario de cambios ──────────────────────────────────────────────

    override suspend fun cambiaronEntre(tipo: Int, desde: Long, hasta: Long): List<Int> =
        lista("SELECT DISTINCT id FROM cambios_catalogo WHERE tipo = ? AND seq > ? AND seq <= ?", tipo, desde, hasta) { it.entero("id")!! }

    /**
     * Counts each id once within the same half-open range as cambiaronEntre, where seq must be
     * above desde and at most hasta. Example: desde 10 and hasta 20 count seq 11 through 20, but
     * not 10.
     */
    override suspend fun cuantosCambiaronEntre(tipo: Int, desde: Long, hasta: Long): Int =
        cuenta("SELECT COUNT(DISTINCT id) FROM cambios_catalogo WHERE tipo = ? AND seq > ? AND seq <= ?", tipo, desde, hasta)

    /**
     * Reads the single row with id 0; returns null when that row is missing or its valor is NULL.
     */
    override suspend fun epocaDelDiario(): Long? = una("SELECT valor FROM catalogo_epoca WHERE id = 0") { it.largo("valor") }

    /**
     * MIN over an empty journal is NULL, which numero turns into 0, so 0 also means the journal is
     * empty. ultimoDelDiario behaves the same way.
     */
    override suspend fun primeroDelDiario(): Long = numero("SELECT MIN(seq) FROM cambios_catalogo")

    override suspend fun ultimoDelDiario(): Long = numero("SELECT MAX(seq) FROM cambios_catalogo")

    override suspend fun tamanoDelDiario(): Int = cuenta("SELECT COUNT(*) FROM cambios_catalogo")

    /**
     * Deletes entries with seq up to and including hasta, the same bound as the upper end of
     * cambiaronEntre, and returns how many rows were removed.
     */
    override suspend fun podarDiario(hasta: Long): Int = escribir("DELETE FROM cambios_catalogo WHERE seq <= ?", hasta)

    // ─── Search (faceted) ───────────────────────────────────────────────

    override suspend fun buscar(consulta: SupportSQLiteQuery): List<ResultadoBusqueda> = performSuspending(__db, true, false) { c ->
        val st = c.prepare(consulta.sql)
        // No list expansion happens here: the query's SQL and bindings are used exactly as the
        // caller built them, and its indices are passed straight to the statement.
        try {
            // Adapts the SupportSQLiteProgram that bindTo expects onto the SQLiteStatement, with
            // bindString mapped to bindText.
            consulta.bindTo(object : SupportSQLiteProgram {
                override fun bindNull(index: Int) = st.bindNull(index)
                override fun bindLong(index: Int, value: Long) = st.bindLong(index, value)
                override fun bindDouble(index: Int, value: Double) = st.bindDouble(index, value)
                override fun bindString(index: Int, value: String) = st.bindText(index, value)
                override fun bindBlob(index: Int, value: ByteArray) = st.bindBlob(index, value)
                override fun clearBindings() = st.clearBindings()
                // close does nothing because the statement is closed in the finally below, after
                // all rows have been read.
                override fun close() = Unit
            })
            val fila = Fila(st)
            val out = ArrayList<ResultadoBusqueda>()
            // out is the lambda's result, and the finally still closes the statement before
            // performSuspending returns it.
            while (st.step()) out.add(resultado(fila))
            out
        } finally {
            st.close()
        }
    }

    /**
     * Returns null when no row has this vodId.
     */
    override suspend fun detalleDePelicula(id: Int): DetalleDeBusqueda? =
        una("SELECT vodId AS id, plot, genre, releaseDate, rating, duration, durationSecs, backdropUrl, tmdbLogoUrl FROM vod_cache WHERE vodId = ?", id, leer = ::detalle)

    override suspend fun detalleDeSerie(id: Int): DetalleDeBusqueda? =
        una("SELECT seriesId AS id, plot, genre, releaseDate, rating, NULL AS duration, NULL AS durationSecs, backdropUrl, tmdbLogoUrl FROM series_cache WHERE seriesId = ?", id, leer = ::detalle)

    // ─── Progreso y reproductor ─────────────────────────────────────────

    override suspend fun getProgress(key: String): CacheProgressEntity? =
        una("SELECT * FROM cache_progress WHERE `key` = ?", key) { CacheProgressEntity(it.texto("key").orEmpty(), it.texto("value").orEmpty(), it.largo("updatedAt") ?: 0L) }

    /**
     * A single progress entry goes through the same batch path as a one-element list, in its own
     * write transaction.
     */
    override suspend fun setProgress(progress: CacheProgressEntity) = insertar(progressReplace, listOf(progress))

    override suspend fun clearAllCacheProgress() { escribir("DELETE FROM cache_progress") }

    /**
     * decidedAtMs >= notOlderThanMs drops decisions made before the cutoff, so a stale preference
     * reads as none. contentId, contentType and episodeId must all equal the stored values.
     */
    override suspend fun getPlaybackEnginePref(contentId: Int, contentType: String, episodeId: Int, notOlderThanMs: Long): PlaybackEnginePrefEntity? =
        una("SELECT * FROM playback_engine_pref WHERE contentId = ? AND contentType = ? AND episodeId = ? AND decidedAtMs >= ?",
            contentId, contentType, episodeId, notOlderThanMs) {
            // forceSoftwareDecoding reads as false when the column is NULL.
            PlaybackEnginePrefEntity(it.entero("contentId")!!, it.texto("contentType").orEmpty(), it.entero("episodeId") ?: 0,
                it.largo("decidedAtMs") ?: 0L, it.si("forceSoftwareDecoding"))
        }

    /**
     * Returns true only for a recent enough preference that forces software decoding; a missing or
     * stale row gives false.
     */
    override suspend fun needsFallbackPlayer(contentId: Int, contentType: String, episodeId: Int, notOlderThanMs: Long): Boolean =
        getPlaybackEnginePref(contentId, contentType, episodeId, notOlderThanMs)?.forceSoftwareDecoding == true

    override suspend fun setPlaybackEnginePref(pref: PlaybackEnginePrefEntity) = insertar(prefReplace, listOf(pref))

    override suspend fun clearAllPlaybackEnginePrefs() { escribir("DELETE FROM playback_engine_pref") }

    companion object {
        /** No query needs a type converter. */
        fun getRequiredConverters(): List<kotlin.reflect.KClass<*>> = emptyList()
    }
}
