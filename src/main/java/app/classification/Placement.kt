package app.classification

/** Dónde va una marca sobre la carátula. */
enum class Placement { ARRIBA_IZQUIERDA, ENCIMA_DE_LA_BARRA, ARRIBA_DERECHA, ABAJO }
