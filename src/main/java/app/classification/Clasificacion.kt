package app.classification

/** Clase inmutable que agrupa sección, géneros y año de una clasificación. */
data class Clasificacion(
    val seccion: Section,
    val generos: List<String>,
    val anio: Int?,
)
