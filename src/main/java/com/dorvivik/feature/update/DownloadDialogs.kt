package com.dorvivik.feature.update

import actualizacion.EfectoDeAviso
import actualizacion.PantallaDeAviso
import app.update.UpdateErrorMessages
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui4.ActionLine
import app.ui4.AppColorsRed
import app.ui4.ButtonStyle

@Composable
fun DownloadingDialog(
    downloading: DownloadState.Downloading,
    versionName: String?,
    onSeguirUsando: () -> Unit,
    onCancel: () -> Unit
) {
    // Smooths the bar over 300 ms while the percentage text uses the raw progress, so the number
    // can lead the bar.
    val progresoAnim by androidx.compose.animation.core.animateFloatAsState(
        targetValue   = downloading.progress,
        animationSpec = androidx.compose.animation.core.tween(300),
        label         = "downloadProgress"
    )
    EfectoDeAviso()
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
                // Etapa con puntos animados
                var puntos by remember { mutableStateOf(0) }
                // Cycles 0→1→2→3→0 every 500 ms, a full cycle every 2 s. The loop is cancelled
                // when this content leaves composition.
                LaunchedEffect(Unit) {
                    while (true) {
                        kotlinx.coroutines.delay(500)
                        puntos = (puntos + 1) % 4
                    }
                }

                // toInt() truncates, so a progress of 0.437 shows "43%", and a value just under 1
                // never reads 100.
                Text(
                    text = "Descargando${".".repeat(puntos)} ${(downloading.progress * 100).toInt()}%"
                )

                androidx.compose.material3.LinearProgressIndicator(
                    progress   = { progresoAnim },
                    modifier   = Modifier.fillMaxWidth(),
                    trackColor = androidx.compose.material3.MaterialTheme.colorScheme.surface,
                )
                Text(
                    text = "Puedes seguir usando la aplicación. Al terminar la descarga aparecerá un aviso.",
                    fontSize = androidx.compose.ui.unit.TextUnit(11.5f, androidx.compose.ui.unit.TextUnitType.Sp),
                    lineHeight = androidx.compose.ui.unit.TextUnit(17f, androidx.compose.ui.unit.TextUnitType.Sp),
                )
            }
        }
    )
}
