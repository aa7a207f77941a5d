/*
 * Maps raw index entries to catalog entries, stripping a trailing year from titles and choosing
 * genres by section: pipe-delimited classified genres, none at all, or the genre text minus format
 * genres and, in the children's section, adult genres.
 */
package app.catalog

import app.classification.GenreClassifier
import app.classification.Section
import com.dorvivik.core.network.cache.EntradaDeIndice

/**
 * The pattern is anchored at the end, so "Alien (1979) " becomes "Alien", but a year in the middle
 * of a title stays.
 */
val YEAR_SUFFIX = Regex("""\s*\(\d{4}\)\s*$""")

fun cleanTitle(name: String): String = YEAR_SUFFIX.replace(name, "").trim()

fun String?.splitGenres(): List<String> {
    if (this != null) {
        return split(",", "/", "|").map { it.trim() }.filter { byteString -> !byteString.isBlank() }
    }
    return emptyList()
}

fun EntradaDeIndice.toCatalogItem(): CatalogEntry {
    val category = Section.findByName(seccion)
    return CatalogEntry(
        id = id,
        name = cleanTitle(name),
        genres = when (category) {
            // For example, "|Drama|Terror|" yields [Drama, Terror], and null yields an empty list.
            Section.GENEROS -> (generosClas ?: "").trim('|').split('|').filter { list -> !list.isBlank() }
            Section.OTROS -> emptyList()
            else -> GenreClassifier.splitGenres(genre)
                .filter { s -> s !in GenreClassifier.formatGenres }
                .filter { charList -> !(category == Section.INFANTIL && charList in GenreClassifier.adultGenres) }
        },
        section = category,
        addedAt = added,
        year = anio,
        rating = nota,
    )
}
