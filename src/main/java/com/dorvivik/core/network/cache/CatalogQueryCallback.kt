/*
 * Routes one function object to catalog-cache DAO queries or to a search-label builder, chosen by
 * [kind]. Kinds 0 to 22 pass the captured type and filters unchanged, with p1 as each DAO call's
 * last argument. Any other kind reads p1 as a ResultadoBusqueda and builds its label.
 */
package com.dorvivik.core.network.cache

import search.SearchLabels
import search.TermMatcher

/**
 * Callbacks that capture a content type and a list of filters.
 * [kind] selects which body runs.
 */
class CatalogQueryCallback(
    val kind: Int,
    val type: String,
    val filters: List<*>,
) : (Any?) -> Any? {
    /**
     * Only the fallback branch reads fields of p1; the DAO branches pass it straight through.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> CatalogCacheDao_Impl.getSeriesIndex(type, filters, p1 as m4.a_2)
        1 -> CatalogCacheDao_Impl.getRandomProgramaTvVod2(type, filters, p1 as m4.a_2)
        2 -> CatalogCacheDao_Impl.indiceVodDe2(type, filters, p1 as m4.a_2)
        3 -> CatalogCacheDao_Impl.deleteVodByIds2(type, filters, p1 as m4.a_2)
        4 -> CatalogCacheDao_Impl.getTitulosVodDe(type, filters, p1 as m4.a_2)
        5 -> CatalogCacheDao_Impl.getVodsOfFilter(type, filters, p1 as m4.a_2)
        6 -> CatalogCacheDao_Impl.getRandomShortMovies2(type, filters, p1 as m4.a_2)
        7 -> CatalogCacheDao_Impl.getVodListing(type, filters, p1 as m4.a_2)
        8 -> CatalogCacheDao_Impl.getRandomDocumentarySeries2(type, filters, p1 as m4.a_2)
        9 -> CatalogCacheDao_Impl.getSeriesParaClasificarDe2(type, filters, p1 as m4.a_2)
        10 -> CatalogCacheDao_Impl.getRandomDocumentaryVod2(type, filters, p1 as m4.a_2)
        11 -> CatalogCacheDao_Impl.getLiveStreamsByIds2(type, filters, p1 as m4.a_2)
        12 -> CatalogCacheDao_Impl.indiceVod2(type, filters, p1 as m4.a_2)
        13 -> CatalogCacheDao_Impl.seriesPorIds2(type, filters, p1 as m4.a_2)
        14 -> CatalogCacheDao_Impl.deleteSeriesByIds2(type, filters, p1 as m4.a_2)
        15 -> CatalogCacheDao_Impl.deleteLiveStreamsByIds2(type, filters, p1 as m4.a_2)
        16 -> CatalogCacheDao_Impl.titulosSeriesDe2(type, filters, p1 as m4.a_2)
        17 -> CatalogCacheDao_Impl.getSeriesListadoDe2(type, filters, p1 as m4.a_2)
        18 -> CatalogCacheDao_Impl.getGenerosClasDeSeries2(type, filters, p1 as m4.a_2)
        19 -> CatalogCacheDao_Impl.indiceSeries2(type, filters, p1 as m4.a_2)
        20 -> CatalogCacheDao_Impl.getVodsByIds(type, filters, p1 as m4.a_2)
        21 -> CatalogCacheDao_Impl.getClassifiedGenresOfVod(type, filters, p1 as m4.a_2)
        22 -> CatalogCacheDao_Impl.getVodsWithGenres(type, filters, p1 as m4.a_2)
        else -> (p1 as ResultadoBusqueda).let {
            if (type == "live") null
            else SearchLabels.buildLabel(
                it.name,
                listOfNotNull(it.reparto, it.repartoTmdb),
                listOfNotNull(it.direccion, it.direccionTmdb),
                filters,
                TermMatcher(filters)::contiene,
            )
        }
    }
}
