package com.dorvivik.core.network.panel.avisos

import app.layout.ActivationResult
import app.vpn.ErrorKind
import app.vpn3.CausaTunel

/**
 * Las pantallas de error desde las que se puede notificar una incidencia: [id] la nombra en el
 * aviso y en la telemetría, [tipo] es el tipo de aviso con el que sale.
 */
enum class PantallaDeError(val id: String, val tipo: TipoDeAviso = TipoDeAviso.SERVICIO) {
    ACTIVACION_CENTRAL("activacion.central"),
    ACTUALIZACION_DESCARGA("actualizacion.descarga"),
    ACTUALIZACION_INSTALAR("actualizacion.instalar"),
    ACTUALIZACION_PERMISO_DE_INSTALAR("actualizacion.permiso_de_instalar"),
    ACTUALIZACION_SIN_ESPACIO("actualizacion.sin_espacio"),
    BUSCADOR_CATALOGO_ILEGIBLE("buscador.catalogo_ilegible"),
    CARGA_SIN_CONEXION_CIFRADA("carga.sin_conexion_cifrada", TipoDeAviso.CONEXION),
    CARGA_TARDANDO("carga.tardando"),
    CUENTA_CADUCADA("cuenta.caducada"),
    CUENTA_REVOCADA("cuenta.revocada"),
    FICHA_NO_SE_HA_PODIDO_CARGAR("ficha.no_se_ha_podido_cargar"),
    INICIO("inicio"),
    INICIO_NO_SE_HA_PODIDO_CARGAR("inicio.no_se_ha_podido_cargar"),
    MODO_SEGURO("modo_seguro"),
    REPRODUCTOR_NO_ARRANCA("reproductor.no_arranca"),
    SERVICIO_NO_SE_HA_PODIDO_CARGAR("servicio.no_se_ha_podido_cargar"),
    SERVICIO_SIN_CONTENIDO("servicio.sin_contenido");

    companion object {
        /** La pantalla de un túnel que no da servicio: la del proveedor callado, o la de sin conexión cifrada. */
        fun deLaConexion(causa: CausaTunel?): PantallaDeError =
            if (causa == CausaTunel.PROVEEDOR_NO_RESPONDE) SERVICIO_NO_SE_HA_PODIDO_CARGAR else CARGA_SIN_CONEXION_CIFRADA

        /** La pantalla de una carga inicial fallida; con contenido de antes a la vista, la del inicio. */
        fun deLaCarga(fallo: ActivationResult, causa: CausaTunel?, hayContenidoPrevio: Boolean): PantallaDeError = when (fallo) {
            ActivationResult.SIN_CONEXION_SEGURA -> deLaConexion(causa)
            ActivationResult.HAY_QUE_ACTIVAR -> CUENTA_REVOCADA
            ActivationResult.CUENTA_INACCESIBLE -> CUENTA_CADUCADA
            ActivationResult.SIN_DATOS_DEL_SERVICIO -> SERVICIO_NO_SE_HA_PODIDO_CARGAR
            ActivationResult.SIN_CONTENIDO -> if (hayContenidoPrevio) INICIO else SERVICIO_SIN_CONTENIDO
            else -> if (hayContenidoPrevio) INICIO else INICIO_NO_SE_HA_PODIDO_CARGAR
        }

        /** La pantalla de un fallo del reproductor, según su clase. */
        fun delReproductor(kind: ErrorKind, enDirecto: Boolean, sinArrancar: Boolean): PantallaDeError = when {
            sinArrancar -> REPRODUCTOR_NO_ARRANCA
            kind == ErrorKind.NETWORK || kind == ErrorKind.STREAM_CUT -> CARGA_SIN_CONEXION_CIFRADA
            kind == ErrorKind.UNAUTHORIZED || kind == ErrorKind.SERVICE_ERROR -> SERVICIO_NO_SE_HA_PODIDO_CARGAR
            kind == ErrorKind.NOT_FOUND && !enDirecto -> FICHA_NO_SE_HA_PODIDO_CARGAR
            else -> REPRODUCTOR_NO_ARRANCA
        }

        /**
         * El tipo de aviso y la clave del contenido que está en el reproductor: un canal en
         * directo, una película o, con temporada y episodio, el episodio de una serie.
         */
        fun contenidoDelReproductor(tipo: String?, id: Int, temporada: Int?, episodio: Int?): Pair<TipoDeAviso, String> {
            val tipoDeAviso = when (tipo) {
                "live" -> TipoDeAviso.CANAL
                "series" -> TipoDeAviso.SERIE
                else -> TipoDeAviso.PELICULA
            }
            val t = temporada?.takeIf { it > 0 }
            val e = episodio?.takeIf { it > 0 }
            val alcance = if (tipoDeAviso == TipoDeAviso.SERIE && t != null && e != null) AlcanceDeSerie.Episodio(t, e) else null
            return tipoDeAviso to ReglasDeAvisos.clave(ObjetivoDeAviso(tipoDeAviso, id.toString(), ""), alcance)
        }
    }
}
