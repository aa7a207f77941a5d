package com.dorvivik.core.network.tmdb

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import okhttp3.ResponseBody

/**
 * Returns the whole Response so callers can read the status code and headers.
 */
internal interface TmdbDelPanelApi {
    // La URL completa se pasa entera al @Url.
    @GET
    suspend fun pedir(@Url url: String): Response<ResponseBody>
}
