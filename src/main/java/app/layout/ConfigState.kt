package app.layout

/** Resultado de sincronizar la configuración del panel, visto desde la comprobación de la cuenta. */
enum class ConfigState { BUENA, REACTIVAR, INACCESIBLE, SIN_RESPUESTA }
