/*
 * Holds one cached series row: the listing fields, seasons and episodes as JSON text, TMDb
 * enrichment, normalized text and processed classification fields, while the extension below fills
 * the title key and name year from the name through TitleMatcher.
 */
package com.dorvivik.core.network.cache

import app.classification.TitleMatcher

/**
 * cachedAt defaults to construction time, and because copy keeps every field not passed, conClave
 * keeps the old timestamp; equality covers all fields, so equal data cached at different times
 * compares unequal.
 */
data class SeriesCacheEntity(
    val seriesId: Int,
    val name: String,
    val cover: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val rating: String?,
    val rating5Based: Double?,
    val backdropUrl: String?,
    val categoryId: String?,
    val seasonsJson: String?,
    val episodesJson: String?,
    val added: Long? = null,
    val detailCached: Boolean = false,
    val cachedAt: Long = System.currentTimeMillis(),
    // Datos de TMDb
    val tmdbId: String? = null,
    val tmdbLogoUrl: String? = null,
    val tmdbCast: String? = null,
    val tmdbDirector: String? = null,
    val tmdbCountry: String? = null,
    val tmdbCached: Boolean = false,
    val contentUpdatedAt: Long? = null,

    // Campos normalizados
    val nameNorm: String? = null,
    val castNorm: String? = null,
    val directorNorm: String? = null,
    val genreNorm: String? = null,

    // Campos procesados
    val seccion: String? = null,
    val generosClas: String? = null,
    val anio: Int? = null,
    val tmdbReintentar: Long? = null,
    val tmdbIntentos: Int? = null,
    val claveTitulo: String? = null,
    val anioNombre: Int? = null,
    val generosBrutos: String? = null
)

/** La fila con la clave de título y el año del nombre, calculados del nombre. */
fun SeriesCacheEntity.conClave(): SeriesCacheEntity =
    copy(claveTitulo = TitleMatcher.normalize(name), anioNombre = TitleMatcher.parseYear(name))
