package ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Tamaño de texto que el usuario elige en los ajustes; clave es el valor que se guarda. */
enum class TamanoDeTexto(val clave: String) {
    NORMAL("normal"),
    GRANDE("grande"),
}

object TextoUi {
    /** Tamaño de texto en uso, que la actividad da a toda la interfaz. */
    val LocalTamanoDeTexto: ProvidableCompositionLocal<TamanoDeTexto> = staticCompositionLocalOf { TamanoDeTexto.NORMAL }
}
