package app.layout

/** Pantalla a la que lleva el arranque. */
enum class DestinoPantalla {
    ACTIVACION,
    COMPLETAR_ACTIVACION,
    CARGA_INICIAL,
    HOME,
}
