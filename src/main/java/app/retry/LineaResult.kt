package app.retry

/** Whether the line is active, as the panel answers. */
enum class LineaResult { ACTIVA, NO_ACTIVA, NO_LO_SABE, SIN_RESPUESTA }
