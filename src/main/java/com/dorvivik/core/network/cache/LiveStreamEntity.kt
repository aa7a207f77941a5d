/*
 * One live stream, linked to a category by categoryId. num and nameNorm default to null, and
 * cachedAt defaults to construction time in epoch milliseconds.
 */
package com.dorvivik.core.network.cache

data class LiveStreamEntity(
    val streamId: Int,
    val name: String,
    val streamIcon: String?,
    val categoryId: String,
    val epgChannelId: String?,
    val num: Int? = null,
    val cachedAt: Long = System.currentTimeMillis(),
    val nameNorm: String? = null,
)
