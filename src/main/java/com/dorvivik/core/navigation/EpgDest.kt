/*
 * Serializable holder of one channel id, which is -1 when the caller does not supply one.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EpgDest(val channelId: Int = -1)
