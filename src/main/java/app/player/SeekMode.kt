package app.player

/** How a seek moves: in 10 s jumps, or fast-forwarding at a speed level. */
enum class SeekMode { SALTOS, RAPIDO }
