/*
 * Holds one cached video-on-demand catalog row for a Room table, mixing provider fields, TMDB
 * fields and derived search and classification columns. The extension conClave fills the title key
 * and name year from name through TitleMatcher and keeps every other column.
 */
package com.dorvivik.core.network.cache

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.classification.TitleMatcher

/**
 * Only these seven columns get a Room index, so queries filtering or sorting by them avoid a full
 * table scan, while filters on other columns do not.
 */
@Entity(
    tableName = "vod_cache",
    indices = [
        Index(value = ["categoryId"]),
        Index(value = ["seccion"]),
        Index(value = ["cachedAt"]),
        Index(value = ["anio"]),
        Index(value = ["generosClas"]),
        Index(value = ["directorNorm"]),
        Index(value = ["tmdbId"])
    ]
)
/**
 * vodId alone is the primary key. cachedAt defaults to construction time in milliseconds, and
 * copy, as in conClave, keeps the existing value. Derived columns stay null until set.
 */
data class VodCacheEntity(
    @PrimaryKey val vodId: Int,
    val name: String,
    val streamIcon: String?,
    val rating5Based: Double?,
    val categoryId: String?,
    val containerExtension: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val duration: String?,
    val durationSecs: Int?,
    val rating: String?,
    val backdropUrl: String?,
    val movieImage: String?,
    val tmdbId: String?,
    val added: Long? = null,
    val detailCached: Boolean = false,
    val cachedAt: Long = System.currentTimeMillis(),
    val tmdbLogoUrl: String? = null,
    val tmdbCast: String? = null,
    val tmdbDirector: String? = null,
    val tmdbCountry: String? = null,
    val tmdbCached: Boolean = false,
    val nameNorm: String? = null,
    val castNorm: String? = null,
    val directorNorm: String? = null,
    val genreNorm: String? = null,
    val seccion: String? = null,
    val generosClas: String? = null,
    val anio: Int? = null,
    val tmdbReintentar: Long? = null,
    val tmdbIntentos: Int? = null,
    val claveTitulo: String? = null,
    val anioNombre: Int? = null,
    val generosBrutos: String? = null,
)

/** La fila con la clave de título y el año del nombre, calculados del nombre. */
fun VodCacheEntity.conClave(): VodCacheEntity =
    copy(claveTitulo = TitleMatcher.normalize(name), anioNombre = TitleMatcher.parseYear(name))
