// Not a server: the test-side step that begins tests behind activation. It stores a client of the
// panel stand-in's data the way the app stores an account after activation (the panel URL, the code, the
// service config with the session token and the upstream, the device key), so the app starts activated.
// Activation itself stays refused by the licence stand-ins.
package stubs

import android.content.Context
import app.devicekey.SecureStore
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking

object CuentaActivada {

    /** Stores [cliente] (a client of the panel data) as the activated account, with the panel at [panelUrl]. */
    fun guardar(context: Context, panelUrl: String, cliente: JsonObject) {
        val up = cliente["upstream"].asJsonObject
        val config = ServiceConfig(
            cliente["clientId"].asString, up["scheme"].asString, up["host"].asString, up["port"].asInt,
            up["username"].asString, up["password"].asString,
            cliente["expiry"]?.asJsonObject?.get("at")?.takeIf { !it.isJsonNull }?.asString, cliente["sessionToken"].asString,
        )
        val store = SecureStore(context)
        runBlocking {
            store.putString("active_panel_url", panelUrl)
            store.putString("active_code", cliente["codigo"]?.asString ?: "DEMO-0001")
            store.putString("service_config", Gson().toJson(config))
            cliente["aparatos"].asJsonArray.firstOrNull()?.asJsonObject?.get("publicKey")?.asString
                ?.let { store.putString("device_public_key", it) }
        }
    }
}
