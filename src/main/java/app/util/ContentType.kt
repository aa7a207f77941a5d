package app.util

/** El tipo de un contenido; [prefix] empieza sus claves ("pelicula:42"). */
enum class ContentType(val prefix: String) {
    PELICULA("pelicula"),
    SERIE("serie"),
    CANAL("canal"),
}
