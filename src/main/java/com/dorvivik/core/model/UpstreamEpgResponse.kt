/*
 * Wraps the epg_listings array; the list is null when that key is absent.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

data class UpstreamEpgResponse(
    @SerializedName("epg_listings") val epgListings: List<UpstreamEpgEntry>?
)
