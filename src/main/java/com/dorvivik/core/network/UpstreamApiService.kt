/*
 * Retrofit turns each suspend method into a GET against the server base. The fixed action sits in
 * the path's query string, and username and password are added as query parameters on every call.
 * Methods that return a model are parsed by the configured converter and throw on an error status.
 * ResponseBody methods hand back the raw body. Response<ResponseBody> methods also give the status
 * and headers without throwing on an error status.
 */
package com.dorvivik.core.network

import com.dorvivik.core.model.UpstreamAuthResponse
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.model.UpstreamEpgResponse
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.model.UpstreamSeriesInfo
import com.dorvivik.core.model.UpstreamSeriesStream
import com.dorvivik.core.model.UpstreamVodInfo
import com.dorvivik.core.model.UpstreamVodStream
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The line server's player_api.php (one action a call) and its xmltv.php guide, relative to the
 * server base "scheme://host:port/".
 */
interface UpstreamApiService {

    /**
     * With no action, the call reaches player_api.php with the credentials only, and its reply is
     * read as UpstreamAuthResponse.
     */
    @GET("player_api.php")
    suspend fun authenticate(
        @Query("username") username: String,
        @Query("password") password: String,
    ): UpstreamAuthResponse

    /**
     * The live channel groups, each read as an UpstreamCategory.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<UpstreamCategory>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String? = null,
    ): List<UpstreamLiveStream>

    /**
     * The film groups, read into the same UpstreamCategory as the live and series groups.
     */
    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<UpstreamCategory>

    /**
     * The whole list is parsed at once. getVodStreamsEnContinuo makes the same request without
     * buffering the body.
     */
    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String? = null,
    ): List<UpstreamVodStream>

    /** The whole film list, handed over unread so it can be read item by item. */
    @Streaming
    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreamsEnContinuo(
        @Query("username") username: String,
        @Query("password") password: String,
    ): ResponseBody

    /**
     * This throws on a non-2xx status, or on a body the converter cannot read into
     * UpstreamVodInfo.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int,
    ): UpstreamVodInfo

    /**
     * This is the same request as getVodInfo, but the body comes back unparsed with its status.
     * The caller can read the body itself and see an error status without an exception.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfoEnBruto(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int,
    ): Response<ResponseBody>

    /**
     * The series groups.
     */
    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<UpstreamCategory>

    /**
     * As with getLiveStreams, a null categoryId leaves the filter out.
     */
    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String? = null,
    ): List<UpstreamSeriesStream>

    @Streaming
    @GET("player_api.php?action=get_series")
    suspend fun getSeriesEnContinuo(
        @Query("username") username: String,
        @Query("password") password: String,
    ): ResponseBody

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int,
    ): UpstreamSeriesInfo

    /**
     * The raw counterpart of getSeriesInfo, for reading the episodes by hand.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfoEnBruto(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int,
    ): Response<ResponseBody>

    /**
     * A short guide for one channel, keyed by its Int stream id.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
    ): UpstreamEpgResponse

    /** The full XMLTV guide, streamed. */
    @Streaming
    @GET("xmltv.php")
    suspend fun getFullEpg(
        @Query("username") username: String,
        @Query("password") password: String,
    ): ResponseBody
}
