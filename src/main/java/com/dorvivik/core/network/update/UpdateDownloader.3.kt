package com.dorvivik.core.network.update

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import s9.r0_2

/**
 * Seguir una sesión de instalación dejada a medias: pide al servidor el resto del
 * paquete desde el byte ya escrito, recalcula la huella sobre lo que ya había en la
 * sesión y sigue escribiendo y sumándolo. Cada cierto tiempo anota cuántos bytes
 * lleva escritos en la sesión ([apuntarEscritos]).
 */
@Singleton
class UpdateDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: UpdateHttpServer,
) {
    /**
     * Byte desde el que se sigue una descarga; solo es distinto de 0 mientras se abre
     * la conexión.
     */
    @Volatile private var desdeElByte: Long = 0L

    /**
     * Sigue escribiendo el paquete en la sesión [id] desde el byte [desde]. Devuelve
     * null si no se puede seguir desde ahí.
     */
    private suspend fun seguirEnLaSesion(
        id: Int,
        apk: ApkInfo,
        desde: Long,
        onProgress: suspend (long: Long, bytesTotal: Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
        llamadas: SalidaDeActualizaciones.Llamadas,
    ): DownloadResult? {
        desdeElByte = desde
        val conexion = try {
            abrir(apk, llamadas)
        } finally {
            desdeElByte = 0L
        }
        conexion.use {
            val respuesta = r0_2.f("Content-Range", conexion)
            // Only a 206 whose Content-Range starts exactly at desde lets new bytes be appended at
            // that offset. A plain 200 would resend from byte 0 and duplicate the prefix. With
            // desde at 0 or below there is nothing to resume.
            if (desde <= 0L || conexion.g != HttpURLConnection.HTTP_PARTIAL || respuesta == null ||
                !respuesta.trim().startsWith("bytes $desde-")
            ) {
                // El servidor no atendió el rango pedido.
                return null
            }
            val cuerpo = conexion.j ?: return null
            // When the size is unknown, the total is the remaining length plus desde: 1,000,000 +
            // 500,000 = 1,500,000. A contentLength of -1 is clamped to 0, so the total falls back
            // to desde.
            val longitudEntera = if (apk.sizeBytes > 0L) apk.sizeBytes else run {
                cuerpo.contentLength().coerceAtLeast(0L) + desde
            }
            val digest = MessageDigest.getInstance("SHA-256")
            var escritos = desde
            var escritosEnDisco = desde
            var ultimoProgreso = 0L
            var ultimoResguardo = System.currentTimeMillis()
            val sesion = try {
                // Cancellation is rethrown untouched so it is not reported as a write failure, and
                // a FalloAlEscribir is never wrapped twice.
                context.packageManager.packageInstaller.openSession(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: FalloAlEscribir) {
                throw e
            } catch (t: Throwable) {
                throw FalloAlEscribir(t)
            }
            sesion.use {
                // La huella parte de lo que ya hay escrito. Si la sesión tiene menos de
                // [desde] bytes, o no se puede leer, no hay nada útil que seguir.
                val leidos = runCatching {
                    sesion.openRead("base.apk").use { lectura ->
                        var total = 0L
                        val leer = ByteArray(65_536)
                        while (total < desde) {
                            // Reads are capped so the prefix hash never goes past desde. For desde
                            // = 100,000 this reads 65,536 bytes, then 34,464.
                            val pedir = minOf(leer.size.toLong(), desde - total).toInt()
                            val n = lectura.read(leer, 0, pedir)
                            if (n < 0) break
                            digest.update(leer, 0, n)
                            total += n
                        }
                        total
                    }
                }.getOrDefault(-1L)
                if (leidos < desde) {
                    return null
                }
                val escritura = try {
                    // Writing resumes at offset desde. A length of -1 is passed when the full size
                    // is unknown.
                    sesion.openWrite("base.apk", desde, apk.sizeBytes.takeIf { it > 0L } ?: -1L)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: FalloAlEscribir) {
                    throw e
                } catch (t: Throwable) {
                    throw FalloAlEscribir(t)
                }
                escritura.use { sesionEscritura ->
                    cuerpo.byteStream().use { entrada ->
                        val buffer = ByteArray(65_536)
                        while (true) {
                            // Cancellation is checked between chunks. It returns without the final
                            // fsync or the hash check.
                            if (!coroutineContext.isActive) {
                                return DownloadResult.Cancelled
                            }
                            val leidos = entrada.read(buffer)
                            if (leidos < 0) {
                                // This runs as soon as the stream ends, before the final fsync and
                                // the hash comparison.
                                alLlegarEntera()
                                break
                            }
                            digest.update(buffer, 0, leidos)
                            try {
                                sesionEscritura.write(buffer, 0, leidos)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: FalloAlEscribir) {
                                throw e
                            } catch (t: Throwable) {
                                throw FalloAlEscribir(t)
                            }
                            escritos += leidos
                            val ahora = System.currentTimeMillis()
                            // Progress is reported at most every 100 ms. Because ultimoProgreso
                            // starts at 0, the first chunk always reports.
                            if (ahora - ultimoProgreso >= 100L) {
                                onProgress(escritos, longitudEntera)
                                ultimoProgreso = ahora
                            }
                            val guardados = escritos - escritosEnDisco
                            // A checkpoint is taken after 4,194,304 bytes (4 MiB) not yet
                            // recorded, or after 10 s.
                            if (guardados >= 4_194_304L || ahora - ultimoResguardo >= 10_000L) {
                                // fsync antes de anotar el punto, para no anotar bytes que aún
                                // no están en disco.
                                try {
                                    sesionEscritura.flush()
                                    sesion.fsync(sesionEscritura)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: FalloAlEscribir) {
                                    throw e
                                } catch (t: Throwable) {
                                    throw FalloAlEscribir(t)
                                }
                                apuntarEscritos(id, escritos)
                                escritosEnDisco = escritos
                                ultimoResguardo = ahora
                            }
                        }
                    }
                    // This puts the tail after the last checkpoint on disk before the result is
                    // decided.
                    try {
                        sesionEscritura.flush()
                        sesion.fsync(sesionEscritura)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: FalloAlEscribir) {
                        throw e
                    } catch (t: Throwable) {
                        throw FalloAlEscribir(t)
                    }
                }
            }
            onProgress(escritos, longitudEntera)

            val obtenida = digest.digest().joinToString("") { "%02x".format(it) }
            // The size check is skipped when sizeBytes is 0 or below. The hex digest is lowercase,
            // so the comparison ignores case.
            return if (obtenida.equals(apk.sha256, ignoreCase = true) &&
                (apk.sizeBytes <= 0L || escritos == apk.sizeBytes)
            ) {
                Log.i(
                    "ETV_UPDATE",
                    "paquete recuperado tras cortarse: actualización ${apk.versionCode} en la sesión $id " +
                        "(${desde / (1024L * 1024L)} MB ya bajados de antes)",
                )
                DownloadResult.EnSesion(id, reanudada = false)
            } else {
                Log.e(
                    "ETV_UPDATE",
                    "sesión $id: seguida desde $desde, la huella no cuadra " +
                        "(esperada ${apk.sha256}, llegó $obtenida, $escritos bytes)",
                )
                DownloadResult.ChecksumMismatch
            }
        }
    }

}
