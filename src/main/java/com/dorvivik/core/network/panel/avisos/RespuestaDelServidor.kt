/*
 * Gson maps the server response's status, content type, length and empty-body flag; each field is
 * null when the payload omits it.
 */
package com.dorvivik.core.network.panel.avisos

import com.google.gson.annotations.SerializedName

data class RespuestaDelServidor(
    @SerializedName("estado")
    val estado: Int? = null,
    @SerializedName("contentType")
    val contentType: String? = null,
    @SerializedName("contentLength")
    val contentLength: Long? = null,
    @SerializedName("cuerpoVacio")
    val cuerpoVacio: Boolean? = null,
)
