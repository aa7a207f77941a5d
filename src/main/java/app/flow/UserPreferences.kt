/*
 * Exposes the user's location, profile name and kids-profile flag as flows, each built by
 * MappedFlow over the onboarding preferences store with its own integer argument.
 */
package app.flow

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow

class UserPreferences(private val context: Context) {

    val locationFlow: Flow<String?> = MappedFlow(context.userPrefsDataStore.data, 1)

    val nameFlow: Flow<String?> = MappedFlow(context.userPrefsDataStore.data, 2)

    val kidsEnabledFlow: Flow<Boolean> = MappedFlow(context.userPrefsDataStore.data, 3)

    /**
     * These keys name entries in userPrefsDataStore; the kids flag is stored as a boolean and the
     * others as strings.
     */
    companion object {
        private val userLocationKey = stringPreferencesKey("user_location")
        private val profileNameKey = stringPreferencesKey("profile_name")
        private val kidsEnabledKey = booleanPreferencesKey("kids_profile_enabled")
        private val kidsPinKey = stringPreferencesKey("kids_pin")
    }
}
