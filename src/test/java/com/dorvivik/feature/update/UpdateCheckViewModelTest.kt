package com.dorvivik.feature.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.update.ErrorState
import app.update.UpdateStateHolder2
import com.dorvivik.core.network.update.ListaDeActualizaciones
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.StubServers
import stubs.UpdateServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckViewModelTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = UpdateServer(tls = StubServers.tls()).start()

    @Before fun publicNetwork() {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    @After fun stop() {
        server.stop()
        ListaDeActualizaciones.configurar("release", "")
        System.clearProperty("update.manifest.url")
    }

    @Test fun searchNowEndsInAnErrorWhenTheManifestsSignatureIsRefused() = runBlocking {
        // A test build's channel points the release manifest at the stand-in, whose signature is no key of the app.
        System.setProperty("update.manifest.url", "${server.baseUrl}/manifest.json")
        ListaDeActualizaciones.configurar("prueba", "${server.baseUrl}/manifest.json")
        val holder = UpdateStateHolder2()
        val model = UpdateCheckViewModel(context, UpdateRepository(context, SalidaDeActualizaciones(context)), holder)

        model.check("https://ignored.invalid/manifest.json", "stable", "genericTv", 2000300, "2.0.3", "")
        val result = withTimeout(20_000) {
            var state = model.ui.value
            while (state !is ErrorState) { ShadowLooper.idleMainLooper(); Thread.sleep(20); state = model.ui.value }
            state
        }
        assertTrue(result is ErrorState)
        assertTrue(server.requests.toString(), "GET /manifest.json.sig" in server.requests)
        // The refused manifest leaves the app's update state as it was.
        assertEquals(UpdateState.UpToDate, holder.updateState.first())
    }
}
