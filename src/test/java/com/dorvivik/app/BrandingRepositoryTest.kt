package com.dorvivik.app

import android.os.Looper
import app.retry.FlowWaiter
import app.ui4.COLOR
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel
import com.dorvivik.core.network.panel.marca.MarcaBlancaNetworkModule
import androidx.compose.ui.graphics.Color
import com.google.gson.Gson
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The white label: BrandingRepository asks the panel stand-in for it and paints the app with it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrandingRepositoryTest {
    @After fun restaurar() {
        COLOR.value = null
        FlowWaiter.stateFlag.value = false
        CuentaDePrueba.restaurar()
    }

    @Test fun theBrandIsBuiltFromThePanelsWhiteLabelOnceItsRenewalStarts() {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
        FlowWaiter.stateFlag.value = true
        val retrofit = BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson())
        val store = CuentaDePrueba.store
        val marca = MarcaBlancaDelPanel(
            CuentaDePrueba.context, MarcaBlancaNetworkModule.provideMarcaBlancaApiService(retrofit), store, RutasDelPanel(CuentaDePrueba.context, store),
        )
        val branding = BrandingRepository(marca)
        try {
            branding.start()
            var intentos = 0
            while (COLOR.value == null && intentos++ < 500) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val brand = COLOR.value
            assertEquals("Prueba TV", brand?.nombre)
            assertEquals(Color(0xFF2E7D32), brand?.acento)
            assertNotNull(brand?.logo)
        } finally {
            branding.selener.cancel()
        }
    }
}
