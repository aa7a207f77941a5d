/*
 * Shows an update download in progress as a mint notice titled "DESCARGANDO", with two action
 * buttons and a custom info block. The info block builds a size label and a percentage from the
 * Downloading state. One animated progress value drives both the percentage text and the bar, so
 * the two move together. The callers decide what keep-using and cancel do, and the dialog holds no
 * state beyond that animation.
 */
package com.dorvivik.feature.update

import actualizacion.EfectoDeAviso
import actualizacion.PantallaDeAviso
import app.update.UpdateErrorMessages
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui4.ActionLine
import app.ui4.AppColorsRed
import app.ui4.ButtonStyle
import java.util.Locale

@Composable
fun DownloadingDialog(
    downloading: DownloadState.Downloading,
    versionName: String?,
    onSeguirUsando: () -> Unit,
    onCancel: () -> Unit
) {
    // Smooths the bar and its percentage over 300 ms.
    val progresoAnim by androidx.compose.animation.core.animateFloatAsState(
        targetValue   = downloading.progress,
        animationSpec = androidx.compose.animation.core.tween(300),
        label         = "downloadProgress"
    )
    EfectoDeAviso()
    // messages is null because infoContent supplies the whole body below the title and version
    // label.
    PantallaDeAviso(
        color         = AppColorsRed.MENTA,
        titulo        = "DESCARGANDO",
        versionLabel  = UpdateErrorMessages.versionLabel(versionName),
        messages      = null,
        botones       = listOf(
            ActionLine("Seguir usando la app", ButtonStyle.PRINCIPAL, onSeguirUsando),
            ActionLine("Cancelar",             ButtonStyle.CRISTAL,   onCancel)
        ),
        stateKey      = "descargando",
        infoContent   = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Tamaños redondeados al MB más cercano («2 de 10 MB»); sin total, solo lo bajado («2 MB») y sin porcentaje.
                val mb = { bytes: Long -> (bytes + 524288L) / 1048576L }
                // A total of 0 or less counts as unknown. Rounding is half-up: 1_572_864 bytes
                // (1.5 MiB) plus 524_288, divided by 1_048_576, gives 2, while 1_048_575 bytes
                // gives 1. So 2_621_440 downloaded of 10_485_760 reads "3 de 10 MB".
                val tamano = (if (downloading.totalBytes > 0L) "${mb(downloading.bytesDownloaded)} de ${mb(downloading.totalBytes)}" else "${mb(downloading.bytesDownloaded)}") + " MB"
                // SpaceBetween puts the size label at the left edge and the percentage, when
                // shown, at the right.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(tamano)
                    // The percentage follows the smoothed bar, clamped and truncated: 0.456 gives "45 %".
                    if (downloading.totalBytes > 0L) Text(String.format(Locale.ROOT, "%d %%", (progresoAnim.coerceIn(0f, 1f) * 100).toInt()))
                }

                // The bar is drawn even without a known total, and it gets the animated value
                // without the clamp used for the text.
                androidx.compose.material3.LinearProgressIndicator(
                    progress   = { progresoAnim },
                    modifier   = Modifier.fillMaxWidth(),
                    trackColor = androidx.compose.material3.MaterialTheme.colorScheme.surface,
                )
                // The hint text uses fixed sp sizes rather than the theme typography.
                Text(
                    text = "Puedes seguir usando la aplicación. Al terminar la descarga aparecerá un aviso.",
                    fontSize = androidx.compose.ui.unit.TextUnit(11.5f, androidx.compose.ui.unit.TextUnitType.Sp),
                    lineHeight = androidx.compose.ui.unit.TextUnit(17f, androidx.compose.ui.unit.TextUnitType.Sp),
                )
            }
        }
    )
}
