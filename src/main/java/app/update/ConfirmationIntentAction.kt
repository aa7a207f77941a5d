/*
 * Tries to open the install confirmation screen from the given intent and reports whether it
 * opened. Any failure clears the saved install session mark and sends a NO_SE_PUEDE_CONFIRMAR
 * notice carrying state, message and session.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorvivik.app.MainActivity

class ConfirmationIntentAction(
    val intent: Intent,
    val flags: Int?,
    val activity: MainActivity,
    val state: Int,
    val message: String?,
    val session: Int?,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        fun abrirConfirmacion(): Boolean {
            // runCatching turns any throw from startActivity, such as a missing activity, into a
            // logged false result instead of a crash.
            val resultado: Result<Unit> = kotlin.runCatching {
                // Quita los permisos de URI concedidos (lectura, escritura, persistentes y por prefijo)
                val sinPermisos: Intent = intent.setFlags(intent.flags and 0xc3.inv())
                // setFlags changes the stored intent itself and returns it, so the cleared bits
                // stay cleared on the field too.
                activity.startActivity(sinPermisos)
            }
            resultado.exceptionOrNull()?.let { e ->
                Log.e("ETV_UPDATE", "no se pudo abrir la confirmación: " + e.message)
            }
            return resultado.isSuccess
        }

        // Short-circuits in order. A null flags or a clear bit 0 (for example flags = 2) never
        // starts the activity and goes straight to the failure path.
        val todoBien: Boolean = flags != null && (flags and 1) != 0 && abrirConfirmacion()
        val fallo = !todoBien
        if (fallo) {
            // apply writes the removal in the background, so the notice below is not held up by
            // the disk write.
            activity.getSharedPreferences("etv_sesion_de_instalacion", Context.MODE_PRIVATE)
                .edit().remove("marca").apply()
            AvisoInstalacion.notificar(
                ConfirmationFailure.NO_SE_PUEDE_CONFIRMAR,
                ErrorDetail(state = state, message = message, session = session),
            )
        }
        return todoBien
    }
}
