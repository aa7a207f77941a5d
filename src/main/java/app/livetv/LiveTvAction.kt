package app.livetv

/** The buttons of the live TV error dialogs, with the text each one shows. */
enum class LiveTvAction(val label: String) {
    AVISAR("AVISAR"),
    REINTENTAR("REINTENTAR"),
    OTRO_CANAL("OTRO CANAL"),
    VOLVER("VOLVER"),
}
