/*
 * Holds a copy's id, title, optional year and added timestamp.
 */
package app.classification

data class Copy(val copyId: Int, val title: String, val year: Int? = null, val addedDate: Long = 0) {
    override fun toString() = "Copia(id=$copyId, nombre=$title, anio=$year, alta=$addedDate)"
}
