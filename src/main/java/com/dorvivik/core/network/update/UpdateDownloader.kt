package com.dorvivik.core.network.update

import android.system.ErrnoException

/** Carpeta de la APK descargada. */
const val CARPETA_DE_LA_APK = "actualizacion"

/** Clave, en las preferencias de la sesión, de lo ya escrito. */
private const val K_ESCRITOS = "escritos"

/** Preferencias de la sesión de actualización. */
private const val PREFS_SESION = "etv_sesion_de_actualizacion"

/** Nombre de la APK dentro de la sesión de instalación. */
const val NOMBRE_EN_LA_SESION = "base.apk"

/**
 * Same value as the tag in the other update files, so all update log lines can be filtered
 * together.
 */
private const val TAG = "ETV_UPDATE"

/**
 * Los números errno de la cadena de causas de [t], mirando hasta seis niveles.
 */
fun numerosDeError(t: Throwable): List<Int> = generateSequence(t) { it.cause }
    .take(6)
    .mapNotNull { (it as? ErrnoException)?.errno }
    .toList()
