package app.classification

/** Qué hacer con las novedades pendientes. */
enum class NoveltyDecision { ENSENAR, ESPERAR, DESCARTAR }
