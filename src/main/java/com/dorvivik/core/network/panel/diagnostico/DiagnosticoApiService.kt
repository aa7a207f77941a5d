package com.dorvivik.core.network.panel.diagnostico

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Envía el diagnóstico del usuario a la URL indicada.
 */
interface DiagnosticoApiService {

    /**
     * No fixed path: each call passes the full URL, which replaces the Retrofit base URL.
     */
    @POST
    suspend fun enviar(@Url url: String, @Body diagnostico: DiagnosticoDto): Response<Map<String, Any?>>
}
