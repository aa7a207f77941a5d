package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/**
 * get_series_info. The episodes are read by hand (GsonDelProveedor), so a chapter that doesn't fit
 * is rescued or skipped; the three counters say what that reading met.
 */
data class UpstreamSeriesInfo(
    @SerializedName("info") val info: Info?,
    @SerializedName("seasons") val seasons: List<UpstreamSeason>?,
    @SerializedName("episodes") val episodes: Map<String, List<UpstreamEpisode>>?,
    @Transient val episodiosSaltados: Int = 0,
    @Transient val fichasRescatadas: Int = 0,
    @Transient val primerCampoRaro: String? = null,
) {
    data class Info(
        @SerializedName("name") val name: String?,
        @SerializedName("cover") val cover: String?,
        @SerializedName("plot") val plot: String?,
        @SerializedName("cast") val cast: String?,
        @SerializedName("director") val director: String?,
        @SerializedName("genre") val genre: String?,
        @SerializedName("releaseDate") val releaseDate: String?,
        @SerializedName("rating") val rating: String?,
        @SerializedName("rating_5based") val rating5Based: Double?,
        @SerializedName("backdrop_path") val backdropPath: List<String>?,
        @SerializedName("last_modified") val lastModified: String?,
    )
}
