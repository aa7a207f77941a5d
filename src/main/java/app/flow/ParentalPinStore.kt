/*
 * Keeps a parental PIN in the profile store as a hex salt and a hex SHA-256 digest of salt plus
 * PIN, joined by a colon. setPin writes that string; verifyPin splits it, re-hashes the candidate
 * with the stored salt and compares; hasPin only checks that a non-blank value exists.
 */
package app.flow

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ParentalPinStore(val context: Context) {

    private val scope = MutableStateFlow(AppDispatcher.MAIN)

    val pinFlow: Flow<Boolean> = context.profileDataStore.data.map { !it[parentalPinKey].isNullOrBlank() }

    suspend fun hasPin(): Boolean {
        val prefs = context.profileDataStore.data.first()
        val raw = prefs[parentalPinKey]
        // Any non-blank value counts, even one that verifyPin would reject as malformed.
        return !raw.isNullOrBlank()
    }

    suspend fun clearActiveProfile() {
        context.profileDataStore.edit { it.remove(activeProfileKey) }
        scope.value = AppDispatcher.MAIN
    }

    /**
     * Store hashed PIN
     */
    suspend fun setPin(pin: String) {
        val salt = ByteArray(16)
        // A fresh salt on every call means setting the same PIN twice stores two different values.
        SecureRandom().nextBytes(salt)

        val hash = MessageDigest.getInstance("SHA-256")
            .digest(salt + pin.toByteArray())

        // 16 salt bytes give 32 hex characters and the 32-byte digest gives 64, so the stored
        // value is 97 characters long.
        val stored = salt.toHex() + ":" + hash.toHex()

        context.profileDataStore.edit { prefs ->
            prefs[parentalPinKey] = stored
        }
    }

    /**
     * Verify PIN
     */
    suspend fun verifyPin(pin: String): Boolean {
        val stored = context.profileDataStore
            .data
            .first()[parentalPinKey] ?: return false

        if (stored.isBlank()) return false

        // limit = 2 keeps everything after the first colon as the hash; hex has no colons, so a
        // value written by setPin splits into exactly two parts.
        val parts = stored.split(":", limit = 2)
        if (parts.size != 2) return false

        val saltBytes = try {
            parts[0].chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        } catch (_: Exception) {
            return false
        }

        val expectedHash = MessageDigest.getInstance("SHA-256")
            .digest(saltBytes + pin.toByteArray())
            .toHex()

        return expectedHash == parts[1]
    }

    companion object {

        val activeProfileKey: Preferences.Key<String> =
            stringPreferencesKey("active_profile")

        val kidsPinKey: Preferences.Key<String> =
            stringPreferencesKey("kids_pin")

        val parentalPinKey: Preferences.Key<String> =
            stringPreferencesKey("parental_pin")

        fun ByteArray.toHex(): String =
            joinToString("") { "%02x".format(it) }
    }
}
