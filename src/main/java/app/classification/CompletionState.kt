package app.classification

/** Estado de la sincronización del catálogo. */
enum class CompletionState { PENDIENTE, EN_CURSO, HECHA }
