package com.dorvivik.core.network.cargador

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Implementación de [FuenteRemota] sobre OkHttp. Cada [abrir] hace un GET con
 * `Range: bytes=<desde>-`. Si el servidor contesta 206, se lee el total real del
 * `Content-Range`.
 */
class FuenteRemotaHttp(
    private val cliente: OkHttpClient,
    private val url: String,
) : FuenteRemota {

    /** Lanzado por [abrir] cuando el servidor contesta con un código distinto de 200 y 206. */
    class CodigoHttp(val codigo: Int) : IOException("HTTP $codigo")

    override fun abrir(desde: Long): FuenteRemota.Apertura {
        val pedido = Request.Builder()
            .url(url)
            .addHeader("Range", "bytes=$desde-")
            .build()

        val call = cliente.newCall(pedido)
        /**
         * Keeping the call lets cerrar cancel it, which unblocks a read on flujo that is waiting
         * on the network.
         */
        val respuesta = call.execute()
        val cuerpo = respuesta.body
        if (cuerpo == null) {
            respuesta.close()
            throw IOException("respuesta sin cuerpo")
        }

        val total: Long? = when (respuesta.code) {
            206 -> {
                // El servidor cumplió el Range: el total sale del Content-Range
                // o, si falta, del largo del cuerpo.
                val rango = RangoDeContenido.leer(respuesta.header("Content-Range"))
                when {
                    // Una respuesta que no empieza donde se pidió se rechaza
                    // como error de apertura.
                    rango != null && rango.desde != desde -> {
                        respuesta.close()
                        throw IOException("el servidor contestó desde ${rango.desde}, no desde $desde")
                    }
                    // Without a total in Content-Range, the body length plus desde is used: desde
                    // 1000 and a 5000-byte body give 6000. An unknown (-1) or zero length gives
                    // null.
                    rango?.total != null -> rango.total
                    else -> cuerpo.contentLength().takeIf { it > 0 }?.let { it + desde }
                }
            }
            200 -> {
                // El servidor ignoró el Range: se descartan los primeros
                // `desde` bytes.
                val info = cuerpo.contentLength().takeIf { it > 0 }
                // On 200 the body is the whole file, so its length is already the total and is
                // read before skipping.
                if (desde > 0) cuerpo.source().skip(desde)
                info
            }
            else -> {
                // Cualquier otro código es un error.
                respuesta.close()
                throw CodigoHttp(respuesta.code)
            }
        }

        return FuenteRemota.Apertura(
            total = total,
            flujo = cuerpo.byteStream(),
            // Se cancela la llamada antes de cerrar la respuesta.
            cerrar = {
                call.cancel()
                runCatching { respuesta.close() }
            },
        )
    }
}
