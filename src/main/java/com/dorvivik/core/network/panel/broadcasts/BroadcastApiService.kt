/*
 * Retrofit service that fetches broadcasts from a full URL passed on each call.
 */
package com.dorvivik.core.network.panel.broadcasts

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface BroadcastApiService {
    @GET
    suspend fun fetchBroadcasts(@Url url: String): Response<BroadcastsResponse>
}
