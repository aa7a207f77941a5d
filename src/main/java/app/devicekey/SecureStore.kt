/*
 * Encrypts string values with a Tink AES-256-GCM AEAD and keeps the Base64 ciphertext in a
 * preferences DataStore. The keyset sits in shared preferences, wrapped by an Android Keystore
 * master key. getString, putString and removeString go through encrypt and decrypt, which build
 * the AEAD lazily through getAead. DataStore reads and edits are serialized on storeLock. The
 * preference key doubles as associated data, so a value moved under another key fails
 * authentication and reads back as null.
 */
package app.devicekey

import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.security.GeneralSecurityException

class SecureStore(private val context: Context) {
    private val mutex = Mutex()
    // DataStore replaces its file by unlinking it and renaming a scratch file, and a read that meets a write
    // there finds no file and an empty store: reads and edits take one lock.
    private val storeLock = Mutex()
    /**
     * Volatile so the lock-free read on the fast path sees an instance that was published inside
     * the lock.
     */
    @Volatile private var cachedAead: Aead? = null

    suspend fun getAead(): Aead {
        cachedAead?.let { return it }
        mutex.withLock {
            // Checked again because another coroutine may have built the AEAD while this one
            // waited on the mutex.
            cachedAead?.let { return it }
            AeadConfig.register()
            val h = AndroidKeysetManager.Builder()
                .withSharedPref(context, "etv_master_keyset", "etv_master_keyset_prefs")
                .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                .withMasterKeyUri("android-keystore://etv_master_key")
                .build()
                .keysetHandle
            return h.getPrimitive(Aead::class.java).also { cachedAead = it }
        }
    }

    suspend fun getString(key: String): String? {
        val k = stringPreferencesKey(key)
        // A missing key returns null before any keyset work. A ciphertext that fails
        // authentication also yields null through the catch below.
        val encoded = storeLock.withLock { context.etvSecureDataStore.data.first() }[k] ?: return null
        return try {
            decrypt(encoded, key)
        } catch (_: GeneralSecurityException) {
            null
        }
    }

    suspend fun putString(key: String, value: String) {
        // The preference key is bound to the ciphertext as associated data.
        val encoded = encrypt(value, key)
        storeLock.withLock { context.etvSecureDataStore.edit { it[stringPreferencesKey(key)] = encoded } }
    }

    suspend fun removeString(key: String) {
        storeLock.withLock { context.etvSecureDataStore.edit { it.remove(stringPreferencesKey(key)) } }
    }

    suspend fun encrypt(plain: String, aad: String): String {
        val aead = getAead()
        val ct = aead.encrypt(plain.toByteArray(Charsets.UTF_8), aad.toByteArray(Charsets.UTF_8))
        // NO_WRAP gives a single line with no newlines, and decrypt must decode with the same
        // flag.
        return Base64.encodeToString(ct, Base64.NO_WRAP)
    }

    suspend fun decrypt(encoded: String, aad: String): String {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val aead = getAead()
        val pt = aead.decrypt(bytes, aad.toByteArray(Charsets.UTF_8))
        return String(pt, Charsets.UTF_8)
    }
}
