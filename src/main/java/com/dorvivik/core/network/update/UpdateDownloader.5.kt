package com.dorvivik.core.network.update

import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@Singleton
class UpdateDownloader {

    /**
     * Descarga una APK en el hilo de E/S: usa la copia en caché si es válida, comprueba espacio,
     * exige HTTPS y la lista, y reintenta la descarga ante fallos de red.
     * Cualquier fallo termina en un [DownloadResult] en vez de propagarse (salvo la cancelación).
     */
    suspend fun download(
        apk: ApkInfo,
        onProgress: (downloaded: Long, total: Long, acumulado: String) -> Unit = { _, _, _ -> },
        alLlegarEntera: () -> Unit = {}
    ): DownloadResult = withContext(Dispatchers.IO) {
        // The cache is checked before free space, so a valid cached copy is returned even when
        // storage is low.
        val cached = cachedApkIfValid(apk)
        if (cached != null) {
            return@withContext DownloadResult.Success(cached, fromCache = true)
        }

        if (!hasEnoughSpace(apk)) {
            return@withContext DownloadResult.InsufficientStorage
        }

        if (!apk.url.startsWith("https://")) {
            return@withContext DownloadResult.NetworkError(IOException("Insecure URL rejected: ${apk.url}"))
        }

        // Si la APK está fuera de la lista, se devuelve ese resultado sin descargar.
        fueraDeLaLista(apk)?.let { return@withContext it }

        var lastError: Throwable? = null
        // At most two attempts; only IO errors other than lack of space or a write failure reach a
        // second one.
        repeat(2) { attempt ->
            try {
                return@withContext downloadOnce(apk, onProgress, alLlegarEntera)
            } catch (e: IOException) {
                // Sin espacio: se borra el fichero parcial y no se reintenta.
                if (esFaltaDeEspacio(e)) {
                    Log.w("ETV_UPDATE", "descarga: sin espacio (${e.message})")
                    // runCatching keeps a failed delete from replacing the storage result.
                    runCatching { apkFileFor(apk).delete() }
                    return@withContext DownloadResult.InsufficientStorage
                }
                // Fallo al escribir en disco: se borra el fichero parcial y no se reintenta.
                if (e is FalloAlEscribir) {
                    Log.w("ETV_UPDATE", "descarga: falló al escribir en el aparato (${e.cause?.javaClass?.simpleName} ${e.message})")
                    runCatching { apkFileFor(apk).delete() }
                    // Reports the underlying write error when there is one.
                    return@withContext DownloadResult.DiskError(e.cause ?: e)
                }
                lastError = e
                Log.w("ETV_UPDATE", "Download attempt ${attempt + 1} failed: ${e.message}")
                // After a failed attempt, a cancelled coroutine gets Cancelled instead of a retry.
                if (!kotlin.coroutines.coroutineContext.isActive) {
                    return@withContext DownloadResult.Cancelled
                }
            } catch (e: Throwable) {
                // Cualquier otro fallo se convierte en resultado en vez de propagarse.
                if (e is CancellationException) throw e
                lastError = e
                Log.e("ETV_UPDATE", "Download failed (non-IO): ${e.message}", e)
                return@withContext DownloadResult.NetworkError(e)
            }
        }

        // Both attempts failed with retryable IO errors; the fallback only satisfies the nullable
        // type.
        DownloadResult.NetworkError(lastError ?: IOException("Unknown error"))
    }

}
