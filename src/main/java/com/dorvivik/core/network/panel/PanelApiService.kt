/*
 * Retrofit calls to the panel, where each caller passes the endpoint through @Url and gets the raw
 * Response back.
 */
package com.dorvivik.core.network.panel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface PanelApiService {

    /**
     * Non-2xx replies come back inside Response rather than throwing, so callers check
     * isSuccessful.
     */
    @POST
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun activate(
        @Url url: String,
        @Body request: ActivateRequest
    ): Response<ActivateResponse>

    @GET
    @Headers("Accept: application/json")
    suspend fun getClientConfig(@Url url: String): Response<ClientConfigResponse>
}
