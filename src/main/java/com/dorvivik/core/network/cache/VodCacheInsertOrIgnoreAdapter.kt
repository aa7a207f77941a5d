/*
 * Inserts a movie row into `vod_cache` but skips it when it would break a uniqueness constraint,
 * leaving the stored row and all its columns unchanged. Its SQL column list and bind sequence
 * match VodCacheInsertAdapter exactly, so only the conflict behaviour separates the two. Room
 * obtains the SQL from createQuery and runs bind once per entity before executing, filling 37
 * placeholders in column order. Nullable values become SQL NULL, booleans 1 or 0, and Int values
 * are widened to Long.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Only compiler warnings are silenced here; the annotation has no runtime effect.
 */
@Suppress("REDUNDANT_NULLABLE","FINAL_UPPER_BOUND")
class VodCacheInsertOrIgnoreAdapter : EntityInsertAdapter<VodCacheEntity>() {
    /**
     * OR IGNORE turns a conflicting insert into a no-op rather than an error, so the statement
     * completes and the existing row keeps values such as tmdbCached or detailCached that the new
     * entity might not carry.
     */
    public override fun createQuery(): String =
        "INSERT OR IGNORE INTO `vod_cache` (`vodId`,`name`,`streamIcon`,`rating5Based`,`categoryId`,`containerExtension`,`genre`,`plot`,`cast`,`director`,`releaseDate`,`duration`,`durationSecs`,`rating`,`backdropUrl`,`movieImage`,`tmdbId`,`added`,`detailCached`,`cachedAt`,`tmdbLogoUrl`,`tmdbCast`,`tmdbDirector`,`tmdbCountry`,`tmdbCached`,`nameNorm`,`castNorm`,`directorNorm`,`genreNorm`,`seccion`,`generosClas`,`anio`,`tmdbReintentar`,`tmdbIntentos`,`claveTitulo`,`anioNombre`,`generosBrutos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Bind indexes are 1-based and tied to the column order in createQuery; a mismatch stores
     * values in the wrong columns rather than failing, as long as SQLite accepts the types.
     */
    public override fun bind(statement: SQLiteStatement, entity: VodCacheEntity) {
        // vodId is widened from Int to Long; a value like 1201 is stored as the integer 1201.
        statement.bindLong(1, entity.vodId.toLong())
        // name is the other non-nullable text column and is bound without a check.
        statement.bindText(2, entity.name)
        // Each nullable property from here on is null-checked and bound either as SQL NULL or as
        // its typed value at the same index.
        val _tmpStreamIcon: String? = entity.streamIcon
        if (_tmpStreamIcon == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpStreamIcon)
        }
        // rating5Based goes in as a REAL, whereas rating at index 14 is kept as text.
        val _tmpRating5Based: Double? = entity.rating5Based
        if (_tmpRating5Based == null) {
            statement.bindNull(4)
        } else {
            statement.bindDouble(4, _tmpRating5Based)
        }
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpCategoryId)
        }
        val _tmpContainerExtension: String? = entity.containerExtension
        if (_tmpContainerExtension == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpContainerExtension)
        }
        val _tmpGenre: String? = entity.genre
        if (_tmpGenre == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpGenre)
        }
        val _tmpPlot: String? = entity.plot
        if (_tmpPlot == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpPlot)
        }
        val _tmpCast: String? = entity.cast
        if (_tmpCast == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpCast)
        }
        val _tmpDirector: String? = entity.director
        if (_tmpDirector == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpDirector)
        }
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpReleaseDate)
        }
        val _tmpDuration: String? = entity.duration
        if (_tmpDuration == null) {
            statement.bindNull(12)
        } else {
            statement.bindText(12, _tmpDuration)
        }
        // durationSecs is an optional Int; 90 binds as 90L, null as NULL.
        val _tmpDurationSecs: Int? = entity.durationSecs
        if (_tmpDurationSecs == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpDurationSecs.toLong())
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
            statement.bindNull(14)
        } else {
            statement.bindText(14, _tmpRating)
        }
        val _tmpBackdropUrl: String? = entity.backdropUrl
        if (_tmpBackdropUrl == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpBackdropUrl)
        }
        val _tmpMovieImage: String? = entity.movieImage
        if (_tmpMovieImage == null) {
            statement.bindNull(16)
        } else {
            statement.bindText(16, _tmpMovieImage)
        }
        val _tmpTmdbId: String? = entity.tmdbId
        if (_tmpTmdbId == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpTmdbId)
        }
        // added is already a Long and is bound unconverted.
        val _tmpAdded: Long? = entity.added
        if (_tmpAdded == null) {
            statement.bindNull(18)
        } else {
            statement.bindLong(18, _tmpAdded)
        }
        // detailCached is encoded as 1 for true and 0 for false, SQLite lacking a boolean type.
        val _tmp: Int = if (entity.detailCached) 1 else 0
        statement.bindLong(19, _tmp.toLong())
        // cachedAt is non-null and bound on every call.
        statement.bindLong(20, entity.cachedAt)
        val _tmpTmdbLogoUrl: String? = entity.tmdbLogoUrl
        if (_tmpTmdbLogoUrl == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpTmdbLogoUrl)
        }
        val _tmpTmdbCast: String? = entity.tmdbCast
        if (_tmpTmdbCast == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, _tmpTmdbCast)
        }
        val _tmpTmdbDirector: String? = entity.tmdbDirector
        if (_tmpTmdbDirector == null) {
            statement.bindNull(23)
        } else {
            statement.bindText(23, _tmpTmdbDirector)
        }
        val _tmpTmdbCountry: String? = entity.tmdbCountry
        if (_tmpTmdbCountry == null) {
            statement.bindNull(24)
        } else {
            statement.bindText(24, _tmpTmdbCountry)
        }
        // tmdbCached follows the same 1 or 0 encoding at index 25.
        val _tmp_1: Int = if (entity.tmdbCached) 1 else 0
        statement.bindLong(25, _tmp_1.toLong())
        val _tmpNameNorm: String? = entity.nameNorm
        if (_tmpNameNorm == null) {
            statement.bindNull(26)
        } else {
            statement.bindText(26, _tmpNameNorm)
        }
        val _tmpCastNorm: String? = entity.castNorm
        if (_tmpCastNorm == null) {
            statement.bindNull(27)
        } else {
            statement.bindText(27, _tmpCastNorm)
        }
        val _tmpDirectorNorm: String? = entity.directorNorm
        if (_tmpDirectorNorm == null) {
            statement.bindNull(28)
        } else {
            statement.bindText(28, _tmpDirectorNorm)
        }
        val _tmpGenreNorm: String? = entity.genreNorm
        if (_tmpGenreNorm == null) {
            statement.bindNull(29)
        } else {
            statement.bindText(29, _tmpGenreNorm)
        }
        val _tmpSeccion: String? = entity.seccion
        if (_tmpSeccion == null) {
            statement.bindNull(30)
        } else {
            statement.bindText(30, _tmpSeccion)
        }
        val _tmpGenerosClas: String? = entity.generosClas
        if (_tmpGenerosClas == null) {
            statement.bindNull(31)
        } else {
            statement.bindText(31, _tmpGenerosClas)
        }
        // anio binds NULL when absent, otherwise its Int value widened to Long.
        val _tmpAnio: Int? = entity.anio
        if (_tmpAnio == null) {
            statement.bindNull(32)
        } else {
            statement.bindLong(32, _tmpAnio.toLong())
        }
        val _tmpTmdbReintentar: Long? = entity.tmdbReintentar
        if (_tmpTmdbReintentar == null) {
            statement.bindNull(33)
        } else {
            statement.bindLong(33, _tmpTmdbReintentar)
        }
        // tmdbIntentos is an Int and is widened; tmdbReintentar just above is already a Long.
        val _tmpTmdbIntentos: Int? = entity.tmdbIntentos
        if (_tmpTmdbIntentos == null) {
            statement.bindNull(34)
        } else {
            statement.bindLong(34, _tmpTmdbIntentos.toLong())
        }
        val _tmpClaveTitulo: String? = entity.claveTitulo
        if (_tmpClaveTitulo == null) {
            statement.bindNull(35)
        } else {
            statement.bindText(35, _tmpClaveTitulo)
        }
        // anioNombre is widened to Long the same way at index 36.
        val _tmpAnioNombre: Int? = entity.anioNombre
        if (_tmpAnioNombre == null) {
            statement.bindNull(36)
        } else {
            statement.bindLong(36, _tmpAnioNombre.toLong())
        }
        // generosBrutos fills index 37, the last of the 37 placeholders; the count of question
        // marks in createQuery must stay equal to the number of bound indexes.
        val _tmpGenerosBrutos: String? = entity.generosBrutos
        if (_tmpGenerosBrutos == null) {
            statement.bindNull(37)
        } else {
            statement.bindText(37, _tmpGenerosBrutos)
        }
    }
}
