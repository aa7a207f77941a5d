package app.livetv

/** How a dialog button is drawn: the main action, or a glass one. */
enum class ButtonKind { PRINCIPAL, CRISTAL }
