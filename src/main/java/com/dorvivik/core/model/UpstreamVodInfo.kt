/*
 * Gson reads a get_vod_info reply into two nullable parts: the film's card under "info" and its
 * file record under "movie_data". UpstreamApiService.getVodInfo returns this parsed, while
 * getVodInfoEnBruto returns the same reply unread.
 */
package com.dorvivik.core.model

import com.google.gson.annotations.SerializedName

/** get_vod_info: the film's card (info) and its file (movie_data). */
data class UpstreamVodInfo(
    @SerializedName("info") val info: Info?,
    @SerializedName("movie_data") val movieData: MovieData?,
) {
    /**
     * The key here is "releasedate" in lower case, while the series models use "releaseDate".
     * backdrop_path is read as a list of strings.
     */
    data class Info(
        @SerializedName("name") val name: String?,
        @SerializedName("movie_image") val movieImage: String?,
        @SerializedName("backdrop_path") val backdropPath: List<String>?,
        @SerializedName("genre") val genre: String?,
        @SerializedName("plot") val plot: String?,
        @SerializedName("cast") val cast: String?,
        @SerializedName("director") val director: String?,
        @SerializedName("releasedate") val releaseDate: String?,
        @SerializedName("duration") val duration: String?,
        @SerializedName("duration_secs") val durationSecs: Int?,
        @SerializedName("rating") val rating: String?,
        @SerializedName("tmdb_id") val tmdbId: String?,
    )

    /**
     * stream_id is an Int here, as it is in UpstreamVodStream.
     */
    data class MovieData(
        @SerializedName("stream_id") val streamId: Int?,
        @SerializedName("name") val name: String?,
        @SerializedName("added") val added: String?,
        @SerializedName("category_id") val categoryId: String?,
        @SerializedName("container_extension") val containerExtension: String?,
    )
}
