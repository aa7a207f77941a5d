/*
 * Checks that SecureStore keeps values in etvSecureDataStore in a form that does not contain the
 * plain text, that a stored value only reads back under the key it was written with, and that
 * reading one key returns its value while another key is rewritten on another thread. Both tests
 * use a store over the Robolectric application context and run in runBlocking.
 */
package app.devicekey

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SecureStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = SecureStore(context)

    @Test fun valuesAreEncryptedAndBoundToTheirKey() = runBlocking {
        store.putString("service_config", "{\"clientId\":\"c-1\"}")
        assertEquals("{\"clientId\":\"c-1\"}", store.getString("service_config"))
        // Reads the stored string straight from the DataStore, past SecureStore, to see the form
        // it is kept in.
        val raw = context.etvSecureDataStore.data.first()[stringPreferencesKey("service_config")]!!
        assertFalse(raw.contains("c-1"))

        // A ciphertext moved under another key fails authentication and reads as absent.
        context.etvSecureDataStore.edit { it[stringPreferencesKey("active_code")] = raw }
        assertNull(store.getString("active_code"))
        store.removeString("service_config")
        // After removal the key reads as null.
        assertNull(store.getString("service_config"))
    }

    @Test fun aStoredKeyReadsWhileOtherKeysAreWritten() = runBlocking {
        store.putString("service_config", "config")
        // A thousand writes to another key on an IO thread run while the reads below go on.
        val escritor = launch(Dispatchers.IO) { repeat(1000) { store.putString("panel_public_key", "clave-$it") } }
        // Reads repeat only while the writer is active, so the list holds however many fit in that
        // time, possibly none.
        val leidos = async(Dispatchers.IO) { buildList { while (escritor.isActive) add(store.getString("service_config")) } }
        escritor.join()
        // Every read must return the original value; a null or any other value would remain after
        // the filter and fail the test.
        assertEquals(emptyList<String?>(), leidos.await().filter { it != "config" })
    }
}
