package com.dorvivik.core.network.panel.avisos

/**
 * Un aviso de **error**: la pantalla del problema, con los datos recopilados del fallo.
 */
data class IncidenciaDeError(
    val pantalla: PantallaDeError,
    val contenidoClave: String? = null,
    val contenidoNombre: String? = null,
    val error: ErrorDelAviso? = null,
    // Contexto opcional: qué estaba viendo.
    val streamId: String? = null,
    val temporada: Int? = null,
    val episodio: Int? = null,
    val tipo: TipoDeAviso = pantalla.tipo
)
