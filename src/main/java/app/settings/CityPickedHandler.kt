/*
 * Handles a picked geocoding result in three steps. It passes the result to the view model, queues
 * work with the city's name and coordinates, and then calls clearSearch with all the search-screen
 * state this handler holds.
 */
package app.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import kotlinx.coroutines.CoroutineScope

class CityPickedHandler(
    private val m: ConfiguracionViewModel,
    private val ev: Context,
    private val searchQuery: MutableState<String>,
    private val presetCalidad: CoroutineScope,
    private val idiomaAudio: MutableState<Boolean>,
    private val idiomaSubtitulos: MutableState<String?>,
    private val enviarEventos: List<String>,
    private val model: ArrayList<String>,
    private val frame: List<List<String>>,
    private val primaryIndex: k0.c1_2,
    private val secondaryIndex: k0.c1_2,
) : Function1<GeocodeResult, Unit> {
    override fun invoke(c: GeocodeResult) {
        m.elegirCiudad(c)
        enqueueWeatherWork(ev, c.name, c.latitude, c.longitude)
        // This runs only after the two calls above, so the chosen result has already been passed
        // on before the search state goes to clearSearch.
        clearSearch(searchQuery, presetCalidad, idiomaAudio, idiomaSubtitulos, enviarEventos, model, frame, primaryIndex, secondaryIndex)
    }
}
