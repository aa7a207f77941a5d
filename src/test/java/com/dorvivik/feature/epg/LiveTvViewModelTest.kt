/*
 * Drives LiveTvViewModel against a LineServer, a catalogue cache database and a real
 * UpstreamRepository. It checks two things separately: the channel the UI shows and the stream URL
 * the player actually holds. Each test logs in first and then calls load. Time is moved on the
 * Robolectric main looper, with idle for background work and idleFor for exact delays, so the
 * zapping debounces can be measured to the millisecond. After every test, cerrar releases the
 * player, closes the database and stops the server.
 */
package com.dorvivik.feature.epg

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import app.flow.ParentalPinStore
import app.livetv.NavKey
import app.pinlock.PinLockManager
import app.settings2.UserSettingsRepository
import app.telemetry.EventQueue
import app.vpn.BooleanHolder
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.EpgXmltvParser
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import retrofit2.Retrofit
import stubs.LineServer

/** Live TV through LiveTvViewModel: the line-server stand-in's first channel, the zapping debounce and a zap during a reopen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LiveTvViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Started while the test instance is built, so baseUrl, username and password are ready before
     * vm is first used.
     */
    private val linea = LineServer().start()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val upstream = UpstreamRepository(OkHttpClient())
    private val pin = PinLockManager(ParentalPinStore(context))
    /**
     * Lazy, so the second test can set the build model before the view model exists. The notices
     * API gets LineServer's baseUrl with a trailing slash, which Retrofit requires of a base URL.
     * The identity source answers a null VPN status.
     */
    private val vm by lazy {
        val store = SecureStore(context)
        val api = AvisosNetworkModule.provideAvisosApiService(Retrofit.Builder().baseUrl(linea.baseUrl + "/").build())
        val identidad = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
        LiveTvViewModel(
            context, upstream, UpstreamConfigLoader(store, Gson()), dao, EpgRepository(dao, EpgXmltvParser(), upstream),
            UserSettingsRepository(context), BooleanHolder(),
            AvisosRepository(context, api, store, Gson(), MantenimientosRepository(context, Gson()), EventQueue(context, Gson()), identidad),
            pin, OkHttpClient(),
        )
    }

    @After
    fun cerrar() {
        // exoPlayer can be null if a test ends before anything played, hence the safe call.
        vm.exoPlayer?.release()
        db.close()
        linea.stop()
    }

    /**
     * Polls up to 500 times: it drains the main looper, checks the condition, then sleeps 10 ms.
     * Background work gets about five seconds before the AssertionError.
     */
    private fun esperar(hasta: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Moves the looper's virtual clock forward by ms and runs whatever falls due in that span, so
     * the debounce delays pass without real waiting.
     */
    private fun pasan(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The channel the UI shows, which changes on a key press before any stream is loaded.
     */
    private fun enPantalla() = vm._uiState.value.currentChannel?.streamId

    /**
     * The last path segment of the URI the player holds, such as "101.ts" for channel 101. It
     * changes only once a zap is actually played.
     */
    private fun reproduce() = vm.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.lastPathSegment

    @Test
    fun opensTheLineServersFirstChannelAndZapsAfterTheDebounce() {
        runBlocking { upstream.login(linea.username, linea.password, linea.baseUrl) }
        vm.load(context, -1)
        esperar { reproduce() != null }
        assertEquals(listOf("Noticias", "Deportes", "Infantil"), vm._uiState.value.categorias.map { it.nombre })
        assertEquals("101.ts", reproduce())

        // CH+ shows the next channel at once and plays it 300 ms later.
        vm.pulsar(NavKey.CANAL_MAS) {}
        assertEquals(102, enPantalla())
        assertEquals("101.ts", reproduce())
        pasan(300)
        assertEquals("102.ts", reproduce())

        // A burst (presses under 2 s apart) waits 1300 ms after the last press; the channel list wraps.
        pasan(2_500)
        // The 2.5 s pause ends the earlier burst. The zap cycle here has two channels: two CH+
        // presses from 102 go to 101 and back to 102, and CH- then lands on 101.
        vm.pulsar(NavKey.CANAL_MAS) {}
        vm.pulsar(NavKey.CANAL_MAS) {}
        assertEquals(102, enPantalla())
        vm.pulsar(NavKey.CANAL_MENOS) {}
        assertEquals(101, enPantalla())
        // 1000 ms after the last press is still short of the 1300 ms burst wait, so 102 keeps
        // playing. The next 300 ms reach 1300 and 101 starts.
        pasan(1_000)
        assertEquals("102.ts", reproduce())
        pasan(300)
        assertEquals("101.ts", reproduce())

        // A zap while a reopen waits: the reopen of the channel left doesn't load it over the new one.
        pasan(2_500)
        // The reopen targets 101, which is playing now. The CH+ right after moves to 102, and 2 s
        // later 102 must still be the one loaded.
        vm.volverAPedir("prueba")
        vm.pulsar(NavKey.CANAL_MAS) {}
        pasan(2_000)
        assertEquals("102.ts", reproduce())
    }

    @Test
    fun onAFireTvAZapToAChannelLeftToExoPlayerLetsLibVlcGo() {
        // Set before vm is first touched on the next line, so the view model is created with this
        // model.
        ShadowBuild.setModel("AFTKM")
        runBlocking { upstream.login(linea.username, linea.password, linea.baseUrl) }
        // Hands the view model a surface for libVLC; without it the first channel could not go
        // through VLC.
        vm.ponerSuperficieVlc(android.view.SurfaceView(context))
        // The next channel failed with libVLC before, so ExoPlayer plays it.
        vm.canalesSinVlcDeLaFamilia.add("canal:102")
        vm.load(context, -1)
        // The first channel is playing through libVLC before the zap.
        esperar { vm.enVlc.value }
        vm.pulsar(NavKey.CANAL_MAS) {}
        pasan(300)
        // 300 ms is the single-press delay measured in the first test.
        assertEquals("102.ts", reproduce())
        assertNull(vm.vlc)
        assertFalse(vm.enVlc.value)
    }
}
