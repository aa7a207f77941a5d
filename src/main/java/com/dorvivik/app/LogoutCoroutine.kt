/*
 * Kind 0 reads the test-mode flag before turning it off, so the telemetry line is logged only when
 * logout actually ended an enabled test mode; a telemetry failure is swallowed and the result
 * stays Unit.
 */
package com.dorvivik.app

import app.telemetry.Telemetry
import app.update.model.TestModeStore
import com.dorvivik.app.AccountCleanupWorker as SessionController

/** [kind] 0 ends the test mode on logout; any other kind returns [target] as it is. */
class LogoutCoroutine(private val target: Any?, private val kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        when (kind) {
            0 -> {
                val session = target as SessionController
                val context = session.context
                // This must be read before setEnabled: read afterwards, it would always be false
                // and the log would never fire.
                val wasOn = TestModeStore.isEnabled(context)
                TestModeStore.setEnabled(context, false)
                session.gestorDeActualizaciones.run { clear(); salirDelProgramaDePruebas() }
                if (wasOn) {
                    runCatching {
                        Telemetry.logAction("programa_pruebas:desactivado:cierre_sesion")
                    }
                }
                return Unit
            }
            else -> return target
        }
    }
}
