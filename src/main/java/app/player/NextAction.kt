package app.player

/** The buttons of the player's error screen. */
enum class NextAction(val label: String) { NOTIFICAR("Notificar"), REINTENTAR("Reintentar"), VOLVER("Volver") }
