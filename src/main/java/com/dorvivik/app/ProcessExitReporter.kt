/*
 * Sends each process exit that Android recorded to telemetry once. This needs API level 30 or
 * later. The timestamp of the newest exit already reported is kept in private preferences. Only
 * exits newer than it are sent, oldest first. That mark is saved before any event goes out. Each
 * event names the exit reason and the process importance, and adds memory figures when Android
 * measured them.
 */
package com.dorvivik.app

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import app.telemetry.Telemetry

// Cuántos cierres pasados se le piden a Android cada vez.
private const val PROCESOS_ETV_MAX = 5

// Anota en la telemetría los cierres del proceso que Android guardó desde el último informe.
class ProcessExitReporter {
    companion object {
        @JvmStatic
        fun reportProcessExits(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        val cp = context.getSharedPreferences("etv_motivos_de_cierre", Context.MODE_PRIVATE)
        val ultimoReportado = cp.getLong("ultimo_ms", 0L)

        // Package-wide query with pid 0, capped at PROCESOS_ETV_MAX. If more exits happened since
        // the last report, the older ones are never seen.
        val nuevos = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, PROCESOS_ETV_MAX)
            .filter { it.timestamp > ultimoReportado }
            .sortedBy { it.timestamp }
        if (nuevos.isEmpty()) return

        // commit writes synchronously before sending. A crash inside the loop therefore never
        // resends those exits, but it can drop the rest.
        cp.edit().putLong("ultimo_ms", nuevos.maxOf { it.timestamp }).commit()
        for (r in nuevos) {
            // The codes follow the ApplicationExitInfo REASON constants, and 0 or any new code
            // falls to the last branch.
            val causa = when (r.reason) {
                1 -> "salio_sola"
                2 -> "senal"
                3 -> "memoria"
                4 -> "fallo"
                5 -> "fallo_nativo"
                6 -> "anr"
                7 -> "fallo_al_iniciar"
                8 -> "permiso"
                9 -> "exceso_de_recursos"
                10 -> "usuario"
                11 -> "usuario_la_paro"
                12 -> "dependencia"
                13 -> "otro"
                14 -> "congelada"
                15 -> "cambio_de_paquete"
                16 -> "actualizada"
                else -> "desconocido"
            }
            // The thresholds are the RunningAppProcessInfo importance levels, so perceptible (230)
            // counts as visible. For example, 300 gives fondo.
            val prioridad = when {
                r.importance <= 100 -> "delante"
                r.importance <= 125 -> "servicio"
                r.importance <= 230 -> "visible"
                else -> "fondo"
            }
            val nombre = buildString { append("cierre:"); append(causa); append(":"); append(prioridad) }

            // memoria en MB; sólo lo que Android llegó a medir
            val info = buildString {
                // The values are in kilobytes, so 153600 becomes 150.
                if (r.pss > 0) append("pss=${r.pss / 1024}")
                if (r.rss > 0) { if (isNotEmpty()) append(';'); append("rss=${r.rss / 1024}") }
            }

            // Without memory figures the reason is sent as null rather than an empty string.
            Telemetry.sendEventAt(r.timestamp, "action", "name" to nombre, "reason" to info.ifEmpty { null })
        }
    }

}
}
