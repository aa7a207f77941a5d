package com.dorvivik.feature.update

import update.ErrorOrigin
import updateflow.ErrorDetail
import java.io.File

/**
 * Estados de la descarga e instalación de la actualización.
 */
sealed class DownloadState {
    object Idle : DownloadState()
    object RequestingPermissions : DownloadState()
    object CheckingPermissions : DownloadState()
    data class Downloading(val bytesDownloaded: Long, val totalBytes: Long) : DownloadState() {
        /**
         * An unknown or zero total gives 0. Otherwise progress is capped at 1, so 512 of 1024
         * bytes gives 0.5.
         */
        val progress: Float get() = if (totalBytes > 0) {
            (bytesDownloaded.toFloat() / totalBytes).coerceIn(0f, 1f)
        } else 0f
    }
    object VerifyingSha256 : DownloadState()
    data class ReadyToInstall(
        val apkFile: File,
        val sesion: Int? = null,
        /** Sello (longitud + última modificación) del APK. */
        val sello: Sello? = null
    ) : DownloadState()
    data class Error(
        val reason: ErrorReason,
        /** Espacio que falta, en MB. */
        val faltanMb: Long? = null,
        val codigo: String? = null,
        val origen: ErrorOrigin? = null,
        /** Qué hay detrás de un fallo de la red: sin red, el disco o el servidor. */
        val detail: ErrorDetail? = null
    ) : DownloadState()

    /**
     * Huella de un archivo: su longitud y su última modificación.
     */
    data class Sello(val longitud: Long, val modificada: Long) {
        companion object {
            /**
             * java.io.File gives 0 for both the length and the modification time when the file is
             * missing.
             */
            fun de(f: File) = Sello(f.length(), f.lastModified())
        }
    }
}
