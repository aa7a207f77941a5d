package com.dorvivik.core.network.panel.avisos

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Contrato HTTP de avisos: la configuración (GET) y el envío de un aviso (POST).
 */
interface AvisosApiService {

    /** GET: configuración de avisos. */
    @GET
    suspend fun config(@Url url: String): Response<ConfigDeAvisos>

    /** POST: envía un aviso. */
    @POST
    suspend fun enviar(@Url url: String, @Body aviso: AvisoAEnviar): Response<Map<String, Any>>
}
