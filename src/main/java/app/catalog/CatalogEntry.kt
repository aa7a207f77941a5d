/*
 * Holds one catalog item, where section, year and rating may be null; toString prints all seven
 * fields under Spanish labels.
 */
package app.catalog

import app.classification.Section

data class CatalogEntry(
    val id: Int,
    val name: String,
    val genres: List<String>,
    val section: Section?,
    val addedAt: Long,
    val year: Int?,
    val rating: Double?
) {
    override fun toString(): String =
        "Entrada(id=$id, nombre=$name, generos=$genres, seccion=$section, alta=$addedAt, anio=$year, nota=$rating)"
}
