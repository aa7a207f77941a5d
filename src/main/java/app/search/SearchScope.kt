package app.search

/** Ámbito del buscador; [key] es lo que se guarda en el estado de la pantalla. */
enum class SearchScope(val key: String, val label: String) {
    GLOBAL("global", "Todo"),
    LIVE("live", "TV en directo"),
    MOVIES("movies", "Películas"),
    SERIES("series", "Series"),
    ACTORS("actors", "Por actor"),
    DIRECTORS("directors", "Por director"),
}
