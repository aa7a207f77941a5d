package com.dorvivik.core.network.update

import java.io.File

/**
 * Resultado de una descarga de APK. La pantalla debe poder distinguir estos casos.
 */
sealed class DownloadResult {
    /**
     * Carries a File, unlike EnSesion, which carries an Int session; callers must handle both
     * shapes.
     */
    data class Success(
        val apkFile: File,
        val fromCache: Boolean,
    ) : DownloadResult()

    data class EnSesion(
        val sesion: Int,
        val fromCache: Boolean,
    ) : DownloadResult()

    /** Falta conexión o falló la petición. */
    data class NetworkError(val cause: Throwable) : DownloadResult()

    /** El servidor respondió con un código de error HTTP. */
    data class ServerError(val code: Int) : DownloadResult()

    /** La suma de comprobación del fichero descargado no coincide. */
    object ChecksumMismatch : DownloadResult()

    /** No cabe el APK en el almacenamiento. */
    object InsufficientStorage : DownloadResult()

    /**
     * Kept apart from InsufficientStorage so the screen can show different messages.
     */
    data class DiskError(val cause: Throwable) : DownloadResult()

    data class SinSesion(val cause: Throwable) : DownloadResult()

    /** Se canceló la descarga. */
    object Cancelled : DownloadResult()
}
