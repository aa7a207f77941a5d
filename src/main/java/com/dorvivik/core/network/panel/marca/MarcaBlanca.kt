package com.dorvivik.core.network.panel.marca

import com.google.gson.annotations.SerializedName

/** Marca blanca de un cliente: nombre, color de acento y sus dos piezas. */
data class MarcaBlanca(
	@SerializedName("nombre")
	val nombre: String,
	@SerializedName("acento")
	val acento: String,
	@SerializedName("logo")
	val logo: PiezaDeMarca? = null,
	@SerializedName("icono")
	val icono: PiezaDeMarca? = null,
)
