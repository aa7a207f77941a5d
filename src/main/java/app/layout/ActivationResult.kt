package app.layout

/**
 * Por qué no pudo terminar la carga inicial; texto es la línea que la pantalla de la carga muestra
 * (como la etiqueta de PasoInicial). InitialLoadViewModel.vigilarElFallo elige cómo se arregla por
 * el ordinal, así que el orden cuenta.
 */
enum class ActivationResult(val texto: String) {
    SIN_CONEXION_SEGURA("No se ha podido establecer la conexión cifrada"),
    HAY_QUE_ACTIVAR("Hay que activar de nuevo este dispositivo"),
    CUENTA_INACCESIBLE("No se ha podido acceder a tu cuenta"),
    SIN_DATOS_DEL_SERVICIO("Faltan los datos de tu servicio"),
    SIN_CONTENIDO("No se ha podido cargar el contenido"),
    INESPERADO("No se ha podido completar la carga"),
}
