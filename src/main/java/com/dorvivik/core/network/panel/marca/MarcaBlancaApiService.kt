package com.dorvivik.core.network.panel.marca

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MarcaBlancaApiService {

    /**
     * Pregunta por la marca. Viene como Response para que quien llama vea el
     * código aunque no haya cuerpo.
     */
    @GET
    suspend fun marca(@Url url: String): Response<MarcaRespuestaDto>

    /**
     * El binario de una pieza. Streaming para no cargarlo entero de golpe; quien
     * lee cuenta los bytes.
     */
    @Streaming
    @GET
    suspend fun pieza(@Url url: String): Response<ResponseBody>
}
