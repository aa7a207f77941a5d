package app.account.ui

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.google.gson.Gson
import com.google.gson.JsonObject

/** What the launcher tests behind Mi cuenta share: the launch to the home and the way into Mi cuenta. */
abstract class DesdeMiCuenta : DesdeElInicio() {
    protected lateinit var cliente: JsonObject

    protected fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    /** OK on the control that shows [texto] (the last one, where a dialog repeats a label). */
    protected fun pulsar(texto: String) = ArranqueDePrueba.pulsar(compose, texto)

    /** The home with a second device linked to the account, then Menu, down to Mi cuenta and OK. */
    protected fun miCuenta() {
        ArranqueDePrueba.hastaElInicio(compose, ajustes = {
            cliente = this
            getAsJsonArray("aparatos").add(Gson().toJsonTree(mapOf("peerId" to 8, "publicKey" to "otro", "deviceName" to "Salón", "isPrimary" to false)))
        })
        // Menu, down to «Mi cuenta» (after Buscar and Ajustes), OK.
        tecla(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay("cliente-de-prueba") && hay("2 de 3") }
    }
}
