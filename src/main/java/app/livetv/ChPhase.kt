package app.livetv

/** How far a channel's start has got: loading, slow, or not available. */
enum class ChPhase { CARGANDO, TARDANDO, NO_DISPONIBLE }
