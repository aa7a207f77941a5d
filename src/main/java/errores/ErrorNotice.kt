package errores

/** The error screen that the player's error watch keeps on, by its id (PantallaDeError.id). */
data class ErrorNotice(val pantalla: String)
