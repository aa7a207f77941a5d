/*
 * Builds parameterized Room queries for three catalog tables through one private builder. Each
 * public function passes that builder its own column list, searchable fields and sort order. The
 * column lists give every table the same result names (id, name, imagen, backdropUrl and so on),
 * so the three queries return alike-shaped rows. When several fields are searched, rows that
 * contain every word in nameNorm rank first and then the limit is applied. The query is then
 * re-sorted by the section order.
 */
package com.dorvivik.core.network.cache

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Consultas SQL de búsqueda en el catálogo (canales, películas y series).
 * Cada palabra es un término obligatorio (AND) sobre los campos normalizados de la sección,
 * se excluye el contenido adulto y el resultado se limita a [LIMITE_PREFILTRO] filas.
 */
object BusquedaEnCatalogo {
    /** Tope de filas del pre-filtro en BD. */
    const val LIMITE_PREFILTRO = 500

    /**
     * These fields are searched for movies and series. Channels search only nameNorm, which also
     * turns off the name-first ranking.
     */
    private val CAMPOS_COMPLETOS = listOf("nameNorm", "castNorm", "directorNorm", "genreNorm")

    private const val SECCION_ADULTO = "ADULTO"

    /**
     * The columns match COLS_VOD and COLS_SERIES in name and order, with NULL filling the ones
     * channels lack.
     */
    private const val COLS_LIVE = "streamId AS id, name, streamIcon AS imagen, NULL AS backdropUrl, " +
        "nameNorm, NULL AS castNorm, NULL AS directorNorm, NULL AS genreNorm, " +
        "NULL AS reparto, NULL AS repartoTmdb, NULL AS direccion, NULL AS direccionTmdb"
    // `cast` entre backticks (palabra reservada).
    private const val COLS_PERSONAS =
        ", `cast` AS reparto, tmdbCast AS repartoTmdb, director AS direccion, tmdbDirector AS direccionTmdb"
    private const val COLS_VOD = "vodId AS id, name, COALESCE(movieImage, streamIcon) AS imagen, backdropUrl, " +
        "nameNorm, castNorm, directorNorm, genreNorm" + COLS_PERSONAS
    private const val COLS_SERIES = "seriesId AS id, name, cover AS imagen, backdropUrl, " +
        "nameNorm, castNorm, directorNorm, genreNorm" + COLS_PERSONAS

    /**
     * Channels without a number sort after the numbered ones, then by name.
     */
    private const val ORDEN_LIVE = "COALESCE(num, 999999), name"
    private const val ORDEN_VOD = "name ASC"

    /** Escapa los comodines LIKE (`\`, `%`, `_`) con `\`. */
    internal fun escaparLike(s: String): String =
        s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    private fun construir(
        columnas: String,
        tabla: String,
        tokens: List<String>,
        campos: List<String>,
        categoriasAdultas: Set<String>,
        orden: String
    ): SupportSQLiteQuery {
        // Placeholders bind by position, so args must follow the order the ? marks are written:
        // token fields, then adult categories, then ranking tokens. For example, tokens [ana, sol]
        // over four fields give 8 filter args plus 2 ranking args.
        val args = ArrayList<Any>()
        val sql = buildString {
            append("SELECT ").append(columnas).append(" FROM ").append(tabla).append(" WHERE 1=1")
            // Each token adds one OR group across the fields, and the groups are joined with AND.
            // An empty token list therefore matches every non-excluded row.
            tokens.forEach { token ->
                append(" AND (")
                campos.forEachIndexed { i, campo ->
                    if (i > 0) append(" OR ")
                    append(campo).append(" LIKE ? ESCAPE '\\'")
                    // Escaping keeps user wildcards literal: the token 50% becomes the pattern
                    // %50\%%.
                    args.add("%" + escaparLike(token) + "%")
                }
                append(")")
            }
            if (categoriasAdultas.isNotEmpty()) {
                // Rows with a NULL categoryId are kept on purpose, because NULL NOT IN (...) is
                // NULL and would drop them.
                append(" AND (categoryId IS NULL OR categoryId NOT IN (")
                append(categoriasAdultas.joinToString(",") { "?" })
                append("))")
                args.addAll(categoriasAdultas)
            }
            // Only the non-channel tables get this section filter. COALESCE keeps rows whose
            // seccion is NULL, which != alone would drop.
            if (tabla != "live_streams") {
                append(" AND COALESCE(seccion, '') != '").append(SECCION_ADULTO).append("'")
            }
            // For the movie token ana, a film named Ana ranks 0 and one with ana only in castNorm
            // ranks 1. So when there are more than 500 matches, name hits survive the limit.
            if (campos.size > 1 && tokens.isNotEmpty()) {
                // Primero las filas con todas las palabras en el nombre.
                append(" ORDER BY CASE WHEN ")
                tokens.forEachIndexed { i, token ->
                    if (i > 0) append(" AND ")
                    append("nameNorm LIKE ? ESCAPE '\\'")
                    args.add("%" + escaparLike(token) + "%")
                }
                append(" THEN 0 ELSE 1 END, ").append(orden)
            } else {
                append(" ORDER BY ").append(orden)
            }
            append(" LIMIT ").append(LIMITE_PREFILTRO)
        }
        // Con ranking, el resultado ya limitado se reordena por el orden de la sección.
        val sqlFinal = if (campos.size > 1 && tokens.isNotEmpty()) "SELECT * FROM ($sql) ORDER BY $orden" else sql
        return SimpleSQLiteQuery(sqlFinal, args.toTypedArray())
    }

    fun canales(tokens: List<String>, categoriasAdultas: Set<String>): SupportSQLiteQuery =
        construir(COLS_LIVE, "live_streams", tokens, listOf("nameNorm"), categoriasAdultas, ORDEN_LIVE)

    fun peliculas(tokens: List<String>, categoriasAdultas: Set<String>): SupportSQLiteQuery =
        construir(COLS_VOD, "vod_cache", tokens, CAMPOS_COMPLETOS, categoriasAdultas, ORDEN_VOD)

    fun series(tokens: List<String>, categoriasAdultas: Set<String>): SupportSQLiteQuery =
        construir(COLS_SERIES, "series_cache", tokens, CAMPOS_COMPLETOS, categoriasAdultas, ORDEN_VOD)
}
