package com.dorvivik.core.network.panel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.devicekey.SessionManager
import app.vpn2.ServerHealthReporter
import com.dorvivik.core.network.NetworkModule
import com.dorvivik.core.network.auth.BearerInterceptor
import com.dorvivik.core.network.health.EtvNetworkHealthDetector
import com.google.gson.Gson
import okhttp3.OkHttpClient
import stubs.CentralServer
import stubs.CuentaActivada
import stubs.LineServer
import stubs.PanelServer
import stubs.StubServers
import tunnel.TunnelMonitor
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import app.vpn2.VpnStateHolder
import vpn.ConfigParser
import vpn.TunnelManager
import vpn.VpnState

/**
 * Test-side setup that begins behind activation: the stand-ins run in-process, a client is put in the panel
 * stand-in's data and stored as the app's activated account ([CuentaActivada]).
 */
object CuentaDePrueba {
    val servidores by lazy { StubServers.start() }
    val panel: PanelServer get() = servidores.getValue("panel").server as PanelServer
    val central: CentralServer get() = servidores.getValue("central").server as CentralServer
    val linea: LineServer get() = servidores.getValue("line").server as LineServer

    const val TOKEN = "token-de-prueba"
    /** The device's key as the panel knows it: the public half of the keys CuentaActivada makes. */
    val APARATO: String get() = CuentaActivada.claves.publicKey.toBase64()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Stores an activated account for a new client [clientId] and returns that client's data in the panel. */
    fun activada(clientId: String = "cliente-de-prueba", ajustes: JsonObject.() -> Unit = {}): JsonObject {
        System.setProperty("central.host", central.host)
        val cliente = JsonParser.parseString(
            """{"clientId":"$clientId","sessionToken":"$TOKEN","estado":"active",
            "expiry":{"mode":"date","at":"2030-01-31T00:00:00Z"},"maxConnections":2,"maxDispositivos":3,
            "upstream":{"scheme":"http","host":"127.0.0.1","port":${linea.port},"username":"prueba","password":"clave-prueba","maxConnections":2},
            "marca":{"nombre":"Prueba TV","acento":"#2E7D32"},
            "aparatos":[{"peerId":7,"publicKey":"$APARATO","deviceName":"Prueba","platform":"androidtv","clientIp":"10.8.0.7",
            "createdAt":"2026-01-01T00:00:00Z","isPrimary":true}]}""",
        ).asJsonObject.apply(ajustes)
        panel.ponerCliente(cliente)
        CuentaActivada.guardar(context, panel.baseUrl, cliente)
        return cliente
    }

    val store get() = SecureStore(context)
    val sesion get() = SessionManager(store, Gson())
    val identidad get() = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }

    /** The app's default client (NetworkModule's): the bearer interceptor, the health detector and the network gate. */
    fun cliente(): OkHttpClient = NetworkModule.provideOkHttpClient(
        BearerInterceptor(sesion, identidad), EtvNetworkHealthDetector(ServerHealthReporter(VpnStateHolder())),
    )

    /**
     * The tunnel up (or down) as the app's VPN reports it: its tunnel manager hands the tunnel to the
     * monitor, and the VPN state goes Connected (or Disconnected).
     */
    fun tunelArriba(arriba: Boolean = true) {
        TunnelManager(context, ConfigParser(context))
        if (arriba) VpnStateHolder().update(VpnState.Connected, tunelPropio = true, saludoReal = true) else VpnStateHolder().disconnected()
    }

    /**
     * Puts back the static state these tests change: no tunnel, no open windows, no unlinked mark, no central
     * host, no maintenance announced by the panel, its top answered at once, the panel up.
     */
    fun restaurar() {
        panel.ponerMantenimientos(com.google.gson.JsonArray())
        panel.topTardaMs = 0
        panel.caido = false
        VpnStateHolder().disconnected()
        TunnelMonitor.tunnelProvider = null
        TunnelMonitor.reset()
        TunnelMonitor.hostOverride = null
        TunnelMonitor.hostOverrideUntil = 0L
        TunnelMonitor.tunnelHost = null
        TunnelMonitor.tunnelHostUntil = 0L
        DispositivoDesvinculado.olvidar()
        System.clearProperty("central.host")
    }
}
