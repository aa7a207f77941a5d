package com.dorvivik.core.network.panel.seguridad

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Los endpoints de seguridad del panel. La URL completa de cada llamada llega por `@Url`.
 */
interface SeguridadApiService {
    /** Pide al panel el reto de este arranque. */
    @POST
    @Headers("Accept: application/json")
    suspend fun pedirReto(
        @Url url: String,
    ): Response<RetoDto>

    /** Presenta el cliente ante el panel y devuelve su respuesta. */
    @POST
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun presentarse(
        @Url url: String,
        @Body cuerpo: PresentacionDto,
    ): Response<PresentacionRespuestaDto>
}
