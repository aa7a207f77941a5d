package com.dorvivik.core.network.tmdb

import com.google.gson.annotations.SerializedName

/**
 * DTO mínimo de la búsqueda TMDB del panel. Sólo declara los campos que el cliente
 * consume; gson ignora el resto del JSON.
 */
internal data class TmdbSearchResponse(
    @SerializedName("id") val id: Int?,
)
