package com.dorvivik.core.network.red

import retrofit2.HttpException

object CodigoHttp {

    /**
     * El código HTTP de una [HttpException] de Retrofit, o null si no lo es.
     */
    fun de(t: Throwable?): Int? = (t as? HttpException)?.code()

    /**
     * Como [de], pero un 429 que el freno local marcó con "404" en la cabecera
     * [FrenoDelProveedorInterceptor.CABECERA_DE_LA_TELE] cuenta como 404.
     */
    fun deLaCargaInicial(t: Throwable?): Int? {
        // Anything that is not an HttpException, null included, gives null.
        val excepcion = t as? HttpException ?: return null
        val frenado: String? =
            excepcion.response()?.headers()?.get(FrenoDelProveedorInterceptor.CABECERA_DE_LA_TELE)
        // Only a 429 whose header is exactly "404" becomes 404; any other header value keeps 429.
        return if (excepcion.code() == 429 && frenado == "404") 404 else excepcion.code()
    }
}
