package app.update.model

/** Why Android did not install an update, as read from the installer's answer. */
enum class AvisoEstado { ESPACIO, VERSION_MENOR, FIRMA, TIPO, CANCELADA, OTRO }
