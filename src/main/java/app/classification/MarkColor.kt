package app.classification

/** Color del corazón de una carátula: guardada, empezada o ninguna marca. The poster draws it by ordinal (1 accent, 2 white). */
enum class MarkColor { NINGUNO, ROJO, BLANCO }
