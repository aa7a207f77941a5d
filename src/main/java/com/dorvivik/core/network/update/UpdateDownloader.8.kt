package com.dorvivik.core.network.update

import android.util.Log
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

@Singleton
class UpdateDownloader @Inject constructor() {

    private suspend fun downloadOnce(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
        llamadas: SalidaDeActualizaciones.Llamadas,
    ): DownloadResult {
        val connection = abrir(apk, llamadas)
        val successful = connection.isSuccessful
        val code = connection.code
        if (!successful) {
            connection.close()
            return DownloadResult.ServerError(code)
        }
        val body = connection.body
        if (body == null) {
            connection.close()
            return DownloadResult.ServerError(code)
        }
        // A length of zero or unknown (-1) becomes -1, so the total falls back to apk.sizeBytes.
        val contentLength = body.contentLength().takeIf { it > 0 } ?: -1L
        val totalBytes = if (contentLength > 0) contentLength else apk.sizeBytes

        val dir = apkFileFor(apk)
        if (dir.exists()) dir.delete()

        val digest = MessageDigest.getInstance("SHA-256")
        var downloaded = 0L
        var lastProgressEmit = 0L

        body.byteStream().use { i ->
            val salida = try {
                // CancellationException is rethrown unwrapped so coroutine cancellation is not
                // reported as a write failure, and FalloAlEscribir is rethrown as is so it is
                // never wrapped twice.
                dir.outputStream()
            } catch (e: CancellationException) {
                throw e
            } catch (e: FalloAlEscribir) {
                throw e
            } catch (e: Throwable) {
                throw FalloAlEscribir(e)
            }
            salida.use { o ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    // Cancellation is checked before every read, and the partial file is deleted
                    // so no truncated APK is left behind.
                    if (!coroutineContext.isActive) {
                        dir.delete()
                        return DownloadResult.Cancelled
                    }
                    val n = i.read(buffer)
                    if (n == -1) {
                        // Fin legítimo del cuerpo: el APK llegó entero.
                        alLlegarEntera()
                        break
                    }
                    digest.update(buffer, 0, n)
                    try {
                        o.write(buffer, 0, n)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: FalloAlEscribir) {
                        throw e
                    } catch (e: Throwable) {
                        throw FalloAlEscribir(e)
                    }
                    downloaded += n
                    val now = System.currentTimeMillis()
                    // Progress is reported at most every 100 ms.
                    if (now - lastProgressEmit >= 100) {
                        onProgress(downloaded, totalBytes)
                        lastProgressEmit = now
                    }
                }
                try {
                    o.flush()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: FalloAlEscribir) {
                    throw e
                } catch (e: Throwable) {
                    throw FalloAlEscribir(e)
                }
            }
        }
        // If no total is known, downloaded is reported against itself so the final report is
        // complete.
        onProgress(downloaded, if (totalBytes > 0) totalBytes else downloaded)

        // Each digest byte becomes two lowercase hex digits, so 32 bytes give 64 characters (0x0A
        // gives "0a"). The comparison ignores case, so an uppercase expected hash also matches.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(apk.sha256, ignoreCase = true)) {
            Log.e("ETV_UPDATE", "SHA-256 mismatch. expected=${apk.sha256} got=$actual")
            // The file is deleted on mismatch so an unverified APK is never kept.
            dir.delete()
            return DownloadResult.ChecksumMismatch
        }
        return DownloadResult.Success(file = dir, sha256Valid = false)
    }

}
