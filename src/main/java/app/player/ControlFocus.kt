package app.player

/** The buttons of the player's control bar. */
enum class ControlFocus { PAUSA, SIGUIENTE, AUDIO, FORMATO }
