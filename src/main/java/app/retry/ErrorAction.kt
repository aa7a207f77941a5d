package app.retry

/** The buttons that an error screen offers; [label] is the text a button shows. */
enum class ErrorAction(val label: String) {
    REINTENTAR("Reintentar"),
    REINICIAR_LA_APP("Reiniciar la app"),
    TENGO_UN_CODIGO_NUEVO("Tengo un código nuevo"),
    NOTIFICAR("Avisar del error"),
}
