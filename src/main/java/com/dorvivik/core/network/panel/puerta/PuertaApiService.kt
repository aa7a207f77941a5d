package com.dorvivik.core.network.panel.puerta

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Cliente de la puerta del aparato.
 *
 * Las rutas llegan completas por `@Url`. Las respuestas de `registrarLlave` y `firmada` se leen
 * como `ResponseBody` crudo, sin decodificar.
 */
interface PuertaApiService {
    @POST
    suspend fun reto(@Url url: String, @Body cuerpo: PeticionDeReto): Response<RespuestaDeReto>

    @POST
    suspend fun retoDeLlave(@Url url: String): Response<RetoDeLlave>

    @POST
    suspend fun registrarLlave(@Url url: String, @Body cuerpo: RegistroDeLlave): Response<ResponseBody>

    @POST
    suspend fun firmada(@Url url: String, @Body cuerpo: PeticionFirmada): Response<ResponseBody>
}
