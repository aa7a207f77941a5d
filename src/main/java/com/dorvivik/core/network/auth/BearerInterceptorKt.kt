@file:JvmName("BearerInterceptorKt")

package com.dorvivik.core.network.auth

// Cabecera con la clave pública del dispositivo
const val HEADER_DEVICE_PUBLIC_KEY = "X-Device-Public-Key"

/**
 * Same value as the log tag written literally in BearerInterceptor.
 */
private const val TAG = "ETV_AUTH"
