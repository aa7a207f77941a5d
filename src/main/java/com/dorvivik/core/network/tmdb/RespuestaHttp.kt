package com.dorvivik.core.network.tmdb

/**
 * Respuesta cruda de la consulta dirigida al panel: el código HTTP, el cuerpo en texto
 * (null si faltó) y los segundos que el panel pide esperar (Retry-After), si los hay.
 */
data class RespuestaHttp(
    val codigo: Int,
    val cuerpo: String?,
    val retryAfterS: Long?,
)
