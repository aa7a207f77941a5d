/*
 * Serializable value holding one filter string, which is "vod" whenever the caller does not supply
 * one.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CatalogDest(val filter: String = "vod")
