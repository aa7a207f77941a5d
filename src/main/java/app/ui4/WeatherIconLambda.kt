/*
 * Wraps WeatherIcon as a reusable composable function object: each call draws the given
 * IconoDelTiempo with a 0.5dp top padding, at iconSize in dp.
 */
package app.ui4

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvivik.core.network.weather.IconoDelTiempo

class WeatherIconLambda(private val iconSize: Float) : (@Composable (IconoDelTiempo) -> Unit) {

    @Composable
    override operator fun invoke(tiempo: IconoDelTiempo) {
        WeatherIcon(tiempo, modifier = Modifier
            .padding(top = 0.5.dp), size = iconSize.dp)
    }
}
