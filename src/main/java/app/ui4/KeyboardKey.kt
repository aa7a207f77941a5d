package app.ui4

/** Tecla del teclado en pantalla. */
sealed class KeyboardKey {
    data class Character(val value: Char) : KeyboardKey()
    data object Space : KeyboardKey()
    data object Back : KeyboardKey()
    data object Clear : KeyboardKey()
}
