package com.dorvivik.core.network.panel.avisos

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Borra todas las preferencias del almacén de avisos.
 */
@Suppress("unused")
fun MutablePreferences.borrarTodo() {
    // Removes every key in this preferences object, not only the avisos keys.
    clear()
}
