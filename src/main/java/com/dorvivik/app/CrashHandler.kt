package com.dorvivik.app

import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.util.Log
import app.boot.AppContextHolder
import app.boot.CrashAction
import app.telemetry.Telemetry
import crash.CrashAlarm
import kotlin.system.exitProcess

/**
 * Manejador de último recurso para excepciones sin capturar: anota el cierre,
 * lo manda a la telemetría y, según los cierres seguidos al arrancar, relanza
 * la actividad principal o deja el fallo al manejador previo.
 */
class CrashHandler(
    val previousHandler: Thread.UncaughtExceptionHandler?,
    val app: DorviVikApp,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        Log.e("ETV_CRASH", "Excepción sin capturar en el hilo '${thread.name}'", e)
        // Cuenta los cierres seguidos al arrancar y decide qué hacer.
        val (accion, consecutivos) = runCatching {
            // The second argument is milliseconds since process start, e.g. 1200 when the crash
            // happens 1.2 s after launch.
            CrashAlarm.onCrash(
                app,
                SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime(),
                System.currentTimeMillis(),
            )
        }.getOrDefault(Pair(CrashAction.RELANZAR, 0))
        Log.e("ETV_CRASH", "cierres seguidos al arrancar: $consecutivos → $accion")
        if (accion == CrashAction.MODO_SEGURO) {
            runCatching { Telemetry.logAction("modo_seguro:entra:$consecutivos") }
        }
        runCatching { Telemetry.logCrash(null, thread.name, e.stackTraceToString()); Telemetry.flush() }
        // Deja constancia de que el cierre fue un fallo propio de la app.
        runCatching {
            val ctx = AppContextHolder.context
            runCatching {
                val appCtx = app.applicationContext
                // commit writes synchronously, which matters because the process exits right
                // after; apply could be lost.
                appCtx?.getSharedPreferences("etv_cierre_memoria", Context.MODE_PRIVATE)
                    ?.edit()?.putBoolean("fallo_propio", true)?.commit()
            }
        }
        // Si se pudo relanzar la actividad principal no se avisa al manejador previo.
        val relanzada = accion != CrashAction.NADA && runCatching {
            // NADA skips the relaunch, so the previous handler then receives the crash.
            app.startActivity(
                Intent(app, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("etv_crashed", true),
            )
        }.isSuccess
        if (!relanzada) {
            previousHandler?.uncaughtException(thread, e)
        }
        // Reached even when the previous handler returns, so the process always ends here.
        exitProcess(2)
    }
}
