package com.dorvivik.app

import android.os.Looper
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The start command's keys reach their job as on a device: its frames lay the screen out as a device's do. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartCommandTest {
    @Test fun aSeriesWithNothingWatchedPlaysItsFirstEpisodeOnOkFromItsDetail() {
        // Series, OK on «Puerto Viejo» (no watch history), OK: the focus its detail took as it loaded plays T1 E1.
        System.setProperty("start.account", "cliente-demo")
        System.setProperty("start.keys", "ENTER,UP,RIGHT,RIGHT,ENTER,DOWN,ENTER,ENTER")
        StartCommand().start()
        val pedido = { CuentaDePrueba.linea.requests.any { it.startsWith("GET /series/prueba/clave-prueba/50011.") } }
        val hasta = System.nanoTime() + 30_000_000_000
        while (!pedido() && System.nanoTime() < hasta) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(250)
        }
        assertTrue("the line was not asked for episode 50011: ${CuentaDePrueba.linea.requests}", pedido())
    }
}
