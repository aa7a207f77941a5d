package app.livetv

/** How the live TV screen shows itself: the channel list, the channel full screen or the guide. */
enum class ViewMode { LISTA, PANTALLA_COMPLETA, GUIA }
