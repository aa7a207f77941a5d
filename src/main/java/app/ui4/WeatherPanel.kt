/*
 * Shows a compact weather row for a WeatherSnapshot. It keeps a remembered seconds clock, hands it
 * to ChannelClockLambda (invoked once from a LaunchedEffect), and uses that clock to ask the
 * snapshot whether it is day before choosing an icon. The icon crossfades over 260 ms when the
 * choice changes, and the temperature and city follow as small text.
 */
package app.ui4

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.livetv.ChannelClockLambda
import ui.TamanoDeTexto
import ui.TextoUi
import com.dorvivik.core.network.weather.IconoDelTiempo
import com.dorvivik.core.network.weather.WeatherSnapshot

// Chip pequeño con icono del tiempo, temperatura y ciudad en una fila. Sin datos no pinta nada.
@Composable
 fun showWeather(snapshot: WeatherSnapshot?, modifier: Modifier = Modifier) {
    if (snapshot == null) {
        return
    }
    // Segundos desde epoch; el efecto lanzado lo mantiene al día.
    val t = remember {
        mutableLongStateOf(System.currentTimeMillis() / 1000)
    }
    val loadedTime = remember {
        ChannelClockLambda(t)
    }
    LaunchedEffect(Unit) {
        loadedTime()
    }
    // Reading t.longValue here makes this composable recompose whenever the clock state changes,
    // so the day flag and the icon can switch without a new snapshot.
    val de = snapshot.isDayNow(t.longValue)
    val de2 = IconoDelTiempo.de(
        snapshot.condition,
        de,
        snapshot.vientoKmh
    )
    // Icon size follows the text-size setting: 19 dp for GRANDE, 15 dp otherwise.
    val tope = (if (TextoUi.LocalTamanoDeTexto.current == TamanoDeTexto.GRANDE) {
        19
    } else {
        15
    }).toFloat()
    val i = tope
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When no icon is chosen, the icon is left out but the two texts still show.
        if (de2 != null) {
            Crossfade(
                targetState = de2,
                animationSpec = tween(260),
                label = "iconoDelTiempo"
            ) { icono ->
                WeatherIcon(icono, i.dp, Modifier)
            }
        }
        // %.0f rounds to whole degrees; for example, 21.6 gives "22°".
        Text(
            "" + String.format("%.0f", snapshot.tempC) + "\u00b0",
            color = Colores.textoSecundario, fontSize = 9.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp, style = TextThemeDefaults.defaultTextStyle
        )
        Text(
            snapshot.city,
            color = Color(0xFF8B9993), fontSize = 9.sp, letterSpacing = 0.sp, style = TextThemeDefaults.defaultTextStyle
        )
    }
}
