/*
 * Gson model of the central's signature block; nullable fields let a partial block parse and be
 * refused later.
 */
package com.dorvivik.core.network.central

import com.google.gson.annotations.SerializedName

data class FirmaDto(
    @SerializedName("alg") val alg: String?,
    @SerializedName("v")   val v: Int?,
    @SerializedName("at")  val at: Long?,
    @SerializedName("sig") val sig: String?
)
