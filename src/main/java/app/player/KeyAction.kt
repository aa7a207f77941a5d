package app.player

/** The remote's keys that the player handles; OTRA is any other key. */
enum class KeyAction { ARRIBA, ABAJO, IZQUIERDA, DERECHA, OK, ATRAS, PLAY, PAUSA, PLAY_PAUSA, AVANCE, RETROCESO, OTRA }
