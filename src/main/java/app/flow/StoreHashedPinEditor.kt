/*
 * Saves the given hash as the parental PIN when run as a suspending preferences edit block.
 */
package app.flow

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Writes [hash] under [ParentalPinStore.parentalPinKey] into mutable preferences. */
class StoreHashedPinEditor public constructor(
    val hash: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p1: MutablePreferences) {
        val key: Preferences.Key<String> = ParentalPinStore.parentalPinKey
        // Overwrites any earlier value stored under the key.
        p1[key] = hash
    }
}
