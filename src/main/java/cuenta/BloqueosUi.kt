package cuenta

import app.boot.AppExit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.LocalContext
import app.ui4.ConfirmDialog
import app.ui4.MarcaActual
import app.ui4.ColorUtils

object BloqueosUi {
    /**
     * Back's exit confirmation on the main screen: [cerrar] hides it, "Salir" leaves through AppExit (the exit coordinator once the main screen registers it).
     * Called in its compiled form, with the composer.
     */
    @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
    fun DialogoDeSalida(visible: Boolean, cerrar: Function0<*>, composer: Composer, changed: Int) {
        val contenido: @Composable () -> Unit = {
            val context = LocalContext.current
            ConfirmDialog(
                visible = visible,
                titulo = "¿Salir de ${ColorUtils.currentThemeName()}?",
                onDismiss = { cerrar.invoke() },
                onConfirm = { AppExit.exitApp(context) },
            )
        }
        (contenido as (Composer, Int) -> Unit)(composer, 1)
    }
}
