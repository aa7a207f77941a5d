/*
 * Serializable route with one apartado string, empty unless the caller supplies one.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SettingsDest(val apartado: String = "")
