package app.player

/** What a stall of the picture calls for: nothing, a retry in place, or the libVLC fallback. */
enum class StallAction { NADA, REINTENTAR_AQUI, AL_RESPALDO }
