package com.dorvivik.core.network.panel

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref

/**
 * Ajusta un contador de salud persistido: lo resetea a 0 o suma [delta] al
 * valor guardado, lo deja en [out] y lo escribe.
 */
internal suspend fun adjustHealthCounter(
    out: Ref.IntRef,
    reset: Boolean,
    key: Preferences.Key<Int>,
    delta: Int,
    preferences: MutablePreferences,
) {
    if (reset) {
        out.element = 0
        preferences[key] = 0
    } else {
        // A missing key counts as 0, so the first call with delta 1 stores 1.
        out.element = (preferences[key] ?: 0) + delta
        preferences[key] = out.element
    }
}
