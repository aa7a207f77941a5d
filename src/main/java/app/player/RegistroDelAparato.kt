package app.player

/** What the player has already told the logs about this device, once per process. */
object RegistroDelAparato {
    @Volatile var audioAnotado = false
}
