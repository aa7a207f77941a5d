/*
 * Exposes the user's location, profile name and kids-profile flag as flows, each built by
 * MappedFlow over the onboarding preferences store with its own integer argument.
 */
package app.flow

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class UserPreferences(private val context: Context) {

    val location: Flow<String> = MappedFlow(context.userPrefsDataStore.data, 1) as Flow<String>

    val nameFlow: Flow<String?> = MappedFlow(context.userPrefsDataStore.data, 2) as Flow<String?>

    val kidsEnabledFlow: Flow<Boolean> = MappedFlow(context.userPrefsDataStore.data, 3) as Flow<Boolean>

    /** Waits for the store's pending writes (its next read comes after them), before a restart. */
    suspend fun sync() {
        context.userPrefsDataStore.data.first()
    }

    /** Clears every entry of the store (the account reset). */
    suspend fun clear() {
        context.userPrefsDataStore.edit { it.clear() }
    }

    /**
     * These keys name entries in userPrefsDataStore; the kids flag is stored as a boolean and the
     * others as strings.
     */
    companion object {
        internal val userLocationKey = stringPreferencesKey("user_location")
        internal val profileNameKey = stringPreferencesKey("profile_name")
        internal val kidsProfileEnabledKey = booleanPreferencesKey("kids_profile_enabled")
        private val kidsPinKey = stringPreferencesKey("kids_pin")
    }
}
