package com.dorvivik.core.network.auth

import android.app.Application
import com.dorvivik.core.network.panel.CuentaDePrueba
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The panel's session token: added to the panel's own requests only, never to the signed gate or another host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BearerInterceptorTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()

    @Test fun theSessionTokenGoesOnlyToThePanelsHostAndNeverToTheGate() {
        CuentaDePrueba.activada()
        val vistos = mutableListOf<String?>()
        // What leaves after the interceptor is recorded here and answered at once, so nothing reaches a server.
        val cliente = OkHttpClient.Builder().addInterceptor(BearerInterceptor(CuentaDePrueba.sesion, CuentaDePrueba.identidad))
            .addInterceptor { chain ->
                vistos += chain.request().header("Authorization")
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                    .body("".toResponseBody()).build()
            }.build()
        val panel = CuentaDePrueba.panel.baseUrl
        listOf("$panel/clients/me/config", "$panel/puerta/v1/estado", "http://127.0.0.1:8080/player_api.php")
            .forEach { cliente.newCall(Request.Builder().url(it).build()).execute().close() }
        assertEquals(listOf("Bearer ${CuentaDePrueba.TOKEN}", null, null), vistos)
    }
}
