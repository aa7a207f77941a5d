/*
 * Resolves the device key once and caches it until cleared, preferring the value stored under
 * "device_public_key" and otherwise taking one from the identity source and writing it back.
 * getDeviceKey runs loadDeviceKey and then reads the cache. clearDeviceKey resets the cache and
 * flag so the next load runs again. A mutex serializes loading and clearing, and the volatile flag
 * lets later calls skip the lock.
 */
package app.devicekey

import android.util.Log
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DeviceKeyManager @Inject constructor(
    private val secureStore: app.devicekey.SecureStore,
    private val source: Provider<app.devicekey.DeviceIdentitySource>
) : app.devicekey.DeviceIdentity {

    private val mutex = Mutex()

    @Volatile
    private var cachedKey: String? = null

    @Volatile
    private var initialized: Boolean = false

    override suspend fun getDeviceKey(): String? {
        loadDeviceKey()
        return cachedKey
    }

    override suspend fun clearDeviceKey() {
        mutex.withLock {
            cachedKey = null
            initialized = false
        }
    }

    override suspend fun loadDeviceKey() {
        // Lock-free fast path; the check repeats inside the lock because another coroutine may
        // have finished loading while this one waited.
        if (initialized) return
        mutex.withLock {
            if (initialized) return

            try {
                val stored = secureStore.getString("device_public_key")
                // Derive a key only when none is stored yet
                val derived = if (stored.isNullOrBlank()) {
                    // The Provider defers getting the source until no stored key exists; a thrown
                    // error is logged and treated as no key.
                    runCatching { source.get().fetchVpnStatus() }
                        .onFailure { Log.w("APP_AUTH", "Device key derivation failed: ${it.message}") }
                        .getOrNull()
                } else {
                    null
                }

                // Trimming makes a whitespace-only value count as missing, so stored " ab "
                // becomes "ab".
                val storedNormalized = stored?.trim().orEmpty()
                val derivedNormalized = derived?.trim().orEmpty()
                val outcome = when {
                    storedNormalized.isNotEmpty() -> {
                        DerivedKeyOutcome(key = storedNormalized, persistDerived = false)
                    }

                    derivedNormalized.isNotEmpty() -> {
                        DerivedKeyOutcome(key = derivedNormalized, persistDerived = true)
                    }

                    else -> {
                        DerivedKeyOutcome(key = null, persistDerived = false)
                    }
                }

                cachedKey = outcome.key
                if (outcome.persistDerived) {
                    outcome.key?.let { key ->
                        runCatching {
                            // A failed write is logged, but the key stays cached for this session.
                            secureStore.putString("device_public_key", key)
                        }.onFailure {
                            Log.w("APP_AUTH", "Could not persist derived device key: ${it.message}")
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.w("APP_AUTH", "Failed to load device key: ${e.message}")
            }
            // Set even after a failure, so a missing key is not retried until clearDeviceKey runs.
            initialized = true
        }
    }
}
