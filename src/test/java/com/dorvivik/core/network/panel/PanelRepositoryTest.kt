package com.dorvivik.core.network.panel

import android.app.Application
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralErrorException
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.central.CentralRepository
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import tunnel.TunnelMonitor
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelRepositoryTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()

    private val repo by lazy {
        PanelRepository(PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(CuentaDePrueba.cliente(), Gson())), Gson())
    }

    @Test fun theLicenceServerRefusesActivationWithTheAppsOwnErrors() = runBlocking {
        val panel = CuentaDePrueba.panel.baseUrl
        // Before activation there is no tunnel: the activation screen opens the window to the panel's host.
        TunnelMonitor.extendHostOverride(2, "localhost")
        val refused = repo.activate("$panel/activate", "ABCD-2345").exceptionOrNull() as PanelErrorException
        assertEquals(PanelError.CodeNotFound, refused.error)
        val blank = repo.activate("$panel/activate", " ").exceptionOrNull() as PanelErrorException
        assertEquals(PanelError.InvalidConfig, blank.error)
    }

    @Test fun centralRefusesEveryCodeAndAMalformedOneNeverLeaves() = runBlocking {
        CuentaDePrueba.activada()
        val central = CentralRepository(
            CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(CuentaDePrueba.cliente(), Gson())),
            Gson(), dagger.Lazy { CuentaDePrueba.store },
        )
        assertEquals(CentralError.NotFound, (central.validateCode("ABCD-2345").exceptionOrNull() as CentralErrorException).error)
        assertEquals(CentralError.InvalidFormat, (central.validateCode("abcd").exceptionOrNull() as CentralErrorException).error)
    }
}
