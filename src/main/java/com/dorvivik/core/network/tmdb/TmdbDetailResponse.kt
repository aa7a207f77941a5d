package com.dorvivik.core.network.tmdb

import com.google.gson.annotations.SerializedName

/**
 * DTO del detalle de TMDB que devuelve el panel. Todos los campos son nullable porque
 * pueden faltar en la respuesta.
 */
data class TmdbDetailResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("backdropPath") val backdropPath: String?,
    @SerializedName("runtime") val runtime: Int?,
    @SerializedName("cast") val cast: List<String>?,
    @SerializedName("director") val director: String?,
    @SerializedName("logoPath") val logoPath: String?,
    @SerializedName("country") val country: String?,
)
