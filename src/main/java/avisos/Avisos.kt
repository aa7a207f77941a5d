package avisos

import androidx.compose.runtime.Composable
import app.ui4.AppColorsRed as Tono
import app.ui4.dialogCard
import kotlinx.coroutines.flow.MutableStateFlow

/** Aviso del panel que se enseña un momento como tarjeta emergente. */
data class Aviso(val titulo: String, val texto: String)

/** El aviso emergente en curso; null cuando no hay ninguno. */
object CentroDeAvisos {
    val avisoActual = MutableStateFlow<Aviso?>(null)
}

/** Tarjeta del aviso emergente. */
@Composable
fun TarjetaAviso(aviso: Aviso) {
    dialogCard(Tono.MENTA, "AVISO", aviso.titulo, aviso.texto, width = 360f) {}
}
