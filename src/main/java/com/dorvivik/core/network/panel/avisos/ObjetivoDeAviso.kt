/*
 * Describes the subject of a notice: a typed item with an id and name, plus optional season,
 * episode, player error and detail.
 */
package com.dorvivik.core.network.panel.avisos

data class ObjetivoDeAviso(
    val tipo: TipoDeAviso,
    val id: String,
    val nombre: String,
    val caratula: String? = null,
    val temporada: Int? = null,
    val episodio: Int? = null,
    val desdeEpisodio: Boolean = false,
    val errorReproductor: String? = null,
    val detalle: DetalleDelAviso? = null,
)
