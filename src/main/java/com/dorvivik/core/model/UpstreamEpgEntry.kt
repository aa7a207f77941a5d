/*
 * Gson shape of one programme-guide listing; every field is nullable, so callers must handle any
 * key the reply leaves out, and times come both as start/end strings and as Long timestamps.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

data class UpstreamEpgEntry(
    val id: String?,
    @SerializedName("epg_id") val epgId: String?,
    val title: String?,
    val lang: String?,
    val start: String?,
    val end: String?,
    val description: String?,
    @SerializedName("channel_id") val channelId: String?,
    @SerializedName("start_timestamp") val startTimestamp: Long?,
    @SerializedName("stop_timestamp") val stopTimestamp: Long?
)
