/*
 * Handles one entered PIN per call, keeping progress across calls in fase, firstEntry, pinSaved,
 * status and attempts. With a PIN active at fase 0, the current PIN is checked through
 * pinLockManager first; otherwise the pin is treated as a new one that must be typed twice. Every
 * path that does not call onPinOk increments attempts.
 */
package app.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.pinlock.Incorrect
import app.pinlock.PinResult
import app.pinlock.Waiting

internal suspend fun PinEntryCoroutine(
    pinActivo: Boolean,
    pinLockManager: app.pinlock.PinLockManager,
    pin: String,
    mode: PinMode,
    onPinOk: (String) -> Unit,
    status: MutableState<String?>,
    fase: MutableIntState,
    pinSaved: MutableState<String>,
    attempts: MutableIntState,
    firstEntry: MutableState<String>,
) {
    // Cleared first so that only the outcome of this entry is shown.
    status.value = null
    if (!pinActivo || fase.intValue != 0) {
        // PIN nuevo: primera entrada y después su confirmación.
        val entryPhase = if (mode == PinMode.ACTIVAR) 0 else 1
        if (fase.intValue == entryPhase) {
            firstEntry.value = pin
            fase.intValue = entryPhase + 1
            attempts.intValue = attempts.intValue + 1
            return
        }
        // A mismatch discards the first entry and returns to entryPhase, so both entries must be
        // typed again.
        if (pin != firstEntry.value) {
            status.value = "No coinciden · empieza otra vez"
            firstEntry.value = ""
            fase.intValue = entryPhase
            attempts.intValue = attempts.intValue + 1
            return
        }
        // PIN nuevo repetido: ACTIVAR lo guarda; si no, sustituye al PIN actual.
        val ok = if (mode == PinMode.ACTIVAR) pinLockManager.verifyPin(pin)
        else pinLockManager.verifyProfilePin(pinSaved.value, pin)
        if (ok) {
            onPinOk(if (mode == PinMode.ACTIVAR) "activado" else "cambiado")
        } else {
            status.value = "No se pudo guardar el PIN"
            fase.intValue = entryPhase
            attempts.intValue = attempts.intValue + 1
        }
        return
    }

    // Ya hay PIN: primero se comprueba el PIN actual.
    when (val r = pinLockManager.registerAttempt(pin)) {
        PinResult.Success -> {
            // Kept as the old PIN that verifyProfilePin receives once the new one is confirmed.
            pinSaved.value = pin
            when (mode) {
                PinMode.DESACTIVAR -> {
                    if (pinLockManager.clearLockout(pin)) {
                        onPinOk("desactivado")
                    } else {
                        status.value = "No se pudo quitar el PIN"
                        attempts.intValue = attempts.intValue + 1
                    }
                }
                else -> {
                    // The next call goes to the new-PIN branch at fase 1.
                    fase.intValue = 1
                    attempts.intValue = attempts.intValue + 1
                }
            }
        }
        is Incorrect -> {
            // Singular text only when remaining is 1; for example, 3 gives "quedan 3 intentos".
            status.value = if (r.remaining == 1) "PIN incorrecto · queda 1 intento"
            else "PIN incorrecto · quedan ${r.remaining} intentos"
            attempts.intValue = attempts.intValue + 1
        }
        is Waiting -> {
            status.value = "Demasiados intentos · espera ${r.seconds} s"
            attempts.intValue = attempts.intValue + 1
        }
    }
}
