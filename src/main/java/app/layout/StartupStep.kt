package app.layout

/** Paso del arranque en curso; label es lo que se anota en la sesión y en el log. */
enum class StartupStep(val label: String) {
    NADA("nada"),
    CATEGORIAS("categorias"),
    CANALES("canales"),
    PELICULAS_LISTA("peliculas_lista"),
    PELICULAS_APLICAR("peliculas_aplicar"),
    SERIES_LISTA("series_lista"),
    SERIES_APLICAR("series_aplicar"),
    CINE_INDICE("cine_indice"),
    SERIES_INDICE("series_indice"),
    CLASIFICACION("clasificacion"),
    INICIO_CIFRAS("inicio_cifras"),
}
