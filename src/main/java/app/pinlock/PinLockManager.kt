package app.pinlock

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import app.flow.ParentalPinStore
import app.flow.profileDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the unlock state and an in-memory failure counter that rate-limits PIN attempts.
 */
class PinLockManager(
    private val perfil: ParentalPinStore,
) {
    val settings = perfil.pinFlow

    /**
     * Starts locked: isLocked() is true until an attempt succeeds.
     */
    val unlocked = MutableStateFlow(false)
    val unlockedState: StateFlow<Boolean> = unlocked.asStateFlow()

    /**
     * Kept only in this instance, so the failure count and any lockout start over with a new
     * manager.
     */
    private var attempts = PinAttempts()

    fun isLocked(): Boolean {
        return !unlocked.value
    }

    /**
     * Comprueba [pin] con [registerAttempt] (con rate-limiting) y, si coincide
     * con el PIN guardado, lo pasa a setPin y desbloquea la sesión.
     */
    suspend fun verifyPin(pin: String): Boolean {
        // A malformed PIN is rejected here, so it does not use up an attempt.
        if (!isValidPin(pin)) return false
        val result = registerAttempt(pin)
        if (result !is PinResult.Success) return false
        perfil.setPin(pin)
        unlocked.value = true
        return true
    }

    /**
     * Comprueba [profileId] con [registerAttempt] (con rate-limiting) y,
     * si el intento es correcto, pasa [pin] a setPin.
     */
    suspend fun verifyProfilePin(profileId: String, pin: String): Boolean {
        if (!isValidPin(pin)) return false
        val result = registerAttempt(profileId)
        if (result !is PinResult.Success) return false

        perfil.setPin(pin)
        return true
    }

    /** Guarda [pin] como PIN nuevo (salado y con hash), sin pedir el anterior. */
    suspend fun guardarPin(pin: String) {
        perfil.setPin(pin)
    }

    /**
     * Si [registerAttempt] acepta el PIN, edita las preferencias del perfil.
     */
    suspend fun clearLockout(profileId: String): Boolean {
        val result = registerAttempt(profileId)
        if (result !is PinResult.Success) return false
        perfil.context.profileDataStore.edit { it.remove(intPreferencesKey("parental_pin")) }
        return true
    }

    /**
     * Registra un intento con un PIN específico.
     * Si el intento es correcto, desbloquea la sesión.
     */
    suspend fun registerAttempt(enteredPin: String, now: Long = System.currentTimeMillis()): PinResult {
        // During a lockout the PIN is not checked and the failure count stays as it is.
        val remaining = remainingWaitSeconds(now)
        if (remaining > 0) return Waiting(remaining)

        // A PIN that is not 4 digits counts as a failure.
        val accessOk = if (isValidPin(enteredPin)) {
            perfil.verifyPin(enteredPin)
        } else {
            false
        }

        return if (accessOk) {
            attempts = PinAttempts()
            unlocked.value = true
            PinResult.Success
        } else {
            // Al quinto fallo se reinicia el contador y se bloquea durante 60 s.
            val failures = attempts.failures + 1
            val updated = if (failures >= 5) {
                // Example: at now = 1000 the fifth failure sets lockedUntil = 61000, and the call
                // returns Waiting(60).
                PinAttempts(0, now + 60_000L)
            } else {
                PinAttempts(failures, attempts.lockedUntil)
            }
            attempts = updated
            val remaining2 = remainingWaitSeconds(now)
            if (remaining2 > 0) {
                Waiting(remaining2)
            } else {
                // After the first failure left is 4, and after the fourth it is 1.
                val left = 5 - attempts.failures
                Incorrect(left.coerceAtLeast(0))
            }
        }
    }

    /** Segundos que faltan para poder volver a intentar, redondeando hacia arriba. */
    private fun remainingWaitSeconds(now: Long): Int {
        val lockedUntil = attempts.lockedUntil
        // Example: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
        return if (now < lockedUntil) ((lockedUntil - now + 999) / 1000).toInt() else 0
    }

    /** Un PIN válido tiene exactamente 4 dígitos. */
    private fun isValidPin(pin: String): Boolean =
        pin.length == 4 && pin.all { it in '0'..'9' }
}
