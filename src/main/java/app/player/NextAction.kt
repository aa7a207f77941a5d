package app.player

/** The buttons of the player's error screen. */
enum class NextAction { NOTIFICAR, REINTENTAR, VOLVER }
