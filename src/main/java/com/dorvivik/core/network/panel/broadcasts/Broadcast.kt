/*
 * Models one broadcast item from the panel's JSON: only id is required, and every other field is
 * optional and null by default. utilizables turns a possibly null list into a list that keeps only
 * the items whose id holds non-blank text.
 */
package com.dorvivik.core.network.panel.broadcasts

import com.google.gson.annotations.SerializedName

data class Broadcast(
    @SerializedName("id") val id: String,
    @SerializedName("severity") val severity: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("dismissible") val dismissible: Boolean? = null,
    @SerializedName("scope") val scope: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("expiresAt") val expiresAt: String? = null,
)

/** Descarta los ítems sin `id` o con `id` en blanco (Gson puede dejarlo nulo). */
fun List<Broadcast>?.utilizables(): List<Broadcast> =
    (this ?: emptyList()).filter { !it.id.isNullOrBlank() }
