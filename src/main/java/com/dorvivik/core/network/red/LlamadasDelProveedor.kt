package com.dorvivik.core.network.red

import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call

/**
 * Las llamadas que pasaron por el freno del proveedor y si alguna se paró antes con
 * un freno guardado.
 */
internal object LlamadasDelProveedor {

    // Claves débiles: una llamada sale del mapa cuando ya nadie la usa
    private val llamadas: MutableMap<Call, Boolean> = Collections.synchronizedMap(WeakHashMap())

    /**
     * True for any call the throttle saw, whether it was stopped or not.
     */
    fun esDelProveedor(call: Call): Boolean = call in llamadas

    /**
     * Unknown calls give false, the same as calls that went through.
     */
    fun fueFrenada(call: Call): Boolean = llamadas[call] == true

    // `||` y no reasignar a pelo: una llamada que ya se frenó sigue marcada como frenada
    fun marcar(call: Call, frenada: Boolean) {
        // The lock covers both the read and the write, so two marks on one call cannot lose a
        // true.
        synchronized(llamadas) { llamadas[call] = frenada || llamadas[call] == true }
    }
}
