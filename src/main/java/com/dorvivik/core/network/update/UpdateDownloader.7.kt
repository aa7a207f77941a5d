package com.dorvivik.core.network.update

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

@Singleton
class UpdateDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private suspend fun bajarEnLaSesion(id: Int, apk: ApkInfo, onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
        llamadas: SalidaDeActualizaciones.Llamadas): DownloadResult {
        abrir(apk, llamadas).use { resp ->
            if (!resp.isSuccessful) return DownloadResult.ServerError(resp.code)
            val body = resp.body ?: return DownloadResult.ServerError(resp.code)
            // A contentLength of -1 (unknown) or 0 falls back to the declared APK size.
            val total = body.contentLength().takeIf { it > 0 } ?: apk.sizeBytes
            val digest = MessageDigest.getInstance("SHA-256")
            var written = 0L
            var lastEmit = 0L
            var ultimoFsyncAt = 0L
            var ultimoFsyncMs = System.currentTimeMillis()

            // Los fallos de escritura se envuelven en FalloAlEscribir; la cancelación pasa tal cual.
            val session = try {
                context.packageManager.packageInstaller.openSession(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: FalloAlEscribir) {
                throw e
            } catch (e: Throwable) {
                throw FalloAlEscribir(e)
            }

            session.use { s ->
                val declarado = if (apk.sizeBytes > 0) apk.sizeBytes else -1L
                val out = try {
                    s.openWrite("base.apk", 0, declarado)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: FalloAlEscribir) {
                    throw e
                } catch (e: Throwable) {
                    throw FalloAlEscribir(e)
                }
                out.use { dst ->
                    body.byteStream().use { src ->
                        val buf = ByteArray(64 * 1024)
                        while (true) {
                            // Cancellation is checked once per 64 KB chunk, so a cancelled
                            // download stops within one read.
                            if (!coroutineContext.isActive) return DownloadResult.Cancelled
                            val n = src.read(buf)
                            if (n == -1) break
                            digest.update(buf, 0, n)
                            try {
                                dst.write(buf, 0, n)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: FalloAlEscribir) {
                                throw e
                            } catch (e: Throwable) {
                                throw FalloAlEscribir(e)
                            }
                            written += n
                            val now = System.currentTimeMillis()
                            // Progress is sent at most every 100 ms. Because lastEmit starts at 0,
                            // the first chunk always reports.
                            if (now - lastEmit >= 100) { onProgress(written, total); lastEmit = now }
                            // Persistencia checkpoint: cada 4 MB o 10 s.
                            if (written - ultimoFsyncAt >= 4L*1024*1024 || now - ultimoFsyncMs >= 10_000) {
                                try {
                                    dst.flush(); s.fsync(dst)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: FalloAlEscribir) {
                                    throw e
                                } catch (e: Throwable) {
                                    throw FalloAlEscribir(e)
                                }
                                // The count is recorded only after flush and fsync succeed, so the
                                // stored value never exceeds the bytes already on disk.
                                apuntarEscritos(id, written); ultimoFsyncAt = written; ultimoFsyncMs = now
                            }
                        }
                        // Runs after the last byte is read but before the final flush and fsync.
                        alLlegarEntera() // antes del fsync final
                    }
                    try {
                        dst.flush(); s.fsync(dst)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: FalloAlEscribir) {
                        throw e
                    } catch (e: Throwable) {
                        throw FalloAlEscribir(e)
                    }
                }
            }
            // If total is not positive, report written/written so the bar ends full.
            onProgress(written, total.takeIf { t -> t > 0 } ?: written)
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // Either a hash mismatch or a length mismatch against a declared size rejects the
            // file.
            if (!actual.equals(apk.sha256, ignoreCase = true) || (apk.sizeBytes>0 && written != apk.sizeBytes)) {
                Log.e("ETV_UPDATE", "sesión: la huella no cuadra (esperada ${apk.sha256}, llegó $actual, $written bytes)")
                return DownloadResult.ChecksumMismatch
            }
            return DownloadResult.EnSesion(id, esUpdateOnly = false)
        }
    }

}
