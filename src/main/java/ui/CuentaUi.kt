package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.MarcaActual
import app.ui4.Medidas
import app.ui4.ThemeColors
import app.ui4.ToggleOption
import app.ui4.crearAccionAviso
import app.ui4.optionList
import com.dorvivik.core.network.activation.ActivationFlowError
import com.dorvivik.core.network.panel.avisos.DetalleDelAviso
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.ReglasDeAvisos
import java.time.Instant

/** Color de acento de los avisos del servicio. */
enum class Accent(val color: Color) {
    AMBAR(Color(0xFFFFB86B)),
    MENTA(ThemeColors.primary),
    ROJO(Color(0xFFFF6B6B)),
}

/** Mientras está en composición, cuenta como aviso a pantalla completa (los demás avisos esperan). */
@Composable
fun ImmersiveMode() {
    ToggleOption(true)
}

/** Tarjeta de aviso del servicio: etiqueta, título, mensaje, contenido opcional y acciones. */
@Composable
fun ServiceExpiryDialog(
    accent: Accent,
    label: String,
    title: String,
    message: String,
    maxWidthDp: Int,
    accentColor: Color = accent.color,
    verticalPadding: Dp = 22.dp,
    content: (@Composable ColumnScope.() -> Unit)? = null,
    actions: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier.widthIn(max = maxWidthDp.dp)
            .clip(shape)
            .background(Color.Black, shape)
            .border(1.dp, accentColor.copy(alpha = 0.3f), shape)
            .padding(horizontal = 22.dp, vertical = verticalPadding)
    ) {
        Text(label, color = accentColor, fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 2.sp)
        Spacer(Modifier.height(8.dp))
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(message, color = Color(0xFFC9D2CD), fontSize = 12.sp)
        content?.invoke(this)
        Spacer(Modifier.height(16.dp))
        Row { actions() }
    }
}

/** Una sola acción principal de un aviso. */
@Composable
fun NoticeButton(label: String, onClick: () -> Unit, testTag: String) {
    optionList(listOf(ActionLine(label, ButtonStyle.PRINCIPAL, onClick)), testTag)
}

/** Quien enseña la pantalla de error de un aviso del panel. */
fun interface ErrorScreenHost {
    fun show(pantalla: PantallaDeError)
}

/** La pantalla de errores que haya; null si nadie la da. */
val LocalErrorScreenHost = staticCompositionLocalOf<ErrorScreenHost?> { null }

/** Acción que notifica una incidencia de una pantalla de error por el canal de avisos. */
@Composable
fun rememberEnviarIncidencia(): (IncidenciaDeError) -> Unit {
    val enviar = crearAccionAviso()
    return remember(enviar) {
        { i ->
            val detalle = DetalleDelAviso(codigoError = i.error?.tipo, streamId = i.streamId, temporada = i.temporada, episodio = i.episodio)
            enviar(ObjetivoDeAviso(i.tipo, ReglasDeAvisos.claveDe(i), ReglasDeAvisos.nombreDe(i), detalle = detalle))
        }
    }
}

/** Acción que notifica el error de [PantallaDeError] con la clase del error como código. */
@Composable
fun rememberErrorReporter(): (Pair<PantallaDeError, ActivationFlowError?>) -> Unit {
    val enviar = rememberEnviarIncidencia()
    return remember(enviar) {
        { (pantalla, error) ->
            val codigo = error?.let { it::class.simpleName }
            enviar(IncidenciaDeError(pantalla, error = ErrorDelAviso(tipo = codigo, momento = Instant.now().toString())))
        }
    }
}
