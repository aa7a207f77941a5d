/*
 * Gson shape of one category; snake_case JSON keys map to camelCase properties, and parentId may
 * be null.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

data class UpstreamCategory(
    @SerializedName("category_id")   val categoryId: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("parent_id")     val parentId: Int?
)
