/*
 * Checks how IconoDelTiempo.de picks an icon from a condition, whether it is day, and a wind speed
 * that may be null; an unknown condition gives no icon.
 */
package app.ui4

import com.dorvivik.core.network.weather.IconoDelTiempo
import com.dorvivik.core.network.weather.WeatherCondition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WeatherIconRulesTest {
    @Test fun clearSkiesFollowDayAndNightAndStrongWind() {
        assertEquals(IconoDelTiempo.DESPEJADO, IconoDelTiempo.de(WeatherCondition.CLEAR, true, 10.0))
        assertEquals(IconoDelTiempo.NOCHE_NUBOSA, IconoDelTiempo.de(WeatherCondition.PARTLY_CLOUDY, false, null))
        // Wind at 40 turns a cloudy sky's icon into VIENTO, while 10 leaves a clear day's as it
        // is.
        assertEquals(IconoDelTiempo.VIENTO, IconoDelTiempo.de(WeatherCondition.CLOUDY, true, 40.0))
        // Precipitation keeps its icon whatever the wind.
        assertEquals(IconoDelTiempo.LLUVIA, IconoDelTiempo.de(WeatherCondition.SHOWERS, false, 80.0))
        assertNull(IconoDelTiempo.de(WeatherCondition.UNKNOWN, true, null))
    }
}
