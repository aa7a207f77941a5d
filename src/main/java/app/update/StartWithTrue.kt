package app.update

/** Ejecuta [action] con el valor `true` y devuelve su resultado. */
internal fun <T> startWithTrue(action: suspend (Boolean) -> T): suspend () -> T = { action(true) }
