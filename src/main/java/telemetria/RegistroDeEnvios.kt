package telemetria

import android.content.Context
import app.telemetry.ErrorReporter
import java.io.IOException

/** Which events were already sent with which value on which day, so each goes once per day and value. */
object RegistroDeEnvios {
    /** True, and noted, when [clave] has not yet been sent with [valor] on [dia]. */
    fun tocaEnviar(context: Context, clave: String, valor: String, dia: String): Boolean = runCatching {
        val prefs = context.getSharedPreferences("etv_registro_de_envios", Context.MODE_PRIVATE)
        val marca = "$valor@$dia"
        if (prefs.getString(clave, null) == marca) false
        else prefs.edit().putString(clave, marca).commit().let { true }
    }.getOrDefault(false)

    /** The short reason of a failed request, as the events name it; null without one. */
    fun resumirFallo(fallo: IOException?): String? = fallo?.let { ErrorReporter.reasonFor(it) }
}
