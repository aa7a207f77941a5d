package app.layout

/**
 * Por qué no pudo terminar la carga inicial. InitialLoadViewModel.vigilarElFallo elige cómo se
 * arregla por el ordinal, así que el orden cuenta.
 */
enum class ActivationResult {
    SIN_CONEXION_SEGURA,
    HAY_QUE_ACTIVAR,
    CUENTA_INACCESIBLE,
    SIN_DATOS_DEL_SERVICIO,
    SIN_CONTENIDO,
    INESPERADO,
}
