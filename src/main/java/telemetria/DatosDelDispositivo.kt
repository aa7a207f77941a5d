/*
 * Gathers Build's model, maker and SDK level as name-value pairs, and adds the app's package name
 * only when asked.
 */
package telemetria

import android.content.Context
import android.os.Build

/** The device's fields that the update events carry. */
object DatosDelDispositivo {
    /**
     * With conPaquete false an empty array is appended, so three pairs come back; true adds
     * "paquete" as the fourth and last.
     */
    fun pares(context: Context, conPaquete: Boolean): Array<Pair<String, Any?>> = arrayOf<Pair<String, Any?>>(
        "modelo" to Build.MODEL,
        "fabricante" to Build.MANUFACTURER,
        "sdk" to Build.VERSION.SDK_INT,
    ) + if (conPaquete) arrayOf<Pair<String, Any?>>("paquete" to context.packageName) else emptyArray()
}
