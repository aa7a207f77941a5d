// Not a server: the test-side step that begins tests behind activation. It stores a client of the
// panel stand-in's data the way the app stores an account after activation (the panel URL, the code, the
// service config with the session token and the upstream, the device key, and the WireGuard .conf that the
// panel hands out, written through the app's own VPN repository), so the app starts activated.
// Activation itself stays refused by the licence stand-ins.
package stubs

import android.content.Context
import app.devicekey.SecureStore
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.security.ServiceConfig
import com.google.crypto.tink.subtle.X25519
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import vpn.VpnRepository

object CuentaActivada {

    /** The device's WireGuard keys, made here on the test side (never one of the app's keys). */
    val claves = KeyPair(Key.fromBase64(Base64.getEncoder().encodeToString(X25519.generatePrivateKey())))

    /**
     * Stores [cliente] (a client of the panel data) as the activated account, with the panel at [panelUrl].
     * As the panel does on activation, the client's first device takes [claves]' public key, and its .conf
     * (the device's address, the data's first node) is saved through the app's VPN repository.
     */
    fun guardar(context: Context, panelUrl: String, cliente: JsonObject) {
        val up = cliente["upstream"].asJsonObject
        val config = ServiceConfig(
            cliente["clientId"].asString, up["scheme"].asString, up["host"].asString, up["port"].asInt,
            up["username"].asString, up["password"].asString,
            cliente["expiry"]?.asJsonObject?.get("at")?.takeIf { !it.isJsonNull }?.asString, cliente["sessionToken"].asString,
        )
        val aparato = cliente["aparatos"].asJsonArray.firstOrNull()?.asJsonObject
        aparato?.addProperty("publicKey", claves.publicKey.toBase64())
        val store = SecureStore(context)
        runBlocking {
            store.putString("active_panel_url", panelUrl)
            store.putString("active_code", cliente["codigo"]?.asString ?: "DEMO-0001")
            store.putString("service_config", Gson().toJson(config))
            aparato?.let { store.putString("device_public_key", it["publicKey"].asString) }
            // Only where the app's own application (and its graph) runs; tests on a bare Application keep no tunnel.
            val vpn = vpn(context)
            if (aparato != null && vpn != null) check(vpn.validateAndSaveConf(conf(aparato)))
        }
    }

    /** The wg-quick .conf the panel hands [aparato] on activation: its address, the first node of the panel data. */
    private fun conf(aparato: JsonObject): String {
        val datos = JsonParser.parseString(File(StubServers.dataDir(), "panel.json").readText()).asJsonObject
        val nodo = datos["nodos"].asJsonArray[0].asJsonObject
        return """
            [Interface]
            PrivateKey = ${claves.privateKey.toBase64()}
            Address = ${aparato["clientIp"].asString}/32
            DNS = ${datos["dns"].asJsonArray.joinToString(", ") { it.asString }}

            [Peer]
            PublicKey = ${nodo["serverPublicKey"].asString}
            AllowedIPs = ${nodo["allowedIps"].asString}
            Endpoint = ${nodo["endpoint"].asString}
        """.trimIndent() + "\n"
    }

    /** The app's VPN repository, from the graph the application created; null on a bare Application. */
    private fun vpn(context: Context) = (context.applicationContext as? HiltApplication)
        ?.let { (it.generatedComponent() as HiltAppComponent).vpnRepository.get() as VpnRepository }
}
