/*
 * Gson fills one episode from a get_series_info reply by its @SerializedName keys. Every field is
 * nullable, so a key the provider leaves out stays null. UpstreamSeriesInfo keeps these episodes
 * in lists inside its episodes map.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/** One chapter of get_series_info; its id is the stream id of the series URL. */
data class UpstreamEpisode(
    @SerializedName("id") val id: String?,
    @SerializedName("episode_num") val episodeNum: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("season") val season: Int?,
    @SerializedName("added") val added: String?,
    @SerializedName("info") val info: Info?,
) {
    /**
     * The episode's card, nested under "info". Its length comes twice: as text in duration and as
     * whole seconds in duration_secs.
     */
    data class Info(
        @SerializedName("name") val name: String?,
        @SerializedName("movie_image") val movieImage: String?,
        @SerializedName("plot") val plot: String?,
        @SerializedName("duration") val duration: String?,
        @SerializedName("duration_secs") val durationSecs: Int?,
    )
}
