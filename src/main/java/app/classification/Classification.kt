package app.classification

/** Clase inmutable que agrupa sección, géneros y año de una clasificación. */
data class Classification(
    val section: Section,
    val genres: List<String>,
    val year: Int?,
)
