/*
 * Serializable route with one scope string, which is "global" when none is given.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SearchDest(val scope: String = "global")
