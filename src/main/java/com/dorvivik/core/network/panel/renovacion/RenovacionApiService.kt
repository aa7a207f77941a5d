package com.dorvivik.core.network.panel.renovacion

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

// API de renovación: consulta del estado y pedido de renovación, con URL completa por llamada.
interface RenovacionApiService {
    @GET
    suspend fun estado(@Url url: String): Response<EstadoDeRenovacionDto>

    @POST
    suspend fun pedir(
        @Url url: String,
        @Body solicitud: SolicitudDeRenovacionDto,
    ): Response<SolicitudDto>
}
