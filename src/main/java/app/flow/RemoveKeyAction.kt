/*
 * Deletes the stored parental PIN entry when used as a suspending preferences edit block.
 */
package app.flow

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Removes [ParentalPinStore.parentalPinKey] from the edited preferences. */
class RemoveKeyAction public constructor() : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p1: MutablePreferences) {
        val key: Preferences.Key<String> = ParentalPinStore.parentalPinKey
        // Removing an absent key leaves the preferences unchanged.
        p1.remove(key)
    }
}
