/*
 * Inserts a series row into `series_cache` across 36 columns, and leaves any existing row
 * untouched when the insert hits a uniqueness conflict. Room reads the SQL once from createQuery
 * and, for each entity, calls bind to fill its placeholders before the statement runs. The column
 * list in the SQL and the index passed to each bind call form one contract: position n in the list
 * receives the value bound at index n. Nullable properties become SQL NULL, booleans become 1 or
 * 0, and Int values are widened to Long because SQLite stores integers as 64-bit values.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Silences two compiler warnings about nullable declarations and final type bounds for this class;
 * it has no effect at runtime.
 */
@Suppress("REDUNDANT_NULLABLE","FINAL_UPPER_BOUND")
class SeriesCacheInsertOrIgnoreAdapter : EntityInsertAdapter<SeriesCacheEntity>() {
    /**
     * With OR IGNORE, a row whose key already exists is skipped without an error, so the existing
     * row, including any detail or TMDB fields it already holds, stays as it was; the statement
     * holds 36 placeholders, one per listed column.
     */
    public override fun createQuery(): String =
        "INSERT OR IGNORE INTO `series_cache` (`seriesId`,`name`,`cover`,`genre`,`plot`,`cast`,`director`,`releaseDate`,`rating`,`rating5Based`,`backdropUrl`,`categoryId`,`seasonsJson`,`episodesJson`,`added`,`detailCached`,`cachedAt`,`tmdbId`,`tmdbLogoUrl`,`tmdbCast`,`tmdbDirector`,`tmdbCountry`,`tmdbCached`,`contentUpdatedAt`,`nameNorm`,`castNorm`,`directorNorm`,`genreNorm`,`seccion`,`generosClas`,`anio`,`tmdbReintentar`,`tmdbIntentos`,`claveTitulo`,`anioNombre`,`generosBrutos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Placeholders are 1-based and follow the column order in createQuery; moving a column in the
     * SQL without renumbering the matching bind call would write values into the wrong columns.
     */
    public override fun bind(statement: SQLiteStatement, entity: SeriesCacheEntity) {
        // seriesId is widened to Long before binding, so an Int id such as 42 is stored as the
        // integer 42 with its sign kept.
        statement.bindLong(1, entity.seriesId.toLong())
        // name is non-nullable, so it is bound directly with no null check.
        statement.bindText(2, entity.name)
        // From here each nullable property follows the same rule: a Kotlin null is written as SQL
        // NULL, never as an empty string or zero.
        val _tmpCover: String? = entity.cover
        if (_tmpCover == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpCover)
        }
        val _tmpGenre: String? = entity.genre
        if (_tmpGenre == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpGenre)
        }
        val _tmpPlot: String? = entity.plot
        if (_tmpPlot == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpPlot)
        }
        val _tmpCast: String? = entity.cast
        if (_tmpCast == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpCast)
        }
        val _tmpDirector: String? = entity.director
        if (_tmpDirector == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpDirector)
        }
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpReleaseDate)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpRating)
        }
        // rating5Based is bound as a REAL, unlike rating at index 9, which is stored as text.
        val _tmpRating5Based: Double? = entity.rating5Based
        if (_tmpRating5Based == null) {
            statement.bindNull(10)
        } else {
            statement.bindDouble(10, _tmpRating5Based)
        }
        val _tmpBackdropUrl: String? = entity.backdropUrl
        if (_tmpBackdropUrl == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpBackdropUrl)
        }
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
            statement.bindNull(12)
        } else {
            statement.bindText(12, _tmpCategoryId)
        }
        val _tmpSeasonsJson: String? = entity.seasonsJson
        if (_tmpSeasonsJson == null) {
            statement.bindNull(13)
        } else {
            statement.bindText(13, _tmpSeasonsJson)
        }
        val _tmpEpisodesJson: String? = entity.episodesJson
        if (_tmpEpisodesJson == null) {
            statement.bindNull(14)
        } else {
            statement.bindText(14, _tmpEpisodesJson)
        }
        val _tmpAdded: Long? = entity.added
        if (_tmpAdded == null) {
            statement.bindNull(15)
        } else {
            statement.bindLong(15, _tmpAdded)
        }
        // detailCached is turned into 1 for true and 0 for false, since SQLite has no boolean
        // storage class.
        val _tmp: Int = if (entity.detailCached) 1 else 0
        statement.bindLong(16, _tmp.toLong())
        // cachedAt is a non-null Long and is always bound as is, so every inserted row carries a
        // value in that column.
        statement.bindLong(17, entity.cachedAt)
        val _tmpTmdbId: String? = entity.tmdbId
        if (_tmpTmdbId == null) {
            statement.bindNull(18)
        } else {
            statement.bindText(18, _tmpTmdbId)
        }
        val _tmpTmdbLogoUrl: String? = entity.tmdbLogoUrl
        if (_tmpTmdbLogoUrl == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpTmdbLogoUrl)
        }
        val _tmpTmdbCast: String? = entity.tmdbCast
        if (_tmpTmdbCast == null) {
            statement.bindNull(20)
        } else {
            statement.bindText(20, _tmpTmdbCast)
        }
        val _tmpTmdbDirector: String? = entity.tmdbDirector
        if (_tmpTmdbDirector == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpTmdbDirector)
        }
        val _tmpTmdbCountry: String? = entity.tmdbCountry
        if (_tmpTmdbCountry == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, _tmpTmdbCountry)
        }
        // tmdbCached uses the same 1 or 0 encoding, bound at index 23.
        val _tmp_1: Int = if (entity.tmdbCached) 1 else 0
        statement.bindLong(23, _tmp_1.toLong())
        val _tmpContentUpdatedAt: Long? = entity.contentUpdatedAt
        if (_tmpContentUpdatedAt == null) {
            statement.bindNull(24)
        } else {
            statement.bindLong(24, _tmpContentUpdatedAt)
        }
        val _tmpNameNorm: String? = entity.nameNorm
        if (_tmpNameNorm == null) {
            statement.bindNull(25)
        } else {
            statement.bindText(25, _tmpNameNorm)
        }
        val _tmpCastNorm: String? = entity.castNorm
        if (_tmpCastNorm == null) {
            statement.bindNull(26)
        } else {
            statement.bindText(26, _tmpCastNorm)
        }
        val _tmpDirectorNorm: String? = entity.directorNorm
        if (_tmpDirectorNorm == null) {
            statement.bindNull(27)
        } else {
            statement.bindText(27, _tmpDirectorNorm)
        }
        val _tmpGenreNorm: String? = entity.genreNorm
        if (_tmpGenreNorm == null) {
            statement.bindNull(28)
        } else {
            statement.bindText(28, _tmpGenreNorm)
        }
        val _tmpSeccion: String? = entity.seccion
        if (_tmpSeccion == null) {
            statement.bindNull(29)
        } else {
            statement.bindText(29, _tmpSeccion)
        }
        val _tmpGenerosClas: String? = entity.generosClas
        if (_tmpGenerosClas == null) {
            statement.bindNull(30)
        } else {
            statement.bindText(30, _tmpGenerosClas)
        }
        // anio is an optional Int: null binds NULL, otherwise a value such as 2019 is widened to
        // 2019L.
        val _tmpAnio: Int? = entity.anio
        if (_tmpAnio == null) {
            statement.bindNull(31)
        } else {
            statement.bindLong(31, _tmpAnio.toLong())
        }
        val _tmpTmdbReintentar: Long? = entity.tmdbReintentar
        if (_tmpTmdbReintentar == null) {
            statement.bindNull(32)
        } else {
            statement.bindLong(32, _tmpTmdbReintentar)
        }
        val _tmpTmdbIntentos: Int? = entity.tmdbIntentos
        if (_tmpTmdbIntentos == null) {
            statement.bindNull(33)
        } else {
            statement.bindLong(33, _tmpTmdbIntentos.toLong())
        }
        val _tmpClaveTitulo: String? = entity.claveTitulo
        if (_tmpClaveTitulo == null) {
            statement.bindNull(34)
        } else {
            statement.bindText(34, _tmpClaveTitulo)
        }
        val _tmpAnioNombre: Int? = entity.anioNombre
        if (_tmpAnioNombre == null) {
            statement.bindNull(35)
        } else {
            statement.bindLong(35, _tmpAnioNombre.toLong())
        }
        // generosBrutos fills index 36, the last placeholder; adding a column means extending the
        // column list, the VALUES list and this sequence together.
        val _tmpGenerosBrutos: String? = entity.generosBrutos
        if (_tmpGenerosBrutos == null) {
            statement.bindNull(36)
        } else {
            statement.bindText(36, _tmpGenerosBrutos)
        }
    }
}
