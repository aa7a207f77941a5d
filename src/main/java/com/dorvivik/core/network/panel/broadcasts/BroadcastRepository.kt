package com.dorvivik.core.network.panel.broadcasts

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.devicekey.SecureStore
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Broadcast / notificaciones del panel.
 *
 * Flujo:
 *  1. La app llama [fetchNow].
 *  2. Backend devuelve el array de broadcasts.
 *  3. Persistimos el JSON localmente y emitimos vía [observe] los items
 *     que NO han sido dismissed.
 *  4. Cuando el usuario descarta uno, [markDismissed] lo agrega al set
 *     `dismissed_ids` que filtra antes de emitir.
 */
@Singleton
class BroadcastRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: BroadcastApiService,
    private val secureStore: SecureStore,
    private val gson: Gson,
    private val marcaDelCatalogo: MarcaDelCatalogo,
    private val mantenimientos: MantenimientosRepository
) {

    /**
     * The TypeToken keeps the List<Broadcast> element type, which erasure would otherwise lose
     * when Gson parses the cached JSON.
     */
    private val broadcastListType = object : TypeToken<List<Broadcast>>() {}.type

    /**
     * Flow con la lista "live" de broadcasts activos que el usuario aún
     * no descartó. Vacío si nunca hubo fetch.
     */
    fun observe(): Flow<List<Broadcast>> = context.broadcastsLocalStore.data.map { prefs ->
        val json = prefs[KEY_CACHED_BROADCASTS_JSON] ?: return@map emptyList()
        val dismissed = prefs[KEY_DISMISSED_IDS] ?: emptySet()
        // Corrupt or unparsable cached JSON yields an empty list rather than failing the flow; a
        // literal "null" payload does the same.
        val all: List<Broadcast> = try {
            gson.fromJson<List<Broadcast>>(json, broadcastListType) ?: emptyList()
        } catch (_: Throwable) {
            emptyList()
        }
        // Solo los utilizables, y de ellos los no descartados.
        val usables = all.utilizables()
        // Dismissal filtering runs on already usable items, so a dismissed id stays hidden across
        // later fetches until clearAll.
        usables.filter { it.id !in dismissed }
    }

    /**
     * Pull del endpoint `/broadcasts` del panel activo. Persiste la lista
     * de utilizables y anota la marca del catálogo y los mantenimientos.
     *
     * Si falla por red, no toca lo persistido.
     */
    suspend fun fetchNow(): Result<List<Broadcast>> {
        val panelUrl = secureStore.getString("active_panel_url")
        // A missing or blank URL fails without any network call.
        if (panelUrl.isNullOrBlank()) {
            Log.w("ETV_BROADCAST", "No panel URL persisted; cliente legacy o no activado")
            return Result.failure(IllegalStateException("No panel URL"))
        }
        val url = panelUrl.trimEnd('/') + "/broadcasts"

        return try {
            val response = apiService.fetchBroadcasts(url)
            if (!response.isSuccessful) {
                Log.w("ETV_BROADCAST", "Fetch failed: HTTP ${response.code()}")
                return Result.failure(Exception("HTTP ${response.code()}"))
            }
            val body = response.body()
            if (body == null) {
                Log.w("ETV_BROADCAST", "Fetch empty body")
                return Result.failure(Exception("Empty body"))
            }

            // Descarta los items no utilizables antes de persistir.
            val utilizables = body.items.utilizables()

            // Persistir lista + hora del fetch en el DataStore local.
            persistLocal(body.copy(items = utilizables))
            // Runs only after persistLocal succeeds; if persisting throws, neither the catalog
            // mark nor the maintenances are recorded.
            marcaDelCatalogo.anotar(body.catalogoMarca)
            mantenimientos.anotar(body.mantenimientos)
            Result.success(utilizables)
        } catch (e: IOException) {
            Log.w("ETV_BROADCAST", "Fetch network error: ${e.message}")
            Result.failure(e)
        } catch (e: Throwable) {
            Log.e("ETV_BROADCAST", "Fetch unexpected error", e)
            Result.failure(e)
        }
    }

    /**
     * Marca un broadcast como descartado: se agrega al set
     * `dismissed_ids` y desaparece del [observe]. NO pega al backend.
     */
    suspend fun markDismissed(id: String) {
        // DataStore edit serializes read-modify-write, so concurrent dismissals are not lost;
        // re-adding an existing id changes nothing.
        context.broadcastsLocalStore.edit { prefs ->
            val current = prefs[KEY_DISMISSED_IDS] ?: emptySet()
            prefs[KEY_DISMISSED_IDS] = current + id
        }
    }

    /** Borra todo el almacén local de broadcasts. */
    suspend fun clearAll() {
        // This also empties the dismissed set, so previously dismissed broadcasts show again after
        // the next fetch.
        context.broadcastsLocalStore.edit { prefs -> prefs.clear() }
    }

    private suspend fun persistLocal(response: BroadcastsResponse) {
        val json = gson.toJson(response.items)
        context.broadcastsLocalStore.edit { prefs ->
            prefs[KEY_CACHED_BROADCASTS_JSON] = json
            prefs[KEY_LAST_FETCH_AT_MS] = System.currentTimeMillis()
        }
    }
}

private const val TAG = "ETV_BROADCAST"

// DataStore propio para la cache local de broadcasts.
internal val Context.broadcastsLocalStore: DataStore<Preferences>
    by preferencesDataStore(name = "broadcasts_local")

/**
 * Key names are what the store persists; renaming one leaves values saved under the old name
 * unread.
 */
internal val KEY_CACHED_BROADCASTS_JSON = stringPreferencesKey("cached_broadcasts_json")
internal val KEY_LAST_FETCH_AT_MS = longPreferencesKey("last_fetch_at_ms")
/**
 * Private, unlike the other keys, so only this file can read it.
 */
private val KEY_LAST_SERVER_TIME = stringPreferencesKey("last_server_time")
internal val KEY_DISMISSED_IDS = stringSetPreferencesKey("dismissed_ids")
