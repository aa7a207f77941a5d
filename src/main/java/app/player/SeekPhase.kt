package app.player

/** What playback does when a fast-forward ends: play, stay as it was, or pause. */
enum class SeekPhase { REPRODUCIR, COMO_ESTABA, PAUSAR }
