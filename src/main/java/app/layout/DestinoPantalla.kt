package app.layout

/** Where the splash sends the user, from what is stored on the device. */
enum class DestinoPantalla { ACTIVACION, COMPLETAR_ACTIVACION, CARGA_INICIAL, HOME }
