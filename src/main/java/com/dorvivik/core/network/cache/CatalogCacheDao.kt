/*
 * Declares the catalog cache's data access contract: live channels and categories, the programme
 * guide, movies (VOD), series, a change log, faceted search, playback progress and player
 * preferences. Most members are abstract and are supplied by the implementation; the default
 * methods only chain them. Each public insert routes its rows through NormalizadorDeCatalogo
 * before reaching its matching Raw method. Bulk replacements keep a fixed order: delete, then
 * update, then insert. The guide is swapped in from a separate "nueva" set in three steps.
 */
package com.dorvivik.core.network.cache

import androidx.sqlite.db.SupportSQLiteQuery
import app.classification.TitleMatcher

/**
 * The default methods hold no state of their own and call only members of this interface or static
 * helpers. Their steps run one after another, so if a step throws, the later steps are skipped and
 * earlier writes stay.
 */
interface CatalogCacheDao {

    // ─── Live Categories ────────────────────────────────────────────────

    suspend fun getAllLiveCategories(): List<LiveCategoryEntity>

    suspend fun clearAllLiveCategories()

    suspend fun insertLiveCategories(categories: List<LiveCategoryEntity>)

    /**
     * Asks CatalogSyncPolicy.shouldReplaceSection with the incoming count before touching the
     * table. When it answers false, the stored categories are left exactly as they were. Clearing
     * must come before inserting; in the other order the rows just written would be wiped.
     */
    suspend fun replaceLiveCategories(categories: List<LiveCategoryEntity>) {
        if (!CatalogSyncPolicy.shouldReplaceSection(categories.size)) return
        clearAllLiveCategories()
        insertLiveCategories(categories)
    }

    // ─── Live Streams ───────────────────────────────────────────────────

    suspend fun getAllLiveStreams(): List<LiveStreamEntity>

    suspend fun getLiveStreamsByCategory(catId: String): List<LiveStreamEntity>

    suspend fun getLiveStreamById(id: Int): LiveStreamEntity?

    suspend fun getLiveStreamsByIds(ids: List<Int>): List<LiveStreamEntity>

    suspend fun getAllLiveStreamIds(): List<Int>

    suspend fun getLiveStreamCount(): Int

    suspend fun getLiveCategoryCount(): Int

    suspend fun deleteLiveStreamsByIds(ids: List<Int>)

    suspend fun clearAllLiveStreams()

    /**
     * Writes rows exactly as given. insertLiveStreams wraps it and normalizes first, so calling
     * this directly skips that step.
     */
    suspend fun insertLiveStreamsRaw(streams: List<LiveStreamEntity>)
    /**
     * Passes the list through NormalizadorDeCatalogo.conNormalizadosLive and inserts what comes
     * back, not the caller's original list.
     */
    suspend fun insertLiveStreams(streams: List<LiveStreamEntity>) {
        insertLiveStreamsRaw(NormalizadorDeCatalogo.conNormalizadosLive(streams))
    }

    suspend fun todosLosCanales(): List<LiveStreamEntity>

    /**
     * Returns at most limite rows. Each row's id pairs with escribirNormCanal, and
     * contarCanalesSinNormalizar reports how many remain.
     */
    suspend fun canalesSinNormalizar(limite: Int): List<FilaCanalPorNormalizar>

    suspend fun contarCanalesSinNormalizar(): Int

    suspend fun escribirNormCanal(id: Int, nameNorm: String)

    // ─── EPG ────────────────────────────────────────────────────────────

    suspend fun insertEpgBulk(programmes: List<EpgProgrammeEntity>)

    /**
     * Writes to EpgProgrammeNuevaEntity, a type separate from the EpgProgrammeEntity rows that the
     * lookups below return. These rows reach the live guide only through sustituirLaGuia.
     */
    suspend fun insertEpgNuevaBulk(programmes: List<EpgProgrammeNuevaEntity>)

    suspend fun getCurrentProgramme(channelId: String, nowEpoch: Long): EpgProgrammeEntity?

    suspend fun getNextProgramme(channelId: String, nowEpoch: Long): EpgProgrammeEntity?

    suspend fun getRecentlyStartedProgrammes(sinceEpoch: Long, nowEpoch: Long, limit: Int = 30): List<EpgProgrammeEntity>

    suspend fun getProgramasEntre(canales: List<String>, desde: Long, hasta: Long): List<EpgProgrammeEntity>

    suspend fun getEpgCount(): Int

    suspend fun countFutureEpg(nowEpoch: Long): Int

    suspend fun cleanOldEpg(cutoffEpoch: Long)

    suspend fun clearAllEpg()

    suspend fun canalesConFuturo(ahoraS: Long): Int

    suspend fun canalesConFuturoDeLaNueva(ahoraS: Long): Int

    suspend fun canalesConGuia(): Int

    suspend fun canalesConProgramaAhora(ahoraS: Long): Int

    suspend fun programasFuturosDeLaNueva(ahoraS: Long): Int

    suspend fun cuandoSeBajoLaGuia(): Long?

    suspend fun ultimoFinDeLaGuia(): Long?

    suspend fun medidaDeLaGuia(): MedidaDeLaGuia

    /**
     * Called only from sustituirLaGuia, between clearing the current guide and emptying the new
     * one.
     */
    suspend fun pasarLaGuiaNueva()

    suspend fun vaciarGuiaNueva()

    /** Cambia la guía vigente por la recién bajada y vacía la temporal. */
    suspend fun sustituirLaGuia() {
        // The current guide is emptied first so old and new programmes never mix. The temporary
        // set is emptied last, because pasarLaGuiaNueva still needs its rows. If pasarLaGuiaNueva
        // throws, the current guide stays empty and the downloaded rows stay in the temporary set.
        clearAllEpg()
        pasarLaGuiaNueva()
        vaciarGuiaNueva()
    }

    // ─── VOD Categories ─────────────────────────────────────────────────

    suspend fun getAllVodCategories(): List<VodCategoryEntity>

    suspend fun clearAllVodCategories()

    suspend fun insertVodCategories(categories: List<VodCategoryEntity>)

    suspend fun getVodCategoryCount(): Int

    /**
     * Same guard and clear-then-insert order as replaceLiveCategories, applied to movie
     * categories.
     */
    suspend fun replaceVodCategories(categories: List<VodCategoryEntity>) {
        if (!CatalogSyncPolicy.shouldReplaceSection(categories.size)) return
        clearAllVodCategories()
        insertVodCategories(categories)
    }

    // ─── VOD ────────────────────────────────────────────────────────────

    suspend fun getAllVod(): List<VodCacheEntity>

    suspend fun getAllCachedVod(): List<VodCacheEntity>

    suspend fun getVodByCategory(categoryId: String): List<VodCacheEntity>

    suspend fun getVod(vodId: Int): VodCacheEntity?

    suspend fun getVodCount(): Int

    suspend fun getCachedVodCount(): Int

    suspend fun getAllVodIds(): List<Int>

    suspend fun vodPorIds(ids: List<Int>): List<VodCacheEntity>

    suspend fun deleteVodByIds(ids: List<Int>)

    suspend fun deleteStaleVod(beforeTimestamp: Long)

    suspend fun borrarVod(vodId: Int)

    suspend fun clearAllVod()

    /**
     * Vararg raw insert with no normalization. insertVod adapts an array to it.
     */
    suspend fun insertVodRaw(vararg vod: VodCacheEntity)
    /**
     * The array becomes a list for the normalizer, which returns a list. That list goes back to an
     * array and is spread into the vararg raw insert.
     */
    suspend fun insertVod(vod: Array<VodCacheEntity>) {
        val list = NormalizadorDeCatalogo.conNormalizadosVod(vod.toList()).toTypedArray()
        insertVodRaw(*list)
    }

    suspend fun insertVodBulkRaw(items: List<VodCacheEntity>)
    /**
     * Same normalization as insertVod, but for a List going to the bulk raw insert.
     */
    suspend fun insertVodBulk(items: List<VodCacheEntity>) {
        insertVodBulkRaw(NormalizadorDeCatalogo.conNormalizadosVod(items))
    }

    suspend fun insertVodListRaw(vods: List<VodCacheEntity>)
    /**
     * A third list-based entry point. It also normalizes with conNormalizadosVod before its own
     * raw insert.
     */
    suspend fun insertVodList(vods: List<VodCacheEntity>) {
        insertVodListRaw(NormalizadorDeCatalogo.conNormalizadosVod(vods))
    }

    /**
     * Without an argument, asks for up to 50 rows.
     */
    suspend fun getUncachedVod(limit: Int = 50): List<VodCacheEntity>

    /** Devuelve IDs de VODs cuyo detalle ya está en caché. */
    suspend fun getDetailCachedVodIds(): List<Int>

    /**
     * Every field after movieImage defaults to null, so a caller can pass just the id and the two
     * images and leave the rest out.
     */
    suspend fun updateVodDetail(
        vodId: Int,
        backdropUrl: String?,
        movieImage: String?,
        genre: String? = null,
        plot: String? = null,
        castVal: String? = null,
        director: String? = null,
        releaseDate: String? = null,
        duration: String? = null,
        durationSecs: Int? = null,
        rating: String? = null,
        tmdbId: String? = null
    )

    suspend fun updateVodDuration(vodId: Int, durationSecs: Int)

    suspend fun getUncachedVodByCategory(categoryId: String): List<VodCacheEntity>

    suspend fun getVodListado(): List<VodListado>

    suspend fun getVodListadoDe(ids: List<Int>): List<VodListado>

    suspend fun actualizarListadoVod(
        vodId: Int,
        categoryId: String?,
        containerExtension: String?,
        name: String?,
        streamIcon: String?,
        added: Long?,
        genre: String?
    )

    /**
     * Makes one actualizarListadoVod call per row, in list order. An empty list makes no calls.
     */
    suspend fun actualizarListadoVodEnLote(filas: List<VodListado>) {
        filas.forEach {
            actualizarListadoVod(it.vodId, it.categoryId, it.containerExtension, it.name, it.streamIcon, it.added, it.genre)
        }
    }

    /**
     * Borra los VOD retirados, refresca el listado y la clave de los que
     * cambiaron e inserta los nuevos, en tandas de 500.
     */
    suspend fun sustituirVod(borrar: List<Int>, cambiadas: List<VodListado>, nuevas: List<VodCacheEntity>) {
        // Deletes in groups of at most 500 ids. For example, 1,201 ids become three deleteVodByIds
        // calls of 500, 500 and 201; an empty list makes no call.
        borrar.chunked(500).forEach { deleteVodByIds(it) }
        // For each changed movie, the listing fields are written first. The title key and year are
        // then recomputed from that same name and stored with ponerClaveVod, so the key follows
        // the new name.
        for (listado in cambiadas) {
            actualizarListadoVod(
                listado.vodId,
                listado.categoryId,
                listado.containerExtension,
                listado.name,
                listado.streamIcon,
                listado.added,
                listado.genre
            )
            // The key and the year both come from listado.name through TitleMatcher, the same
            // derivation that ponerClaves uses.
            val clave = TitleMatcher.normalize(listado.name)
            val year = TitleMatcher.parseYear(listado.name)
            ponerClaveVod(listado.vodId, clave, year)
        }
        // Each new entity first gets its key from conClave(). insertVodBulk then also normalizes
        // it, so new rows arrive with both.
        nuevas.chunked(500).forEach { tanda ->
            insertVodBulk(tanda.map { it.conClave() })
        }
    }

    suspend fun getVodWithGenres(): List<VodCacheEntity>

    suspend fun getAllVodWithGenre(): List<VodCacheEntity>

    suspend fun indiceVod(secciones: List<String>): List<EntradaDeIndice>

    suspend fun indiceVodEntero(): List<EntradaDeIndice>

    suspend fun indiceVodDe(ids: List<Int>): List<EntradaDeIndice>

    suspend fun idsVodSinFicha(): List<Int>

    suspend fun vodSinNormalizar(limite: Int): List<FilaPorNormalizar>

    suspend fun escribirNormVod(id: Int, nameNorm: String, castNorm: String?, directorNorm: String?, genreNorm: String?)

    suspend fun vodSinClave(n: Int): List<NombreSinClave>

    /**
     * Receives a key and year computed by the caller. ponerClaves and sustituirVod derive them
     * with TitleMatcher.
     */
    suspend fun ponerClaveVod(id: Int, clave: String, anioNombre: Int?)

    /**
     * esSerie picks the table for every row in the list. For instance, esSerie = true sends each
     * (id, key, year) to ponerClaveSerie, and no VOD row is touched.
     */
    suspend fun ponerClaves(esSerie: Boolean, filas: List<NombreSinClave>) {
        filas.forEach {
            val clave = TitleMatcher.normalize(it.name)
            val year = TitleMatcher.parseYear(it.name)
            if (esSerie) ponerClaveSerie(it.id, clave, year) else ponerClaveVod(it.id, clave, year)
        }
    }

    suspend fun ponerClaveSerie(id: Int, clave: String, anioNombre: Int?)

    suspend fun getVodByGenre(pattern: String): List<VodCacheEntity>

    suspend fun getVodsByGenreRandom(pattern: String, excludedIds: List<String>): List<VodCacheEntity>

    suspend fun getVodWithoutGenre(): List<VodCacheEntity>

    suspend fun getGenerosDeVod(): List<VodGenero>

    suspend fun getGenerosClasDeVod(excluidas: List<String>): List<String>

    suspend fun combinacionesDeGenerosVod(): List<CombinacionDeGeneros>

    suspend fun getVodDeGenero(genero: String, excluidas: List<String>): List<VodCacheEntity>

    suspend fun getVodDeGeneroClas(genero: String, excluidas: List<String>): List<VodCacheEntity>

    suspend fun getVodDeSeccion(seccion: String, excluidas: List<String>): List<VodCacheEntity>

    suspend fun getNovedadesVod(limit: Int, excluidas: List<String>, anioMinimo: Int): List<VodCacheEntity>

    suspend fun getRecientesVod(
        limite: Int,
        anios: List<Int>,
        seccionesFuera: List<String>,
        excluidas: List<String>
    ): List<VodCacheEntity>

    suspend fun getRecentlyAddedVod(limit: Int): List<VodCacheEntity>

    suspend fun getRandomVodsExcluding(excludedIds: List<String>, limit: Int): List<VodCacheEntity>

    suspend fun getRandomShortMovies(excludedIds: List<String>): List<VodCacheEntity>

    suspend fun getRandomDocumentaryVod(excludedIds: List<String>): VodCacheEntity?

    suspend fun getRandomProgramaTvVod(excludedIds: List<String>): VodCacheEntity?

    suspend fun countShortMovies100(): Int

    suspend fun countShortMovies90(): Int

    suspend fun countVodsWithoutDuration(): Int

    /**
     * Without an argument, asks for up to 500 rows.
     */
    suspend fun getVodsWithDurationStringOnly(limit: Int = 500): List<VodCacheEntity>

    suspend fun getVodsWithTmdbButNoDuration(): List<VodCacheEntity>

    // ─── VOD • Clasificación ────────────────────────────────────────────

    suspend fun seccionDeVod(id: Int): String?

    suspend fun getVodParaClasificar(): List<FichaParaClasificar>

    suspend fun getVodParaClasificarDe(ids: List<Int>): List<FichaParaClasificar>

    suspend fun getVodSinClasificar(): List<FichaParaClasificar>

    suspend fun clasificarVod(id: Int, seccion: String, generos: String?, anio: Int?)

    /**
     * Unpacks each ClasificacionGuardada into one clasificarVod call, in order.
     */
    suspend fun clasificarVodEnLote(filas: List<ClasificacionGuardada>) {
        filas.forEach { clasificarVod(it.id, it.seccion, it.generos, it.anio) }
    }

    suspend fun escribirClasificacionVod(
        id: Int,
        seccion: String,
        generos: String?,
        anio: Int?,
        brutos: String,
        clave: String,
        anioNombre: Int?
    )

    suspend fun escribirCalculadoVod(id: Int, brutos: String, clave: String, anioNombre: Int?)

    suspend fun contarVodDeSeccion(seccion: String): Int

    suspend fun contarVodPorSeccion(): List<Recuento>

    suspend fun contarVodSinClasificar(): Int

    suspend fun contarVodSinClave(): Int

    suspend fun contarVodSinNormalizar(): Int

    suspend fun contarVodConGenero(): Int

    suspend fun contarVodConLogo(): Int

    suspend fun contarVodConFondo(): Int

    suspend fun contarVodCaratulaFueraDeTmdb(): Int

    suspend fun contarVodSinMirarTmdb(): Int

    suspend fun contarVodConReintentoTmdb(): Int

    suspend fun titulosVod(): List<CopiaEnCache>

    suspend fun titulosVodDe(claves: List<String>): List<TituloGuardado>

    suspend fun titulosUnicosVod(): Int

    suspend fun nombresVod(): List<CopiaEnCache>

    suspend fun copiasVod(palabra: String, excluir: Int): List<CopiaEnCache>

    suspend fun vodConLogo(): List<ConLogo>

    // ─── VOD • TMDb ──────────────────────────────────────────────────────

    suspend fun getVodsParaTmdb(ahoraS: Long): List<VodCacheEntity>

    suspend fun getVodsWithoutTmdb(): List<VodCacheEntity>

    suspend fun getRecentVodsWithoutTmdb(limit: Int): List<VodCacheEntity>

    /**
     * backdropUrl defaults to null and runtimeSecs to 0 when omitted. The series counterpart has
     * no runtime parameter and requires backdropUrl.
     */
    suspend fun updateTmdbData(
        vodId: Int,
        logoUrl: String?,
        cast: String?,
        director: String?,
        country: String?,
        backdropUrl: String? = null,
        runtimeSecs: Int = 0
    )

    suspend fun updateTmdbId(vodId: Int, tmdbId: String)

    suspend fun empezarReintentoTmdbVod(id: Int)

    suspend fun rearmarReintentosTmdbVod(ahoraS: Long, d0: Long, d1: Long, d2: Long, d3: Long): Int

    suspend fun recuperarLogosTmdbVod(ahoraS: Long, ventanaS: Long): Int

    suspend fun retirarTmdbDeVod(id: Int)

    // ─── Series Categories ──────────────────────────────────────────────

    suspend fun getAllSeriesCategories(): List<SeriesCategoryEntity>

    suspend fun clearAllSeriesCategories()

    suspend fun insertSeriesCategories(categories: List<SeriesCategoryEntity>)

    suspend fun getSeriesCategoryCount(): Int

    suspend fun getSeriesCategorias(): List<SeriesCategoriaRef>

    /**
     * Same policy guard and clear-then-insert order as the other category replacements, here for
     * series categories.
     */
    suspend fun replaceSeriesCategories(categories: List<SeriesCategoryEntity>) {
        if (!CatalogSyncPolicy.shouldReplaceSection(categories.size)) return
        clearAllSeriesCategories()
        insertSeriesCategories(categories)
    }

    // ─── Series ─────────────────────────────────────────────────────────

    suspend fun getAllSeries(): List<SeriesCacheEntity>

    suspend fun getSeriesByCategory(catId: String): List<SeriesCacheEntity>

    suspend fun getSeries(seriesId: Int): SeriesCacheEntity?

    suspend fun getSeriesCount(): Int

    suspend fun getAllSeriesIds(): List<Int>

    suspend fun deleteSeriesByIds(ids: List<Int>)

    suspend fun deleteStaleSeries(beforeTimestamp: Long)

    suspend fun borrarSerie(seriesId: Int)

    suspend fun clearAllSeries()

    suspend fun insertSeriesRaw(vararg series: SeriesCacheEntity)
    /**
     * Same array-to-list-to-array round trip as insertVod, using the series normalizer.
     */
    suspend fun insertSeries(series: Array<SeriesCacheEntity>) {
        val list = NormalizadorDeCatalogo.conNormalizadosSeries(series.toList()).toTypedArray()
        insertSeriesRaw(*list)
    }

    suspend fun insertSeriesBulkRaw(items: List<SeriesCacheEntity>)
    /**
     * Normalizes with conNormalizadosSeries before the bulk raw insert.
     */
    suspend fun insertSeriesBulk(items: List<SeriesCacheEntity>) {
        insertSeriesBulkRaw(NormalizadorDeCatalogo.conNormalizadosSeries(items))
    }

    suspend fun insertSeriesListRaw(series: List<SeriesCacheEntity>)
    /**
     * List entry point. It also normalizes before its raw insert.
     */
    suspend fun insertSeriesList(series: List<SeriesCacheEntity>) {
        insertSeriesListRaw(NormalizadorDeCatalogo.conNormalizadosSeries(series))
    }

    /**
     * Without an argument, asks for up to 50 rows.
     */
    suspend fun getUncachedSeries(limit: Int = 50): List<SeriesCacheEntity>

    suspend fun getSeriesListadoDe(ids: List<Int>): List<SeriesListado>

    suspend fun getSeriesCambiadas(): List<SerieCambiada>

    suspend fun cambioDeSerie(seriesId: Int): Long?

    suspend fun markSeriesChanged(seriesId: Int, added: Long)

    suspend fun backfillSeriesAdded(seriesId: Int, added: Long)

    suspend fun actualizarCategoriaSerie(seriesId: Int, categoryId: String?)

    suspend fun actualizarGeneroSerie(seriesId: Int, genero: String)

    suspend fun caducarFichaSerie(seriesId: Int)

    /**
     * Borra las series retiradas, aplica los cambios de cada una e inserta
     * las nuevas, en tandas de 500.
     */
    suspend fun sustituirSeries(borrar: List<Int>, cambios: List<CambioDeSerie>, nuevas: List<SeriesCacheEntity>) {
        // Chunks deletions at 500 ids per call, as in sustituirVod. Only after the deletions are
        // the changes applied.
        borrar.chunked(500).forEach { deleteSeriesByIds(it) }
        for (cambio in cambios) {
            // marcarCambiada and rellenarMarca are nullable. Each triggers its write only when it
            // carries a value, and that value is passed as the added timestamp.
            cambio.marcarCambiada?.let { markSeriesChanged(cambio.seriesId, it) }
            cambio.rellenarMarca?.let { backfillSeriesAdded(cambio.seriesId, it) }
            // Category uses a separate flag because the new category may itself be null. With
            // cambiaCategoria = true and categoria = null, null is written; with the flag false,
            // nothing is written.
            if (cambio.cambiaCategoria) {
                actualizarCategoriaSerie(cambio.seriesId, cambio.categoria)
            }
            // Genre is written only when non-null, so a null genre keeps the stored one.
            cambio.genero?.let { actualizarGeneroSerie(cambio.seriesId, it) }
        }
        // New series get conClave() and then normalization inside insertSeriesBulk, in groups of
        // 500.
        nuevas.chunked(500).forEach { tanda ->
            insertSeriesBulk(tanda.map { it.conClave() })
        }
    }

    suspend fun indiceSeries(secciones: List<String>): List<EntradaDeIndice>

    suspend fun indiceSeriesEntero(): List<EntradaDeIndice>

    suspend fun indiceSeriesDe(ids: List<Int>): List<EntradaDeIndice>

    suspend fun idsSeriesSinFicha(): List<Int>

    suspend fun getSeriesDeSeccion(seccion: String, excluidas: List<String>): List<SeriesCacheEntity>

    suspend fun getSeriesByGenre(pattern: String): List<SeriesCacheEntity>

    suspend fun getSeriesByGenreRandom(pattern: String, excludedIds: List<String>): List<SeriesCacheEntity>

    suspend fun getAllSeriesWithGenre(): List<SeriesCacheEntity>

    suspend fun getSeriesWithoutGenre(): List<SeriesCacheEntity>

    suspend fun getGenerosDeSeries(): List<VodGenero>

    suspend fun getGenerosClasDeSeries(excluidas: List<String>): List<String>

    suspend fun getGenerosGuardadosDeSeries(): List<GeneroGuardado>

    suspend fun combinacionesDeGenerosSeries(): List<CombinacionDeGeneros>

    suspend fun getSeriesDeGenero(genero: String, excluidas: List<String>): List<SeriesCacheEntity>

    suspend fun getSeriesDeGeneroClas(genero: String, excluidas: List<String>): List<SeriesCacheEntity>

    suspend fun getNovedadesSeries(limit: Int, excluidas: List<String>): List<SeriesCacheEntity>

    suspend fun getRecientesSeries(
        limite: Int,
        seccionesFuera: List<String>,
        excluidas: List<String>
    ): List<SeriesCacheEntity>

    suspend fun getRecentlyAddedSeries(limit: Int): List<SeriesCacheEntity>

    suspend fun getRandomSeriesExcluding(excludedIds: List<String>, limit: Int): List<SeriesCacheEntity>

    suspend fun getRandomDocumentarySeries(excludedIds: List<String>): SeriesCacheEntity?

    suspend fun getRandomProgramaTvSerie(excludedIds: List<String>): SeriesCacheEntity?

    suspend fun getSeriesStamps(): List<SeriesStamp>

    suspend fun seriesPorIds(ids: List<Int>): List<SeriesCacheEntity>

    // ─── Series • Clasificación ─────────────────────────────────────────

    suspend fun seccionDeSerie(id: Int): String?

    suspend fun getSeriesParaClasificar(): List<FichaParaClasificar>

    suspend fun getSeriesParaClasificarDe(ids: List<Int>): List<FichaParaClasificar>

    suspend fun getSeriesSinClasificar(): List<FichaParaClasificar>

    suspend fun clasificarSerie(id: Int, seccion: String, generos: String?, anio: Int?)

    /**
     * Unpacks each ClasificacionGuardada into one clasificarSerie call, in order.
     */
    suspend fun clasificarSeriesEnLote(filas: List<ClasificacionGuardada>) {
        filas.forEach { clasificarSerie(it.id, it.seccion, it.generos, it.anio) }
    }

    suspend fun escribirClasificacionSerie(
        id: Int,
        seccion: String,
        generos: String?,
        anio: Int?,
        brutos: String,
        clave: String,
        anioNombre: Int?
    )

    suspend fun escribirCalculadoSerie(id: Int, brutos: String, clave: String, anioNombre: Int?)

    /**
     * Si cambia el apartado se escribe la clasificación entera; si no,
     * solo los campos calculados.
     */
    suspend fun escribirClasificacionEnLote(esSerie: Boolean, filas: List<EscrituraDeClasificacion>) {
        // Four cases from two flags. For example, a row with cambiaApartado = false and esSerie =
        // true calls escribirCalculadoSerie with only generosBrutos, claveTitulo and anioNombre;
        // its seccion, generos and anio are ignored.
        filas.forEach {
            if (it.cambiaApartado && esSerie) {
                escribirClasificacionSerie(
                    it.id,
                    it.seccion,
                    it.generos,
                    it.anio,
                    it.generosBrutos,
                    it.claveTitulo,
                    it.anioNombre
                )
            } else if (it.cambiaApartado) {
                // Reached when the section changes and esSerie is false: the full VOD
                // classification is written, including seccion, generos and anio.
                escribirClasificacionVod(
                    it.id,
                    it.seccion,
                    it.generos,
                    it.anio,
                    it.generosBrutos,
                    it.claveTitulo,
                    it.anioNombre
                )
            } else if (esSerie) {
                escribirCalculadoSerie(it.id, it.generosBrutos, it.claveTitulo, it.anioNombre)
            } else {
                // Neither flag is set, so only the VOD's calculated fields are written.
                escribirCalculadoVod(it.id, it.generosBrutos, it.claveTitulo, it.anioNombre)
            }
        }
    }

    suspend fun contarSeriesSinClasificar(): Int

    suspend fun contarSeriesDeSeccion(seccion: String): Int

    suspend fun contarSeriesPorSeccion(): List<Recuento>

    suspend fun escribirNormSeries(id: Int, nameNorm: String, castNorm: String?, directorNorm: String?, genreNorm: String?)

    suspend fun seriesSinClave(n: Int): List<NombreSinClave>

    suspend fun contarSeriesSinClave(): Int

    suspend fun seriesSinNormalizar(limite: Int): List<FilaPorNormalizar>

    suspend fun contarSeriesSinNormalizar(): Int

    suspend fun contarSeriesConGenero(): Int

    suspend fun contarSeriesConLogo(): Int

    suspend fun contarSeriesConFondo(): Int

    suspend fun contarSeriesCaratulaFueraDeTmdb(): Int

    suspend fun contarSeriesSinMirarTmdb(): Int

    suspend fun titulosSeries(): List<CopiaEnCache>

    suspend fun titulosSeriesDe(claves: List<String>): List<TituloGuardado>

    suspend fun titulosUnicosSeries(): Int

    suspend fun nombresSeries(): List<CopiaEnCache>

    suspend fun copiasSeries(palabra: String, excluir: Int): List<CopiaEnCache>

    suspend fun seriesConLogo(): List<ConLogo>

    // ─── Series • TMDb ──────────────────────────────────────────────────

    suspend fun getSeriesParaTmdb(ahoraS: Long): List<SeriesCacheEntity>

    suspend fun getSeriesWithoutTmdb(): List<SeriesCacheEntity>

    suspend fun getRecentSeriesWithoutTmdb(limit: Int): List<SeriesCacheEntity>

    suspend fun updateSeriesTmdbData(
        seriesId: Int,
        logoUrl: String?,
        cast: String?,
        director: String?,
        country: String?,
        backdropUrl: String?
    )

    suspend fun updateSeriesTmdbId(seriesId: Int, tmdbId: String)

    suspend fun empezarReintentoTmdbSerie(id: Int)

    suspend fun rearmarReintentosTmdbSerie(ahoraS: Long, d0: Long, d1: Long, d2: Long, d3: Long): Int

    suspend fun recuperarLogosTmdbSerie(ahoraS: Long, ventanaS: Long): Int

    suspend fun retirarTmdbDeSerie(id: Int)

    // ─── Diario de cambios ──────────────────────────────────────────────

    suspend fun cambiaronEntre(tipo: Int, desde: Long, hasta: Long): List<Int>

    suspend fun cuantosCambiaronEntre(tipo: Int, desde: Long, hasta: Long): Int

    suspend fun epocaDelDiario(): Long?

    suspend fun primeroDelDiario(): Long

    suspend fun ultimoDelDiario(): Long

    suspend fun tamanoDelDiario(): Int

    /**
     * Takes the cut-off as hasta and returns an Int count from the implementation.
     */
    suspend fun podarDiario(hasta: Long): Int

    // ─── Search (faceted) ───────────────────────────────────────────────

    suspend fun buscar(consulta: SupportSQLiteQuery): List<ResultadoBusqueda>

    /**
     * Builds the channel query with BusquedaEnCatalogo.canales and runs it through the single
     * raw-query method buscar. The three search entry points differ only in the builder they use.
     */
    suspend fun buscarCanales(tokens: List<String>, categoriasAdultas: Set<String>): List<ResultadoBusqueda> =
        buscar(BusquedaEnCatalogo.canales(tokens, categoriasAdultas))

    /**
     * Same path as buscarCanales, with the movie query builder.
     */
    suspend fun buscarPeliculas(tokens: List<String>, categoriasAdultas: Set<String>): List<ResultadoBusqueda> =
        buscar(BusquedaEnCatalogo.peliculas(tokens, categoriasAdultas))

    /**
     * Same path, with the series query builder.
     */
    suspend fun buscarSeries(tokens: List<String>, categoriasAdultas: Set<String>): List<ResultadoBusqueda> =
        buscar(BusquedaEnCatalogo.series(tokens, categoriasAdultas))

    /** Ids de las categorías cuyo nombre es de adultos, que el buscador deja fuera. */
    suspend fun categoriasAdultasEnVivo(): Set<String> =
        getAllLiveCategories().filter { app.searchhistory.AdultContentFilter.isAdultText(it.name) }.map { it.categoryId }.toSet()

    /**
     * Keeps categories whose name AdultContentFilter.isAdultText accepts and collects their
     * categoryId values into a Set, which drops repeats. The result is the shape buscarPeliculas
     * expects for categoriasAdultas.
     */
    suspend fun categoriasAdultasPeliculas(): Set<String> =
        getAllVodCategories().filter { app.searchhistory.AdultContentFilter.isAdultText(it.name) }.map { it.categoryId }.toSet()

    /**
     * Series counterpart. It reads every series category on each call.
     */
    suspend fun categoriasAdultasSeries(): Set<String> =
        getAllSeriesCategories().filter { app.searchhistory.AdultContentFilter.isAdultText(it.name) }.map { it.categoryId }.toSet()

    suspend fun detalleDePelicula(id: Int): DetalleDeBusqueda?

    suspend fun detalleDeSerie(id: Int): DetalleDeBusqueda?

    // ─── Progreso y reproductor ─────────────────────────────────────────

    suspend fun getProgress(key: String): CacheProgressEntity?

    suspend fun setProgress(progress: CacheProgressEntity)

    suspend fun clearAllCacheProgress()

    suspend fun getPlaybackEnginePref(
        contentId: Int,
        contentType: String,
        episodeId: Int,
        notOlderThanMs: Long
    ): PlaybackEnginePrefEntity?

    suspend fun needsFallbackPlayer(contentId: Int, contentType: String, episodeId: Int, notOlderThanMs: Long): Boolean

    suspend fun setPlaybackEnginePref(pref: PlaybackEnginePrefEntity)

    suspend fun clearAllPlaybackEnginePrefs()

    // ─── Catálogo entero ────────────────────────────────────────────────

    suspend fun clearCatalog() {
        // Clears each catalog table in this order, with no shouldReplaceSection check, so the
        // category tables end empty unlike with the replace methods. It also removes playback
        // progress and player preferences.
        clearAllVod()
        clearAllSeries()
        clearAllLiveStreams()
        clearAllLiveCategories()
        clearAllVodCategories()
        clearAllSeriesCategories()
        // Both the current guide and the temporary "nueva" set are emptied, so no pending download
        // survives to a later sustituirLaGuia.
        clearAllEpg()
        vaciarGuiaNueva()
        // Progress and player preferences go too, so clearCatalog leaves none of the tables it
        // covers with data.
        clearAllCacheProgress()
        clearAllPlaybackEnginePrefs()
    }
}
