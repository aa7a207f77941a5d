package wipers

import androidx.datastore.preferences.core.edit
import app.flow.ParentalPinStore
import app.flow.profileDataStore

/** Borra el PIN parental y el perfil activo guardados con la cuenta. */
class ParentalPinWiper(private val store: ParentalPinStore) : AccountWiper {
    override val nombre = "pin_parental"

    override suspend fun wipe() {
        store.context.profileDataStore.edit {
            it.remove(ParentalPinStore.parentalPinKey)
            it.remove(ParentalPinStore.kidsPinKey)
        }
        store.clearActiveProfile()
    }
}
