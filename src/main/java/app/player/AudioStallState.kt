package app.player

/** How the sound of the title is doing: it goes on, it is mute, or it has no output. */
enum class AudioStallState { SIGUE, MUDO, SIN_SALIDA }
