package search

/** Campo de una ficha en el que coincidió la búsqueda. */
enum class MatchField { NAME, CAST, DIRECTOR, GENRE }
