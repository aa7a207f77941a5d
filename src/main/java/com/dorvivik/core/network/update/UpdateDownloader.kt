/*
 * Downloads an update APK either into a file in the app's private folder or straight into a
 * PackageInstaller session, checking the SHA-256 and, for sessions, the exact size. All HTTP goes
 * through abrir, which asks SalidaDeActualizaciones to try the public network first and the tunnel
 * after an I/O failure, inside a cortable block so a coroutine cancellation cuts the running call.
 * Session progress lives in one preferences file (id, vc, sha, completa, escritos); fsynced byte
 * counts are written there so a later call can resume with an HTTP Range request.
 * downloadIntoSession reuses a finished session, then tries to resume, and only then creates a new
 * one. empiezaElIntento sets the start time that the telemetry elapsed time is measured from.
 */
package com.dorvivik.core.network.update

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.os.storage.StorageManager
import android.system.ErrnoException
import android.util.Log
import app.telemetry.Telemetry
import dagger.hilt.android.qualifiers.ApplicationContext
import espacio.cabeEnLoAsignable
import espacio.necesitaMasMargen
import espacio.sinEspacio
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import telemetry.DeviceTelemetry


/** Carpeta de la APK descargada. */
const val CARPETA_DE_LA_APK = "actualizacion"

/** Clave, en las preferencias de la sesión, de lo ya escrito. */
private const val K_ESCRITOS = "escritos"

/** Preferencias de la sesión de actualización. */
private const val PREFS_SESION = "etv_sesion_de_actualizacion"

/** Nombre de la APK dentro de la sesión de instalación. */
const val NOMBRE_EN_LA_SESION = "base.apk"

private const val TAG = "ETV_UPDATE"

/**
 * Los números errno de la cadena de causas de [t], mirando hasta seis niveles.
 */
fun numerosDeError(t: Throwable): List<Int> = generateSequence(t) { it.cause }
    .take(6)
    .mapNotNull { (it as? ErrnoException)?.errno }
    .toList()

@Singleton
class UpdateDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val salida: SalidaDeActualizaciones,
) {

    // mkdirs runs on every access, so the folder is recreated if it was deleted; the name is the
    // same text as CARPETA_DE_LA_APK.
    private val apksDir: File
        get() = File(context.filesDir, "actualizacion").apply { mkdirs() }

    /**
     * Byte desde el que se sigue una descarga; solo es distinto de 0 mientras se abre
     * la conexión.
     */
    @Volatile
    private var desdeElByte: Long = 0L


    // Opens the GET for apk.url. If the public client throws an IOException and the tunnel is up,
    // porLosDosCaminos repeats the whole lambda on the tunnel client, so the Range header is
    // rebuilt from desdeElByte. The onCamino callback runs only after a response arrives and
    // records the route in porElTunel and salidaDelIntento.
    private fun abrir(apk: ApkInfo, llamadas: SalidaDeActualizaciones.Llamadas): Response =
        salida.porLosDosCaminos(
            salida.clienteDeDescarga,
            salida.clienteDeDescargaTunel,
            { c ->
                porElTunel = c == SalidaDeActualizaciones.Camino.TUNEL
                salidaDelIntento = if (c == SalidaDeActualizaciones.Camino.TUNEL) "tunel" else "publica"
                // Resume percentage for the log and telemetry, e.g. desdeElByte 31,457,280 of
                // sizeBytes 125,829,120 gives 25; it is 0 when the size is unknown.
                val porciento = if (apk.sizeBytes > 0L) {
                    (desdeElByte * 100 / apk.sizeBytes).toInt().coerceIn(0, 100)
                } else 0
                Log.w(
                    "ETV_UPDATE",
                    "descarga: empieza por la salida $salidaDelIntento (vc=${apk.versionCode}, desde el $porciento %)"
                )
                // Telemetry failures are swallowed so they never stop a download; ms is left out
                // while inicioDelIntentoMs is still 0.
                runCatching {
                    Telemetry.logActionWithFields(
                        "actualizacion:descarga:inicio",
                        "vcA" to apk.versionCode,
                        "salida" to salidaDelIntento,
                        "ms" to inicioDelIntentoMs.takeIf { it > 0L }
                            ?.let { (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L) },
                        "count" to porciento,
                        *DeviceTelemetry.contextPairs(context, true),
                    )
                }
                Unit
            },
            { cliente ->
                val peticion = Request.Builder().url(apk.url)
                // Reanuda desde lo ya escrito.
                desdeElByte.takeIf { it > 0L }?.let { peticion.header("Range", "bytes=$it-") }
                // Going through llamadas registers the call, so cancelling the coroutine cancels
                // it and the resulting IOException comes out as a CancellationException.
                llamadas.ejecutar(cliente.newCall(peticion.build()))
            },
        )

    // Wraps the five-argument overload in salida.cortable, which supplies the Llamadas that lets a
    // cancellation cut the HTTP call.
    private suspend fun bajarEnLaSesion(
        id: Int,
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult = salida.cortable { llamadas ->
        bajarEnLaSesion(id, apk, onProgress, alLlegarEntera, llamadas)
    }

    // Same cortable wrapper as above, for the file download.
    private suspend fun downloadOnce(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult = salida.cortable { llamadas ->
        downloadOnce(apk, onProgress, alLlegarEntera, llamadas)
    }

    // A SupervisorJob keeps one failing background task launched by cuenta from cancelling the
    // others; tasks run on the IO dispatcher.
    private val ambitoDeLaFoto: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Four probes for CuentaDelEspacio: whether the current thread is the main looper's, free
    // bytes on the cache filesystem, allocatable bytes, and a launcher for background work. Each
    // probe turns errors into false or null.
    private val cuenta = CuentaDelEspacio(
        { runCatching { Looper.getMainLooper()?.equals(Looper.myLooper()) ?: false }.getOrDefault(false) },
        { runCatching { StatFs(context.cacheDir.path).availableBytes }.getOrNull() },
        {
            // StorageManager.getAllocatableBytes exists only from API 26, so older systems report
            // null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                null
            } else {
                runCatching {
                    context.getSystemService(StorageManager::class.java)
                        ?.getAllocatableBytes(StorageManager.UUID_DEFAULT)
                }.getOrNull()
            }
        },
        { tarea -> ambitoDeLaFoto.launch { tarea() } },
    )

    // Full install of this app's own package. The size hint is set only when the offer declares
    // one, and from API 31 the session asks to install without user action.
    private fun parametrosDeLaSesion(apk: ApkInfo): PackageInstaller.SessionParams {
        val parametros = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        parametros.setAppPackageName(context.packageName)
        if (apk.sizeBytes > 0L) parametros.setSize(apk.sizeBytes)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            parametros.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        return parametros
    }

    // Keys used: id, vc, sha, completa and escritos. The file name is the same text as
    // PREFS_SESION.
    private val prefsDeLaSesion: SharedPreferences by lazy {
        context.getSharedPreferences("etv_sesion_de_actualizacion", Context.MODE_PRIVATE)
    }

    // commit writes synchronously. A session that is not yet complete gets escritos reset to 0, so
    // it never inherits the count of an earlier session. Marking it complete leaves escritos as it
    // was.
    private fun apuntarSesion(id: Int, apk: ApkInfo, completa: Boolean) {
        prefsDeLaSesion.edit()
            .putInt("id", id).putLong("vc", apk.versionCode)
            .putString("sha", apk.sha256.lowercase()).putBoolean("completa", completa)
            .apply { if (!completa) putLong("escritos", 0L) }
            .commit()
    }

    // Writes only while the stored id is still this one, so a session that was abandoned or
    // replaced meanwhile does not overwrite the record. apply saves in the background.
    private fun apuntarEscritos(id: Int, escritos: Long) {
        if (prefsDeLaSesion.getInt("id", -1) != id) return
        prefsDeLaSesion.edit().putLong("escritos", escritos).apply()
    }

    // Returns 0 for any id other than the stored one, and when nothing is stored.
    private fun escritosDe(id: Int): Long =
        if (prefsDeLaSesion.getInt("id", -1) == id) prefsDeLaSesion.getLong("escritos", 0L) else 0L

    // CancellationException and FalloAlEscribir pass through unchanged; any other failure, Errors
    // included, is wrapped in FalloAlEscribir so callers can tell disk faults from network ones.
    private fun <T> escribiendo(bloque: () -> T): T = try {
        bloque()
    } catch (cancelado: CancellationException) {
        throw cancelado
    } catch (falloAlEscribir: FalloAlEscribir) {
        throw falloAlEscribir
    } catch (falloDelDisco: Throwable) {
        throw FalloAlEscribir(falloDelDisco)
    }

    // Streams the file in 64 KiB chunks. The file read is part of this method, so an unreadable
    // file throws here.
    private fun computeSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        // Lowercase hex, two digits per byte and 64 characters in all; callers compare it ignoring
        // case.
        return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    // Mira los mensajes de hasta seis causas encadenadas y los números de error.
    private fun esFaltaDeEspacio(error: Throwable): Boolean =
        sinEspacio(
            generateSequence(error) { it.cause }.take(6).map { it.message }.toList(),
            numerosDeError(error),
        )

    // Returns null when the URL is allowed. Otherwise it logs, sends telemetry and returns a
    // NetworkError carrying FueraDeLaLista, without touching the network.
    private fun fueraDeLaLista(apk: ApkInfo): DownloadResult? {
        if (ListaDeActualizaciones.permitida(apk.url)) return null
        Log.w("ETV_UPDATE", "APK rechazada: su direcci\u00f3n no est\u00e1 en la lista del actualizador (no se baja)")
        runCatching {
            Telemetry.logActionWithFields("actualizacion:apk_rechazada:destino", "vcA" to apk.versionCode)
        }
        return DownloadResult.NetworkError(SalidaDeActualizaciones.FueraDeLaLista("APK"))
    }

    // Seguir una sesión de instalación dejada a medias: pide al servidor el resto del paquete desde el byte ya escrito, recalcula la huella sobre lo que ya había en la sesión y sigue escribiendo y sumándolo. Cada cierto tiempo anota cuántos bytes lleva escritos en la sesión ([apuntarEscritos]).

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
        // Set just before abrir so the Range header and the logged percentage use it. It is reset
        // in finally so later downloads on this singleton do not send a Range.
        desdeElByte = desde
        val conexion = try {
            abrir(apk, llamadas)
        } finally {
            desdeElByte = 0L
        }
        conexion.use {
            val respuesta = conexion.header("Content-Range")
            // Resuming requires a 206 and a Content-Range that starts at exactly the byte asked
            // for, e.g. desde 31457280 needs "bytes 31457280-…". A null return makes
            // seguirLaDeAntes abandon the session and start over.
            if (desde <= 0L || conexion.code != HttpURLConnection.HTTP_PARTIAL || respuesta == null ||
                !respuesta.trim().startsWith("bytes $desde-")
            ) {
                // El servidor no atendió el rango pedido.
                return null
            }
            // A missing body is treated like an unhonoured range.
            val cuerpo = conexion.body ?: return null
            // The total for progress is the declared size, or else the remaining length plus
            // desde, e.g. 94,371,840 + 31,457,280 = 125,829,120.
            val longitudEntera = if (apk.sizeBytes > 0L) apk.sizeBytes else run {
                cuerpo.contentLength().coerceAtLeast(0L) + desde
            }
            val digest = MessageDigest.getInstance("SHA-256")
            // escritos counts the whole package including the bytes already in the session;
            // escritosEnDisco is the count at the last fsync checkpoint.
            var escritos = desde
            var escritosEnDisco = desde
            var ultimoProgreso = 0L
            var ultimoResguardo = System.currentTimeMillis()
            // A failure to open the session is wrapped as FalloAlEscribir, which makes
            // seguirLaDeAntes abandon the session.
            val sesion = try {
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
                    // Reads back the first desde bytes of the session into the digest, so the
                    // final hash covers the whole APK and not only the new part.
                    sesion.openRead("base.apk").use { lectura ->
                        var total = 0L
                        val leer = ByteArray(65_536)
                        while (total < desde) {
                            // Never reads past desde, e.g. with desde 100,000 the reads ask for
                            // 65,536 and then 34,464.
                            val pedir = minOf(leer.size.toLong(), desde - total).toInt()
                            val n = lectura.read(leer, 0, pedir)
                            if (n < 0) break
                            digest.update(leer, 0, n)
                            total += n
                        }
                        total
                    }
                }.getOrDefault(-1L)
                // Also catches -1 from a failed read: a session shorter than the recorded count
                // cannot be continued.
                if (leidos < desde) {
                    return null
                }
                val escritura = try {
                    // Appends at offset desde; the length is the declared size, or -1 when it is
                    // unknown.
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
                            // Checked once per chunk. Cancelled is not EnSesion, so
                            // seguirLaDeAntes abandons the session afterwards.
                            if (!coroutineContext.isActive) {
                                return DownloadResult.Cancelled
                            }
                            val leidos = entrada.read(buffer)
                            if (leidos < 0) {
                                // Called at end of stream, before the final fsync and the hash
                                // check, so it may fire for a package that then fails the check.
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
                            // Progress is sent at most every 100 ms.
                            if (ahora - ultimoProgreso >= 100L) {
                                onProgress(escritos, longitudEntera)
                                ultimoProgreso = ahora
                            }
                            val guardados = escritos - escritosEnDisco
                            // Checkpoint after 4 MiB (4,194,304 bytes) or 10 s since the last one,
                            // whichever comes first, e.g. at 2 MB/s roughly every 2 s.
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
                                // Recorded only after the fsync succeeds, so a resume never counts
                                // bytes that are not on disk.
                                apuntarEscritos(id, escritos)
                                escritosEnDisco = escritos
                                ultimoResguardo = ahora
                            }
                        }
                    }
                    // Final flush and fsync for the tail written after the last checkpoint.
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
            // Final progress report, sent even when fewer than 100 ms have passed.
            onProgress(escritos, longitudEntera)

            val obtenida = digest.digest().joinToString("") { "%02x".format(it) }
            // Success needs the hash to match and, when the size is declared, the exact byte
            // count.
            return if (obtenida.equals(apk.sha256, ignoreCase = true) &&
                (apk.sizeBytes <= 0L || escritos == apk.sizeBytes)
            ) {
                Log.i(
                    "ETV_UPDATE",
                    "paquete recuperado tras cortarse: actualización ${apk.versionCode} en la sesión $id " +
                        "(${desde / (1024L * 1024L)} MB ya bajados de antes)",
                )
                // fromCache false: this package came over the network in this call.
                DownloadResult.EnSesion(id, fromCache = false)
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


    private companion object {
        const val TAG = "ETV_UPDATE"
    }

    /**
     * Sigue la descarga en la sesión del instalador que se quedó a medias (sesionAMedias),
     * con su misma APK. Si se corta otra vez, la sesión se queda para seguir; si no cabe o
     * falla al escribir, se abandona.
     */
    private suspend fun seguirLaDeAntes(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult? {
        // First is the session id, second the fsynced byte count; null when nothing matching this
        // APK is half written.
        val pista = sesionAMedias(apk) ?: return null
        val sessionId = pista.first
        val bytesYaEnSesion = pista.second
        // Basta con una sesión: las demás se abandonan.
        abandonarSesiones(sessionId)
        // e.g. 62,914,560 of 125,829,120 bytes gives 50; 0 when the size is unknown.
        val porcentajeEntrada = if (apk.sizeBytes > 0L) {
            (bytesYaEnSesion * 100 / apk.sizeBytes).toInt()
        } else 0
        Log.w(
            TAG,
            "sesión $sessionId: se sigue la descarga de la vc=${apk.versionCode} " +
                "desde ${bytesYaEnSesion / (1024 * 1024)} MB ($porcentajeEntrada %)",
        )
        // The action name carries the percentage clamped to 0–100 and cut to 64 characters.
        runCatching {
            Telemetry.logAction(
                "actualizacion:reanuda:${porcentajeEntrada.coerceIn(0, 100)}".take(64),
            )
        }
        return try {
            // Runs inside cortable so a cancellation cuts the resumed HTTP call.
            val resultado = salida.cortable { llamadas ->
                seguirEnLaSesion(
                    sessionId,
                    apk,
                    bytesYaEnSesion,
                    onProgress,
                    alLlegarEntera,
                    llamadas,
                )
            }
            when {
                // El servidor no sigue desde ahí: esa sesión no vale, fuera, y de cero si
                // se reintenta.
                resultado == null -> {
                    Log.w(
                        TAG,
                        "sesión $sessionId: el servidor no sigue desde el byte " +
                            "$bytesYaEnSesion: de cero",
                    )
                    // Returning null lets downloadIntoSession fall through to a fresh session.
                    abandonarSesion(sessionId)
                    null
                }
                // Marking it complete keeps escritos and lets sesionPreparada return it next time
                // without downloading.
                resultado is DownloadResult.EnSesion -> {
                    // Sigue en la sesión: se apunta.
                    apuntarSesion(sessionId, apk, true)
                    resultado
                }
                else -> {
                    // Cualquier otro resultado: la sesión ya no se sigue.
                    abandonarSesion(sessionId)
                    resultado
                }
            }
        } catch (e: IOException) {
            // Checked in this order: out of space, then a disk write failure, both of which drop
            // the session. Any other IOException keeps the session and its record, so the next
            // call resumes from the last checkpoint.
            if (esFaltaDeEspacio(e)) {
                abandonarSesion(sessionId)
                DownloadResult.InsufficientStorage
            } else if (e is FalloAlEscribir) {
                // Escribir en la sesión falló: se abandona.
                abandonarSesion(sessionId)
                DownloadResult.DiskError(e.cause ?: e)
            } else {
                // Cortada otra vez: se QUEDA la sesión para el siguiente intento.
                Log.w(TAG, "sesión $sessionId: cortada otra vez (${e.message}): se queda para seguir")
                DownloadResult.NetworkError(e)
            }
        } catch (t: Throwable) {
            // Reached by non-I/O failures and by a cancellation, including a cut call from
            // Llamadas; the session is abandoned before the cancellation is rethrown.
            abandonarSesion(sessionId)
            // La cancelación se relanza.
            if (t is CancellationException) throw t
            DownloadResult.NetworkError(t)
        }
    }

    /** Se suelta la sesión (y su APK a medias), y se olvida si era la guardada. */
    fun abandonarSesion(id: Int) {
        // Errors from the installer are ignored; the record is cleared only when it belongs to
        // this id, and committed synchronously.
        runCatching {
            context.packageManager.packageInstaller.abandonSession(id)
        }
        if (prefsDeLaSesion.getInt("id", -1) == id) {
            prefsDeLaSesion.edit().clear().commit()
        }
    }

    /**
     * Abandona las sesiones del instalador que son nuestras, salvo `salvo`; olvida la sesión
     * guardada si no es esa, y con `ficherosTambien` borra también los APK de la carpeta.
     * @return cuántas sesiones y ficheros se quitaron.
     */
    fun abandonarSesiones(salvo: Int? = null, ficherosTambien: Boolean = false): Int {
        // Counts abandoned sessions and deleted files together.
        var borradas = 0
        runCatching {
            // mySessions lists only the sessions this app created; a failure listing them skips
            // this step.
            context.packageManager.packageInstaller.mySessions.forEach { s ->
                if (salvo == null || s.sessionId != salvo) {
                    // Each abandon has its own runCatching so one failure does not stop the rest;
                    // only successes are counted.
                    runCatching {
                        context.packageManager.packageInstaller.abandonSession(s.sessionId)
                        borradas++
                    }
                }
            }
        }
        // The record is cleared unless it belongs to the kept session, e.g. salvo 42 with a stored
        // id of 42 keeps it.
        if (salvo == null || prefsDeLaSesion.getInt("id", -1) != salvo) {
            prefsDeLaSesion.edit().clear().commit()
        }
        // Deleting files is optional and counted per file actually deleted.
        if (ficherosTambien) {
            apksDir.listFiles()?.forEach { f ->
                // Si delete falla se sigue con el resto; no se cuenta.
                if (runCatching { f.delete() }.getOrDefault(false)) {
                    borradas++
                }
            }
        }
        if (borradas > 0) Log.w(TAG, "limpieza: $borradas sesiones o APK de antes, fuera")
        return borradas
    }

    /** La ruta del APK: el nombre lleva la versión y el tipo. */
    fun apkFileFor(apk: ApkInfo): File =
        File(apksDir, NombreDeLaApk.de(apk.versionCode, apk.tipo))

    /** Los APK de esa versión que ya están en la carpeta. */
    fun apksDe(versionCode: Long): List<File> =
        apksDir.listFiles()
            ?.filter { NombreDeLaApk.versionDe(it.name) == versionCode }
            ?: emptyList()

    /**
     * Borra los APK de la carpeta que NO son de `apk` (o todos, si es null).
     * @return cuántos se quitaron.
     */
    fun borrarApksSalvo(apk: ApkInfo?): Int {
        // Files are compared by name with apkFileFor, so another tipo of the same version is also
        // deleted.
        var borrados = 0
            // listFiles returns null when the folder cannot be read, and then nothing is deleted.
            apksDir.listFiles()?.forEach { f ->
                if (apk == null || f.name != apkFileFor(apk).name) {
                    // Si delete falla se sigue con el resto; no se cuenta.
                    if (runCatching { f.delete() }.getOrDefault(false)) {
                        borrados++
                    }
                }
            }
        if (borrados > 0) {
            // Labels for the log when no offer is given.
            val vtag = apk?.versionCode ?: "ninguna"
            val tipo = apk?.tipo ?: "completa"
            Log.w(TAG, "limpieza: $borrados APK que no son de la oferta (vc=$vtag $tipo), fuera")
        }
        return borrados
    }

    /** Borra la carpeta de las APK en la caché. @return cuántos ficheros tenía. */
    fun borrarLaCarpetaDeAntes(): Int {
        // This is cacheDir/apks, not the apksDir folder under filesDir.
        val dir = File(context.cacheDir, "apks")
        // Counts top-level entries before deleting; the count is returned even if deletion fails.
        val ficheros = dir.listFiles()?.size ?: 0
        runCatching { dir.deleteRecursively() }
        if (ficheros > 0) {
            Log.w(TAG, "limpieza: la carpeta de antes de las APK (caché) fuera, con $ficheros ficheros")
        }
        return ficheros
    }

    /**
     * El APK ya descargado, si está y su SHA-256 coincide; si no, null.
     */
    suspend fun cachedApkIfValid(apk: ApkInfo): File? = withContext(Dispatchers.IO) {
        // Reads and hashes the whole file, which can take a while on a large APK; it runs on the
        // IO dispatcher.
        val file = apkFileFor(apk)
        if (!file.exists()) return@withContext null
        // Si no se puede leer, no vale.
        try {
            val sha = computeSha256(file)
            if (sha.equals(apk.sha256, ignoreCase = true)) file else null
        } catch (t: Throwable) {
            null
        }
    }


    /**
     * Descarga una APK en el hilo de E/S: usa la copia en caché si es válida, comprueba espacio,
     * exige HTTPS y la lista, y reintenta la descarga ante fallos de red.
     * Cualquier fallo termina en un [DownloadResult] en vez de propagarse (salvo la cancelación).
     */
    suspend fun download(
        apk: ApkInfo,
        onProgress: suspend (downloaded: Long, total: Long) -> Unit = { _, _ -> },
        alLlegarEntera: suspend () -> Unit = {}
    ): DownloadResult = withContext(Dispatchers.IO) {
        // A valid cached copy wins before any space, scheme or allow-list check.
        val cached = cachedApkIfValid(apk)
        if (cached != null) {
            return@withContext DownloadResult.Success(cached, fromCache = true)
        }

        // Refuses before opening any connection; see hasEnoughSpace for the margin.
        if (!hasEnoughSpace(apk)) {
            return@withContext DownloadResult.InsufficientStorage
        }

        if (!apk.url.startsWith("https://")) {
            return@withContext DownloadResult.NetworkError(IOException("Insecure URL rejected: ${apk.url}"))
        }

        // Si la APK está fuera de la lista, se devuelve ese resultado sin descargar.
        fueraDeLaLista(apk)?.let { return@withContext it }

        var lastError: Throwable? = null
        // Two attempts. The return inside repeat leaves the whole withContext block on the first
        // result, good or bad.
        repeat(2) { attempt ->
            try {
                return@withContext downloadOnce(apk, onProgress, alLlegarEntera)
            } catch (e: IOException) {
                // Sin espacio: se borra el fichero parcial y no se reintenta.
                if (esFaltaDeEspacio(e)) {
                    // Out of space is recognised from the messages and errno values of up to six
                    // chained causes.
                    Log.w("ETV_UPDATE", "descarga: sin espacio (${e.message})")
                    runCatching { apkFileFor(apk).delete() }
                    return@withContext DownloadResult.InsufficientStorage
                }
                // Fallo al escribir en disco: se borra el fichero parcial y no se reintenta.
                if (e is FalloAlEscribir) {
                    Log.w("ETV_UPDATE", "descarga: falló al escribir en el aparato (${e.cause?.javaClass?.simpleName} ${e.message})")
                    runCatching { apkFileFor(apk).delete() }
                    return@withContext DownloadResult.DiskError(e.cause ?: e)
                }
                lastError = e
                Log.w("ETV_UPDATE", "Download attempt ${attempt + 1} failed: ${e.message}")
                // After a network failure, a cancelled coroutine gets Cancelled instead of a
                // second attempt.
                if (!kotlin.coroutines.coroutineContext.isActive) {
                    return@withContext DownloadResult.Cancelled
                }
            } catch (e: Throwable) {
                // Cualquier otro fallo se convierte en resultado en vez de propagarse.
                if (e is CancellationException) throw e
                // Non-I/O failures are not retried; CancellationException was rethrown just above.
                lastError = e
                Log.e("ETV_UPDATE", "Download failed (non-IO): ${e.message}", e)
                return@withContext DownloadResult.NetworkError(e)
            }
        }

        // Reached only after both attempts failed with network errors.
        DownloadResult.NetworkError(lastError ?: IOException("Unknown error"))
    }


    // 0 means empiezaElIntento has not run, and then telemetry leaves the ms field out.
    @Volatile
    private var inicioDelIntentoMs: Long = 0L

    // Set when a response arrives: true if the tunnel served it.
    @Volatile
    var porElTunel = false
        // Only abrir changes this, from its onCamino callback.
        private set

    // "publica" or "tunel" for the last response; null from empiezaElIntento until a response
    // arrives.
    @Volatile
    var salidaDelIntento: String? = null
        // Cleared by empiezaElIntento and set by abrir.
        private set

    // Writes the APK into an installer session and returns EnSesion, SinSesion,
    // InsufficientStorage, DiskError, ServerError, ChecksumMismatch, Cancelled or NetworkError.
    suspend fun downloadIntoSession(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult = withContext(Dispatchers.IO) {
        // A finished session for the same versionCode and hash is reused without network;
        // fromCache true says so.
        sesionPreparada(apk)?.let { id ->
            return@withContext DownloadResult.EnSesion(id, true)
        }
        // Checked before resuming, so an http URL never continues an old session.
        if (!apk.url.startsWith("https://")) {
            return@withContext DownloadResult.NetworkError(IOException("Insecure URL rejected: ${apk.url}"))
        }
        fueraDeLaLista(apk)?.let { return@withContext it }
        // A resume that returns any result ends the call; null means nothing to resume, or the
        // server refused the range.
        seguirLaDeAntes(apk, onProgress, alLlegarEntera)?.let { return@withContext it }

        var ultimoFallo: Throwable? = null
        // Two attempts, each on its own new session.
        for (intento in 0 until 2) {
            if (intento > 0) {
                // A first attempt that failed after a checkpoint left its session recorded, so the
                // retry resumes it instead of starting over.
                seguirLaDeAntes(apk, onProgress, alLlegarEntera)?.let { return@withContext it }
            }
            // Drops every session of this app and clears the record before creating a new one.
            abandonarSesiones()
            val installer = context.packageManager.packageInstaller
            val id = try {
                // Creation errors are not retried: lack of space gives InsufficientStorage and
                // anything else SinSesion.
                installer.createSession(parametrosDeLaSesion(apk))
            } catch (e: Throwable) {
                if (esFaltaDeEspacio(e)) {
                    Log.w("ETV_UPDATE", "sesión: sin espacio al crearla (${e.message})")
                    return@withContext DownloadResult.InsufficientStorage
                }
                Log.w("ETV_UPDATE", "sesión: este Android no la deja crear (${e.javaClass.simpleName} ${e.message})")
                return@withContext DownloadResult.SinSesion(e)
            }
            // Recorded with escritos 0 before writing, because apuntarEscritos only writes for the
            // stored id.
            apuntarSesion(id, apk, false)
            try {
                // Runs inside cortable, so a cancellation cuts the HTTP call.
                val resultado = bajarEnLaSesion(id, apk, onProgress, alLlegarEntera)
                if (resultado is DownloadResult.EnSesion) {
                    // Marked complete so sesionPreparada can find it later.
                    apuntarSesion(id, apk, true)
                } else {
                    // Any non-EnSesion result, including Cancelled and ChecksumMismatch, drops the
                    // session.
                    abandonarSesion(id)
                }
                return@withContext resultado
            } catch (e: IOException) {
                // Una sesión con bytes ya escritos se deja viva para retomarla en el siguiente intento.
                if (esFaltaDeEspacio(e) || e is FalloAlEscribir || escritosDe(id) <= 0L) {
                    abandonarSesion(id)
                }
                if (esFaltaDeEspacio(e)) {
                    Log.w("ETV_UPDATE", "sesión: sin espacio al escribir la APK (${e.message})")
                    return@withContext DownloadResult.InsufficientStorage
                }
                if (e is FalloAlEscribir) {
                    Log.w(
                        "ETV_UPDATE",
                        "sesión: falló al escribir la APK en el aparato (${e.cause?.javaClass?.simpleName} ${e.message})",
                    )
                    return@withContext DownloadResult.DiskError(e.cause ?: e)
                }
                ultimoFallo = e
                Log.w("ETV_UPDATE", "sesión: intento ${intento + 1} fallido: ${e.message}")
                // isActive of the withContext scope: a cancelled caller gets Cancelled instead of
                // a retry.
                if (!isActive) {
                    return@withContext DownloadResult.Cancelled
                }
            } catch (e: Throwable) {
                // A cancellation also abandons the session before it is rethrown.
                abandonarSesion(id)
                if (e is CancellationException) {
                    throw e
                }
                Log.e("ETV_UPDATE", "sesión: fallo (no de red): ${e.message}", e)
                return@withContext DownloadResult.NetworkError(e)
            }
        }
        // Reached only after two network failures.
        DownloadResult.NetworkError(ultimoFallo ?: IOException("Unknown error"))
    }

    // Call before a download so the telemetry ms counts from here and salidaDelIntento does not
    // show the previous run's route.
    fun empiezaElIntento() {
        salidaDelIntento = null
        inicioDelIntentoMs = SystemClock.elapsedRealtime()
    }

    // Delegates to CuentaDelEspacio; null when it has no figure.
    fun espacioAsignable(): Long? = cuenta.asignables()

    // Delegates to CuentaDelEspacio; null when it has no figure.
    fun espacioLibre(): Long? = cuenta.libres()

    // Falls back to an estimate when allocatable bytes are unknown. e.g. a 32 GB disk reserves
    // min(3.2 GB, 524,288,000) = 524,288,000, so 2,000,000,000 available leaves 1,475,712,000.
    fun espacioParaLaSesion(): Long? =
        espacioAsignable() ?: runCatching {
            val fs = StatFs(context.cacheDir.path)
            // Android se guarda para sí un 10 % del disco, con un tope de 500 MiB.
            val reserva = minOf(fs.totalBytes / 10, 524_288_000L)
            (fs.availableBytes - reserva).coerceAtLeast(0L)
        }.getOrNull()

    // Delegates to the same wait on SalidaDeActualizaciones, polling once per second up to topeMs.
    suspend fun esperarRedPublica(topeMs: Long): Boolean = salida.esperarRedPublica(topeMs)

    // Unknown free space counts as enough.
    fun hasEnoughSpace(apk: ApkInfo): Boolean {
        val libre = espacioLibre() ?: return true
        val asignable = espacioAsignable()
        val masMargen = necesitaMasMargen()
        val sizeBytes = apk.sizeBytes
        // The minimum is 500 MiB, or 800 MiB when necesitaMasMargen is true, or 1.5 times the APK
        // if larger. e.g. 120 MiB gives 180 MiB, below 500 MiB; a 400 MiB APK needs 600 MiB.
        val minimo = maxOf(
            (if (masMargen) 800L else 500L) * 1_048_576L,
            if (sizeBytes > 0L) (sizeBytes * 1.5).toLong() else 0L,
        )
        // The APK size is taken off the allocatable figure before cabeEnLoAsignable sees it.
        return libre >= minimo &&
            cabeEnLoAsignable(sizeBytes, asignable?.let { it - sizeBytes.coerceAtLeast(0L) })
    }

    // Same minimum as hasEnoughSpace, but the APK size is added to the free space and the
    // allocatable figure is passed unchanged.
    fun hayEspacioParaInstalar(apk: ApkInfo): Boolean {
        val libre = espacioLibre() ?: return true
        val asignable = espacioAsignable()
        val masMargen = necesitaMasMargen()
        val sizeBytes = apk.sizeBytes
        val minimo = maxOf(
            (if (masMargen) 800L else 500L) * 1_048_576L,
            if (sizeBytes > 0L) (sizeBytes * 1.5).toLong() else 0L,
        )
        // e.g. 300 MiB free plus a 250 MiB APK gives 550 MiB, which meets the 500 MiB minimum.
        return libre + sizeBytes.coerceAtLeast(0L) >= minimo && cabeEnLoAsignable(sizeBytes, asignable)
    }

    // Delegates the measurement to CuentaDelEspacio.
    fun medirEspacio() = cuenta.medir()

    fun purgeApksAtOrBelow(installedVersionCode: Long): Int {
        // A zero or negative installed version deletes nothing.
        if (installedVersionCode <= 0L) return 0
        val files = apksDir.listFiles() ?: return 0
        var borrados = 0
        for (file in files) {
            // Files whose name gives no version are kept.
            val version = NombreDeLaApk.versionDe(file.name)
            if (version != null && version <= installedVersionCode) {
                // A failed delete is skipped and not counted.
                if (runCatching { file.delete() }.getOrDefault(false)) {
                    borrados++
                }
            }
        }
        return borrados
    }

    // Same reserve formula as espacioParaLaSesion: a tenth of the disk, capped at 524,288,000
    // bytes; null if StatFs fails.
    fun reservaDeAndroid(): Long? =
        runCatching { minOf(StatFs(context.cacheDir.path).totalBytes / 10, 524_288_000L) }.getOrNull()

    // The offer must match versionCode and hash, be unfinished and have 0 < escritos < size. e.g.
    // escritos 125,829,120 with sizeBytes 125,829,120 is rejected.
    fun sesionAMedias(apk: ApkInfo): Pair<Int, Long>? {
        val prefs = prefsDeLaSesion
        val id = prefs.getInt("id", -1)
        val completa = prefs.getBoolean("completa", false)
        val vc = prefs.getLong("vc", -1L)
        val sha = prefs.getString("sha", null)
        var escritos = prefs.getLong("escritos", 0L)
        val versionCode = apk.versionCode
        val apkSha = apk.sha256
        val sizeBytes = apk.sizeBytes
        // Solo vale lo escrito para esta misma versión y huella, y sin haber llegado al final.
        if (completa || vc != versionCode || !sha.equals(apkSha, ignoreCase = true) || escritos <= 0L ||
            (sizeBytes > 0L && escritos >= sizeBytes)
        ) {
            escritos = 0L
        }
        // The id must be positive and the installer must still know the session.
        if (id > 0 && escritos > 0L && sigueLaSesion(id)) {
            return Pair(id, escritos)
        }
        return null
    }

    // Returns the id with the stored vc, whatever offer is current.
    fun sesionAMediasGuardada(): Pair<Int, Long>? {
        val prefs = prefsDeLaSesion
        // Requires an unfinished session with at least one checkpoint.
        if (prefs.getBoolean("completa", false) || prefs.getLong("escritos", 0L) <= 0L) return null
        val id = prefs.getInt("id", -1)
        if (id > 0 && sigueLaSesion(id)) {
            return Pair(id, prefs.getLong("vc", -1L))
        }
        return null
    }

    // Returns the id and stored vc of a finished session that still exists.
    fun sesionGuardada(): Pair<Int, Long>? {
        val prefs = prefsDeLaSesion
        // Requires the record to be marked complete.
        if (!prefs.getBoolean("completa", false)) return null
        val id = prefs.getInt("id", -1)
        if (id > 0 && sigueLaSesion(id)) {
            return Pair(id, prefs.getLong("vc", -1L))
        }
        return null
    }

    // Like sesionGuardada but also matching this offer's versionCode and hash; downloadIntoSession
    // uses it to skip the download.
    fun sesionPreparada(apk: ApkInfo): Int? {
        val prefs = prefsDeLaSesion
        if (prefs.getBoolean("completa", false) &&
            prefs.getLong("vc", -1L) == apk.versionCode &&
            prefs.getString("sha", "").equals(apk.sha256, ignoreCase = true)
        ) {
            // The id must be positive and the installer must still know the session.
            val id = prefs.getInt("id", -1)
            if (id > 0 && sigueLaSesion(id)) {
                return id
            }
        }
        return null
    }

    // getSessionInfo gives null once a session is gone; any error also counts as gone.
    fun sigueLaSesion(id: Int): Boolean =
        runCatching { context.packageManager.packageInstaller.getSessionInfo(id) != null }.getOrDefault(false)


    // Writes a new session from byte 0 and checks hash and size at the end.
    private suspend fun bajarEnLaSesion(id: Int, apk: ApkInfo, onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
        llamadas: SalidaDeActualizaciones.Llamadas): DownloadResult {
        // use closes the response on every path, including early returns.
        abrir(apk, llamadas).use { resp ->
            if (!resp.isSuccessful) return DownloadResult.ServerError(resp.code)
            val body = resp.body ?: return DownloadResult.ServerError(resp.code)
            // The content length when positive, else the declared size.
            val total = body.contentLength().takeIf { it > 0 } ?: apk.sizeBytes
            val digest = MessageDigest.getInstance("SHA-256")
            var written = 0L
            var lastEmit = 0L
            // ultimoFsyncAt is the byte count at the last checkpoint.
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

            // -1 tells openWrite the length is unknown.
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
                            // Returns without abandoning; downloadIntoSession drops any session
                            // whose result is not EnSesion.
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
                                // The count is recorded only after the fsync; ultimoFsyncAt and
                                // ultimoFsyncMs restart both thresholds.
                                apuntarEscritos(id, written); ultimoFsyncAt = written; ultimoFsyncMs = now
                            }
                        }
                        alLlegarEntera() // antes del fsync final
                    }
                    // Final flush and fsync for the tail written after the last checkpoint.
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
            // With no known total, the written count stands in so the bar ends at 100 %.
            onProgress(written, total.takeIf { t -> t > 0 } ?: written)
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // e.g. the right hash but 100 bytes short of a declared size still gives
            // ChecksumMismatch.
            if (!actual.equals(apk.sha256, ignoreCase = true) || (apk.sizeBytes>0 && written != apk.sizeBytes)) {
                Log.e("ETV_UPDATE", "sesión: la huella no cuadra (esperada ${apk.sha256}, llegó $actual, $written bytes)")
                return DownloadResult.ChecksumMismatch
            }
            return DownloadResult.EnSesion(id, fromCache = false)
        }
    }


    // Downloads into the file from apkFileFor; the result is Success, ServerError, Cancelled or
    // ChecksumMismatch, or a thrown IOException.
    private suspend fun downloadOnce(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
        llamadas: SalidaDeActualizaciones.Llamadas,
    ): DownloadResult {
        // No use block here, so each early return closes the response itself; the body stream is
        // closed by the use below.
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
        // Non-positive lengths, unknown ones included, become -1.
        val contentLength = body.contentLength().takeIf { it > 0 } ?: -1L
        // Progress total: the content length, else the declared size.
        val totalBytes = if (contentLength > 0) contentLength else apk.sizeBytes

        // dir is the APK file itself; an old copy is deleted so the stream starts on an empty
        // file.
        val dir = apkFileFor(apk)
        if (dir.exists()) dir.delete()

        val digest = MessageDigest.getInstance("SHA-256")
        var downloaded = 0L
        var lastProgressEmit = 0L

        body.byteStream().use { i ->
            val salida = try {
                // Failing to open the file is a disk fault, so download returns DiskError without
                // a retry.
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
                    // Cancellation deletes the partial file before returning.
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
                // The flush is wrapped too; the stream closes when salida.use ends.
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
        // With no known total, the downloaded count stands in as the total.
        onProgress(downloaded, if (totalBytes > 0) totalBytes else downloaded)

        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // Here only the hash decides; a mismatching file is deleted.
        if (!actual.equals(apk.sha256, ignoreCase = true)) {
            Log.e("ETV_UPDATE", "SHA-256 mismatch. expected=${apk.sha256} got=$actual")
            dir.delete()
            return DownloadResult.ChecksumMismatch
        }
        // The verified file, fresh from the network.
        return DownloadResult.Success(apkFile = dir, fromCache = false)
    }
}
