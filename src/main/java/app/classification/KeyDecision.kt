package app.classification

/** Qué hacer con una pulsación de tecla. */
enum class KeyDecision { DEJAR_PASAR, TRAGAR, ARMAR, CERRAR, DESCARTAR }
