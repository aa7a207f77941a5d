/*
 * One live category. serverOrder defaults to 0, and cachedAt defaults to construction time in
 * epoch milliseconds.
 */
package com.dorvivik.core.network.cache

data class LiveCategoryEntity(
    val categoryId: String,
    val name: String,
    val serverOrder: Int = 0,
    val cachedAt: Long = System.currentTimeMillis(),
)
