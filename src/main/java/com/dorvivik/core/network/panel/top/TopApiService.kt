package com.dorvivik.core.network.panel.top

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * `GET <panel>/clients/me/top`: el top del panel de la cuenta.
 */
interface TopApiService {

    @GET
    suspend fun top(@Url url: String): Response<TopDto>
}
