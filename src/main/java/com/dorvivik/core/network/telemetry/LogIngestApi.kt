package com.dorvivik.core.network.telemetry

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Cliente del endpoint de ingest de logs.
 * Header de autenticación: X-ETV-Log-Key
 */
interface LogIngestApi {

    @POST("app-logs/v1/batch")
    suspend fun enviarLote(
        @Header("X-ETV-Log-Key") clave: String,
        @Body cuerpo: LogBatch,
    ): Response<LogBatchResponse>

    /**
     * Health check del servicio de ingestión. Sin auth.
     */
    @GET("app-logs/v1/health")
    suspend fun health(): Response<Map<String, Any>>
}
