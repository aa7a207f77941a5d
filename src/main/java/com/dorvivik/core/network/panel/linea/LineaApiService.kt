package com.dorvivik.core.network.panel.linea

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/**
 * La línea según el panel; la marca, si la hay, va en la cabecera [CABECERA_MARCA].
 */
interface LineaApiService {

    /**
     * Each call passes the full URL. A null marca leaves the header out of the request.
     */
    @GET
    suspend fun linea(
        @Url url: String,
        @Header(CABECERA_MARCA) marca: String? = null,
    ): Response<LineaDto>
}
