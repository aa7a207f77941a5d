package com.dorvivik.core.network.red

import okhttp3.OkHttpClient

/**
 * Arma el `OkHttpClient` para hablar con el servidor del proveedor.
 */
fun OkHttpClient.paraElProveedor(): OkHttpClient = newBuilder()
    .addInterceptor(AgenteDelProveedor())
    .addInterceptor(FrenoDelProveedorInterceptor())
    .build()
