package com.dorvivik.core.network.update

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import tunnel.HostNormalizer

/**
 * De qué servidor se acepta la lista de actualizaciones: el de producción, salvo en compilaciones
 * de prueba cuyo canal sea una URL https válida.
 */
object ListaDeActualizaciones {

    /** El host y el puerto admitidos para la lista. */
    data class Destino(val host: String, val puerto: Int)

    /** El destino fijado por [configurar]; null hasta entonces. */
    @Volatile
    private var configurado: Destino? = null

    fun configurar(tipoDeCompilacion: String, urlDelCanal: String) {
        configurado = destinoPara(tipoDeCompilacion, urlDelCanal)
    }

    /** El destino configurado o, si aún no lo hay, el de producción. */
    fun destino(): Destino = configurado ?: produccion()

    /**
     * Sólo una compilación `prueba` con un canal https válido cambia de destino: toma su host y su
     * puerto. En cualquier otro caso responde producción.
     */
    fun destinoPara(tipoDeCompilacion: String, urlDelCanal: String): Destino {
        return when {
            tipoDeCompilacion != "prueba" -> produccion()
            else -> {
                val canal = urlDelCanal.toHttpUrlOrNull()
                when {
                    canal == null -> produccion()
                    !canal.isHttps -> produccion()
                    else -> Destino(canal.host, canal.port)
                }
            }
        }
    }

    /** Por qué se rechaza [url] para [destino], o null si se admite. */
    fun motivoDelRechazo(url: HttpUrl, destino: Destino = destino()): String? = when {
        !url.isHttps -> "no es https"
        !url.host.equals(destino.host, ignoreCase = true) -> "otro host"
        url.port != destino.puerto -> "otro puerto"
        else -> null
    }

    /** `true` si [url] se puede leer y no tiene motivo de rechazo para [destino]. */
    fun permitida(url: String, destino: Destino = destino()): Boolean {
        val u = url.toHttpUrlOrNull() ?: return false
        return motivoDelRechazo(u, destino) == null
    }

    fun produccion(): Destino = Destino(host = HostNormalizer.normalize(""), puerto = 443)
}
