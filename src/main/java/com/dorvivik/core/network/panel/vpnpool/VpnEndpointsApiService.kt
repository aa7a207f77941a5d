/*
 * Fetches the endpoint pool with a GET to a URL passed on each call.
 */
package com.dorvivik.core.network.panel.vpnpool

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface VpnEndpointsApiService {

    @GET
    suspend fun fetchEndpoints(@Url url: String): Response<VpnEndpointsResponse>
}
