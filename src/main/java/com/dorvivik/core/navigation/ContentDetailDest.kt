/*
 * Serializable pair of content id and content type; neither has a default, so both must be given.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ContentDetailDest(val contentId: Int, val contentType: String)
