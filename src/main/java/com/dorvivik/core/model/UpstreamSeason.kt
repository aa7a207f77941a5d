package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/** One season of get_series_info. */
data class UpstreamSeason(
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("episode_count") val episodeCount: Int?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("air_date") val airDate: String?,
)
