package app.update

/** Cómo acabó el intento de instalar que el aviso de la actualización espera. */
enum class EstadoCancelacion { PIDE_CONFIRMACION, CANCELADA, FALLO, SIN_ESPACIO, SIN_RESPUESTA }
