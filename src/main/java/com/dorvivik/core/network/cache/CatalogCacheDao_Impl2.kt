/*
 * Writes one SeriesCacheEntity into the series_cache table as a Room insert adapter. createQuery
 * supplies a single INSERT OR REPLACE statement with 36 placeholders, and bind fills them for each
 * entity before the statement runs. Each bind index equals the position of its column in the
 * column list, so the order of the bind calls is tied to that list. Nullable properties become SQL
 * NULL, Booleans become 1 or 0, and Int values are widened to Long.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * When a new row conflicts with an existing series_cache row, INSERT OR REPLACE removes the old
 * row and writes the new one, so every column is overwritten, including ones the caller left null.
 */
internal class CatalogCacheDao_Impl2 : EntityInsertAdapter<SeriesCacheEntity>() {
  /**
   * Adding, removing or reordering a column here needs the same change in bind. Placeholders are
   * positional, so a mismatch either fails at bind time or stores a value in the wrong column.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `series_cache` (`seriesId`,`name`,`cover`,`genre`,`plot`,`cast`,`director`,`releaseDate`,`rating`,`rating5Based`,`backdropUrl`,`categoryId`,`seasonsJson`,`episodesJson`,`added`,`detailCached`,`cachedAt`,`tmdbId`,`tmdbLogoUrl`,`tmdbCast`,`tmdbDirector`,`tmdbCountry`,`tmdbCached`,`contentUpdatedAt`,`nameNorm`,`castNorm`,`directorNorm`,`genreNorm`,`seccion`,`generosClas`,`anio`,`tmdbReintentar`,`tmdbIntentos`,`claveTitulo`,`anioNombre`,`generosBrutos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Only the index numbers link values to columns, and they start at 1 as SQLite binding requires.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SeriesCacheEntity) {
    // bindLong is the only integer bind, so Int values are widened. name is bound as text with no
    // null branch.
    statement.bindLong(1, entity.seriesId.toLong())
    statement.bindText(2, entity.name)
    // Each nullable property is copied into a local so Kotlin can smart-cast it to non-null for
    // the typed bind call. A null value binds SQL NULL, not an empty string.
    val cover: String? = entity.cover
    if (cover == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, cover)
    }
    val genre: String? = entity.genre
    if (genre == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, genre)
    }
    val plot: String? = entity.plot
    if (plot == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, plot)
    }
    val cast: String? = entity.cast
    if (cast == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, cast)
    }
    val director: String? = entity.director
    if (director == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, director)
    }
    val releaseDate: String? = entity.releaseDate
    if (releaseDate == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, releaseDate)
    }
    val rating: String? = entity.rating
    if (rating == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, rating)
    }
    // rating5Based is the only floating-point column and uses bindDouble. A null rating stays
    // NULL, which is distinct from 0.0.
    val rating5Based: Double? = entity.rating5Based
    if (rating5Based == null) {
      statement.bindNull(10)
    } else {
      statement.bindDouble(10, rating5Based)
    }
    val backdropUrl: String? = entity.backdropUrl
    if (backdropUrl == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, backdropUrl)
    }
    val categoryId: String? = entity.categoryId
    if (categoryId == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, categoryId)
    }
    val seasonsJson: String? = entity.seasonsJson
    if (seasonsJson == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, seasonsJson)
    }
    val episodesJson: String? = entity.episodesJson
    if (episodesJson == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, episodesJson)
    }
    val added: Long? = entity.added
    if (added == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, added)
    }
    // SQLite has no Boolean type. With detailCached = true, index 16 receives 1, and with false it
    // receives 0.
    val detailCached: Int = if (entity.detailCached) 1 else 0
    statement.bindLong(16, detailCached.toLong())
    // cachedAt is non-nullable and is always bound, so every written row has a cache timestamp.
    statement.bindLong(17, entity.cachedAt)
    val tmdbId: String? = entity.tmdbId
    if (tmdbId == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, tmdbId)
    }
    val tmdbLogoUrl: String? = entity.tmdbLogoUrl
    if (tmdbLogoUrl == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, tmdbLogoUrl)
    }
    val tmdbCast: String? = entity.tmdbCast
    if (tmdbCast == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, tmdbCast)
    }
    val tmdbDirector: String? = entity.tmdbDirector
    if (tmdbDirector == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, tmdbDirector)
    }
    val tmdbCountry: String? = entity.tmdbCountry
    if (tmdbCountry == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, tmdbCountry)
    }
    // tmdbCached uses the same 1/0 encoding at index 23.
    val tmdbCached: Int = if (entity.tmdbCached) 1 else 0
    statement.bindLong(23, tmdbCached.toLong())
    val contentUpdatedAt: Long? = entity.contentUpdatedAt
    if (contentUpdatedAt == null) {
      statement.bindNull(24)
    } else {
      statement.bindLong(24, contentUpdatedAt)
    }
    val nameNorm: String? = entity.nameNorm
    if (nameNorm == null) {
      statement.bindNull(25)
    } else {
      statement.bindText(25, nameNorm)
    }
    val castNorm: String? = entity.castNorm
    if (castNorm == null) {
      statement.bindNull(26)
    } else {
      statement.bindText(26, castNorm)
    }
    val directorNorm: String? = entity.directorNorm
    if (directorNorm == null) {
      statement.bindNull(27)
    } else {
      statement.bindText(27, directorNorm)
    }
    val genreNorm: String? = entity.genreNorm
    if (genreNorm == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, genreNorm)
    }
    val seccion: String? = entity.seccion
    if (seccion == null) {
      statement.bindNull(29)
    } else {
      statement.bindText(29, seccion)
    }
    val generosClas: String? = entity.generosClas
    if (generosClas == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, generosClas)
    }
    // anio, tmdbIntentos and anioNombre are nullable Ints widened to Long. For example, anio =
    // 2019 binds the integer 2019 at index 31, while null leaves the column NULL.
    val anio: Int? = entity.anio
    if (anio == null) {
      statement.bindNull(31)
    } else {
      statement.bindLong(31, anio.toLong())
    }
    val tmdbReintentar: Long? = entity.tmdbReintentar
    if (tmdbReintentar == null) {
      statement.bindNull(32)
    } else {
      statement.bindLong(32, tmdbReintentar)
    }
    val tmdbIntentos: Int? = entity.tmdbIntentos
    if (tmdbIntentos == null) {
      statement.bindNull(33)
    } else {
      statement.bindLong(33, tmdbIntentos.toLong())
    }
    val claveTitulo: String? = entity.claveTitulo
    if (claveTitulo == null) {
      statement.bindNull(34)
    } else {
      statement.bindText(34, claveTitulo)
    }
    val anioNombre: Int? = entity.anioNombre
    if (anioNombre == null) {
      statement.bindNull(35)
    } else {
      statement.bindLong(35, anioNombre.toLong())
    }
    // generosBrutos fills the last placeholder, index 36, where both the column list and the
    // placeholder count end.
    val generosBrutos: String? = entity.generosBrutos
    if (generosBrutos == null) {
      statement.bindNull(36)
    } else {
      statement.bindText(36, generosBrutos)
    }
  }
}
