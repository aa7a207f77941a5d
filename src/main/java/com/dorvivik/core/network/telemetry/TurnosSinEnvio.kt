package com.dorvivik.core.network.telemetry

import android.content.Context
import android.os.PowerManager
import app.telemetry.TurnoCounts

/**
 * Cuenta en preferencias los turnos que terminaron sin envío, agrupados por motivo.
 */
class TurnosSinEnvio(private val context: Context) {

    companion object {
        private const val PREFS = "etv_turnos_sin_envio"
        const val TUNEL_ON = "tunel_on"
        const val TUNEL_OFF = "tunel_off"
        const val RED_ON = "red_on"
        const val RED_OFF = "red_off"
        const val OTROS = "otros"
    }

    /**
     * The preferences are looked up on each access rather than stored in a field.
     */
    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Only the five constant keys are read back by leer(); any other key is counted but never
     * reported.
     */
    fun contar(clave: String) {
        runCatching {
            // A missing key starts at 0, so the first call stores 1. apply() updates memory at
            // once and writes to disk in the background.
            prefs.edit().putInt(clave, prefs.getInt(clave, 0) + 1).apply()
        }
    }

    /**
     * Lee las 5 claves (sin borrar). Si falla la lectura, devuelve todo a cero.
     */
    fun leer(): TurnoCounts = runCatching {
        TurnoCounts(
            prefs.getInt(TUNEL_ON, 0),
            prefs.getInt(TUNEL_OFF, 0),
            prefs.getInt(RED_ON, 0),
            prefs.getInt(RED_OFF, 0),
            prefs.getInt(OTROS, 0),
        )
    }.getOrDefault(TurnoCounts(0, 0, 0, 0, 0))

    fun borrar() {
        runCatching {
            // This clears every key in this file, not only the five read by leer().
            prefs.edit().clear().apply()
        }
    }

    /**
     * ¿Está la pantalla encendida? Si no se puede saber, se supone que sí.
     */
    fun pantallaEncendida(): Boolean =
        runCatching { (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive }
            .getOrDefault(true)
}
