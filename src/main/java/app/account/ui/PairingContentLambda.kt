/*
 * Renders one of two composable bodies chosen by variant, reading the three untyped constructor
 * values as different types in each. Variant 0 reads them as a pairing code state, an accept
 * callback and a gate, and draws the pairing-code screen inside a BoxScope. Any other variant
 * reads them as a list of notes, an optional size in bytes and an expand flag, and draws the
 * update summary inside a ColumnScope. invoke only casts the scope, so the caller must pass a
 * scope and values that match the variant, or the casts throw ClassCastException.
 */
package app.account.ui

import android.os.Build
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.util.ComposeUtils
import app.ui.AppColors
import app.ui.Dimens
import app.ui4.PendingResultGate
import app.ui4.TextComposables
import app.update.UpdateNotes
import app.update.model.InstallStage
import com.dorvivik.core.network.panel.devices.PantallaDeVincular

/**
 * Contenido componible con dos variantes: 0, la pantalla del código de vinculación;
 * cualquier otra, la línea de resumen de la tarjeta de actualización.
 */
internal class PairingContentLambda(
    private val first: Any,
    private val second: Any?,
    private val third: Any,
    private val variant: Int
) {
    @Composable
    operator fun invoke(scope: Any) {
        when (variant) {
            0 -> (scope as BoxScope).PairingCodeContent()
            else -> (scope as ColumnScope).UpdateSummaryContent()
        }
    }

    @Composable
    private fun BoxScope.PairingCodeContent() {
        val codigo = first as PantallaDeVincular.Estado.Codigo
        val onAccept = second as () -> Unit
        val accion = third as PendingResultGate
        // The title is drawn straight in the BoxScope, outside the column below, which starts 95
        // dp from the top.
        DeviceScreens.ScreenTitle("VINCULAR DISPOSITIVO")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.screenPadding, top = 95.dp, end = Dimens.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TextComposables.Text(
                text = "Código de vinculación",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            ComposeUtils.Spacer(modifier = Modifier.height(5.dp))
            TextComposables.Text(
                text = "Introdúcelo en el nuevo dispositivo, en la pantalla «Activar».",
                color = ColorPalette.none,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center
            )
            ComposeUtils.Spacer(modifier = Modifier.height(22.dp))
            PairingCodeViews.CodeDisplay(codigo.code)
            ComposeUtils.Spacer(modifier = Modifier.height(17.dp))
            // Vigencia y duración juntas en una sola línea, con el tiempo resaltado en color.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The warning state begins at 60 s left, not at zero: with 61 s the clock icon and
                // the remaining time use the accent colour, and with 60 s or less both switch to
                // the warning colour.
                val expired = codigo.restanteSegundos <= 60
                val acc = if (expired) ColorPalette.warning else ColorPalette.accent
                Icon(
                    imageVector = DeviceIcons.clockIcon,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = acc
                )
                ComposeUtils.Spacer(modifier = Modifier.width(7.dp))
                TextComposables.Text(
                    text = "Válido durante ",
                    color = Color.White,
                    fontSize = 12.sp
                )
                // The remaining-time text comes from PantallaDeVincular.validoDurante using the
                // same seconds that chose the colour.
                TextComposables.Text(
                    text = PantallaDeVincular.validoDurante(codigo.restanteSegundos),
                    color = acc,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace
                )
            }
            ComposeUtils.Spacer(modifier = Modifier.height(8.dp))
            TextComposables.Text(
                text = "Solo puede existir un código activo. Mientras siga vigente, se mostrará este mismo; si caduca sin utilizarse, podrás generar uno nuevo.",
                modifier = Modifier.widthIn(max = 470.dp),
                color = ColorPalette.muted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            )
            // Only the presence of bloqueo is checked, not its value; when it is set, the pause
            // notice appears under the explanation.
            if (codigo.bloqueo != null) {
                ComposeUtils.Spacer(modifier = Modifier.height(8.dp))
                TextComposables.Text(
                    text = "Úsalo antes de que caduque: la generación de códigos está en pausa.",
                    color = ColorPalette.warning,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
            ComposeUtils.Spacer(modifier = Modifier.height(19.dp))
            // The Aceptar card gets the callback from second and the gate from third, the same
            // objects the caller put in the constructor.
            DeviceScreens.ActionCard(
                "Aceptar",
                AccountCleanupWorker.PRINCIPAL,
                onAccept,
                accion = accion
            )
        }
    }

    @Composable
    private fun ColumnScope.UpdateSummaryContent() {
        val indice = first as List<String>
        val instalada = second as Long?
        val verTodas = third as MutableState<Boolean>
        // Sin desplegar, solo las tres primeras.
        val limitada: List<String> = if (verTodas.value) {
            indice
        } else {
            indice.take(3)
        }
        UpdateNotes.ListComposable(limitada)
        ComposeUtils.Spacer(modifier = Modifier.height(6.dp))
        // Cómo vuelve la app tras instalar, según la versión de Android.
        val sdk = Build.VERSION.SDK_INT
        // API 28 and below map to SOLA, 29 and 30 to PULSANDO_ABRIR, 31 and up to ABRIENDOLA; on
        // API 30 the hint reads «al terminar, pulsa «Abrir»».
        val stage = if (sdk <= 28) {
            InstallStage.SOLA
        } else if (sdk <= 30) {
            InstallStage.PULSANDO_ABRIR
        } else {
            InstallStage.ABRIENDOLA
        }
        val paso: String = when (stage) {
            InstallStage.PULSANDO_ABRIR -> "al terminar, pulsa «Abrir»"
            InstallStage.ABRIENDOLA -> "al terminar, vuelve a abrir la app"
            InstallStage.SOLA -> "la app se volverá a abrir sola al terminar"
        }
        // Tamaño en MB, redondeado al entero más próximo.
        val blankVal = instalada?.takeIf { it > 0L }?.let {
            "${(it + 524288L) / 1048576L} MB"
        }
        // blankVal, computed just above, adds half a megabyte (524288) before integer division to
        // round to the nearest MB: 1,572,864 bytes gives 2,097,152 / 1,048,576 = 2 MB, 1,000,000
        // gives 1 MB, and 100,000 gives 0 MB; a null or non-positive size leaves it null.
        val texto: String = if (blankVal != null) {
            "$blankVal · $paso"
        } else {
            // Without a size the hint opens the text, so its first letter is capitalised: «Al
            // terminar, vuelve a abrir la app».
            paso.replaceFirstChar { it.uppercase() }
        }
        TextComposables.Text(
            text = texto,
            color = AppColors.subtle,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}
