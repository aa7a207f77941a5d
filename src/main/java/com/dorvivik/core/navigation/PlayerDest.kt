/*
 * Serializable route holding a stream URL; all other fields have defaults, so callers need supply
 * only streamUrl.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class PlayerDest(
    val streamUrl: String,
    val title: String = "",
    val contentId: Int = -1,
    val contentType: String = "live",
    val episodeId: Int = 0,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val inicio: String = "",
)
