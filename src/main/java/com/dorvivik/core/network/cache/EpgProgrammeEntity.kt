/*
 * Holds one cached programme entry for a channel; cachedAt defaults to creation time in epoch
 * seconds.
 */
package com.dorvivik.core.network.cache

data class EpgProgrammeEntity(
    val id: Long = 0,
    val channelId: String,
    val title: String,
    val description: String?,
    val category: String?,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val cachedAt: Long = System.currentTimeMillis() / 1000
)
