package search

/** Cómo coincide el nombre con los términos, de peor a mejor. */
enum class MatchLevel { NINGUNA, TROZO, INICIO, PALABRA }
