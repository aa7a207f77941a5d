package app.classification

/** Color del corazón de una carátula: guardada, empezada o ninguna marca. */
enum class MarkColor { NINGUNO, BLANCO, ROJO }
