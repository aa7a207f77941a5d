package app.classification

/** Dónde va una marca sobre la carátula; the poster aligns it by ordinal (top start, top end, bottom centre, bottom start). */
enum class Placement { ARRIBA_IZQUIERDA, ARRIBA_DERECHA, ABAJO, ENCIMA_DE_LA_BARRA }
