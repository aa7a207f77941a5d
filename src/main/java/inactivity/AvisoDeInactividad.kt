/*
 * Draws the app-wide inactivity warning card from the monitor's state flow. The composable reads
 * InactivityMonitor.state on every recomposition and draws nothing unless the state is Warning.
 * While it is, a remembered counter counts down from 60 once a second, driving both the ring and
 * the m:ss label. Leaving Warning drops the counter from composition, so each new warning starts
 * again at 60.
 */
package inactivity

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ButtonStyle
import app.ui4.Colores
import app.ui4.ColorUtils
import app.ui4.ProgressRingDrawer
import app.ui4.backgroundOverlay
import app.ui4.captionText
import app.ui4.styledLabel
import kotlinx.coroutines.delay

/**
 * The app-wide warning while [monitor] stands at Warning: a card over the screen with the minute's
 * countdown (m:ss, its ring), «INACTIVIDAD» and «Seguir»; any key (MainActivity) restarts the
 * countdown and takes it away.
 */
@Composable
fun AvisoDeInactividad(monitor: InactivityMonitor) {
    if (monitor.state.collectAsState().value != InactivityStatus.Warning) return
    val segundos = remember { mutableIntStateOf(60) }
    // Keyed on Unit, the loop starts once each time the card appears and ends at zero. Reaching
    // zero changes nothing else here, so the card stays up until the monitor's state moves on.
    LaunchedEffect(Unit) { while (segundos.intValue > 0) { delay(1000); segundos.intValue-- } }
    // Keeps the label from showing a negative count.
    val quedan = segundos.intValue.coerceAtLeast(0)
    val shape = RoundedCornerShape(14.dp)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The overlay is drawn first so that the card, centred by the Box, sits above it.
        backgroundOverlay()
        Column(
            Modifier.width(530.dp).background(Color.Black, shape)
                .border(0.75.dp, ColorUtils.accent().copy(alpha = 0.28f), shape).padding(25.dp, 24.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
                    // The ring's fraction falls from 1f at 60 seconds to 0f at zero; for example,
                    // 45 seconds gives 0.75.
                    Canvas(Modifier.fillMaxSize(), onDraw = ProgressRingDrawer(ColorUtils.accent(), segundos.intValue / 60f))
                    // Formats whole seconds as m:ss, padding the seconds to two digits: 60 gives
                    // 1:00 and 5 gives 0:05.
                    Text("${quedan / 60}:" + (quedan % 60).toString().padStart(2, '0'), color = Color.White, fontSize = 14.sp)
                }
                Spacer(Modifier.width(22.dp))
                Column {
                    captionText("INACTIVIDAD")
                    Spacer(Modifier.height(6.dp))
                    Text("La aplicaci\u00f3n se cerrar\u00e1 en breve", color = Color.White, fontSize = 19.sp,
                        fontWeight = FontWeight.SemiBold, lineHeight = 22.sp)
                    Spacer(Modifier.height(7.dp))
                    Text("Pulsa cualquier bot\u00f3n para seguir.", color = Colores.leyenda, fontSize = 11.5.sp, lineHeight = 17.sp)
                }
            }
            Spacer(Modifier.height(18.dp))
            styledLabel("Seguir", ButtonStyle.PRINCIPAL, true)
        }
    }
}
