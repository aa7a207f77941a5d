package com.dorvivik.core.network.update

import android.content.Context
import android.os.StatFs
import android.os.SystemClock
import android.util.Log
import espacio.cabeEnLoAsignable
import espacio.necesitaMasMargen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Singleton

@Singleton
class UpdateDownloader internal constructor(
    private val context: Context,
    private val salida: SalidaDeActualizaciones,
    private val cuenta: CuentaDelEspacio,
) {

    @Volatile
    private var inicioDelIntentoMs: Long = 0L

    @Volatile
    var porElTunel = false
        private set

    @Volatile
    var salidaDelIntento: String? = null
        private set

    val ultimaFoto
        get() = cuenta.foto

    suspend fun downloadIntoSession(
        apk: ApkInfo,
        onProgress: (Long, Long, Long) -> Unit,
        alLlegarEntera: (String) -> Unit,
    ): DownloadResult = withContext(Dispatchers.IO) {
        // A finished session for the same versionCode and SHA-256 that the installer still knows
        // is reused, so nothing is downloaded again.
        sesionPreparada(apk)?.let { id ->
            return@withContext DownloadResult.EnSesion(id, true)
        }
        // Only https URLs are accepted, and the check runs before any session is touched.
        if (!apk.url.startsWith("https://")) {
            return@withContext DownloadResult.NetworkError(IOException("Insecure URL rejected: ${apk.url}"))
        }
        fueraDeLaLista(apk)?.let { return@withContext it }
        seguirLaDeAntes(apk, onProgress, alLlegarEntera)?.let { return@withContext it }

        var ultimoFallo: Throwable? = null
        // At most two attempts. The second one first tries to resume the half-written session that
        // the first attempt left alive.
        for (intento in 0 until 2) {
            if (intento > 0) {
                seguirLaDeAntes(apk, onProgress, alLlegarEntera)?.let { return@withContext it }
            }
            abandonarSesiones()
            val installer = context.packageManager.packageInstaller
            val id = try {
                installer.createSession(parametrosDeLaSesion(apk))
            } catch (e: Throwable) {
                if (esFaltaDeEspacio(e)) {
                    Log.w("ETV_UPDATE", "sesión: sin espacio al crearla (${e.message})")
                    return@withContext DownloadResult.InsufficientStorage
                }
                Log.w("ETV_UPDATE", "sesión: este Android no la deja crear (${e.javaClass.simpleName} ${e.message})")
                return@withContext DownloadResult.SinSesion(e)
            }
            // The session is recorded as incomplete before any byte is written, so an interrupted
            // download can later be found by sesionAMedias.
            apuntarSesion(id, apk, false)
            try {
                val resultado = bajarEnLaSesion(id, apk, onProgress, alLlegarEntera)
                if (resultado is DownloadResult.EnSesion) {
                    apuntarSesion(id, apk, true)
                } else {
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
                // An IOException while the coroutine is no longer active is reported as Cancelled
                // rather than retried.
                if (!isActive) {
                    return@withContext DownloadResult.Cancelled
                }
            } catch (e: Throwable) {
                abandonarSesion(id)
                // The session is abandoned first, then cancellation is rethrown so the coroutine
                // still stops.
                if (e is CancellationException) {
                    throw e
                }
                Log.e("ETV_UPDATE", "sesión: fallo (no de red): ${e.message}", e)
                return@withContext DownloadResult.NetworkError(e)
            }
        }
        // Reached only after both attempts ended in an IOException while still active.
        DownloadResult.NetworkError(ultimoFallo ?: IOException("Unknown error"))
    }

    fun empiezaElIntento() {
        // Resets the per-attempt exit and start time, so values from an earlier attempt never
        // carry over.
        salidaDelIntento = null
        inicioDelIntentoMs = SystemClock.elapsedRealtime()
    }

    fun espacioAsignable(): Long? = cuenta.asignables()

    fun espacioLibre(): Long? = cuenta.libres()

    fun espacioParaLaSesion(): Long? =
        espacioAsignable() ?: runCatching {
            val fs = StatFs(context.cacheDir.path)
            // Android se guarda para sí un 10 % del disco, con un tope de 500 MiB.
            val reserva = minOf(fs.totalBytes / 10, 524_288_000L)
            (fs.availableBytes - reserva).coerceAtLeast(0L)
        }.getOrNull()

    suspend fun esperarRedPublica(topeMs: Long): Boolean = salida.esperarRedPublica(topeMs)

    fun hasEnoughSpace(apk: ApkInfo): Boolean {
        // Unknown free space does not block the download.
        val libre = espacioLibre() ?: return true
        val asignable = espacioAsignable()
        val masMargen = necesitaMasMargen()
        val sizeBytes = apk.sizeBytes
        // Example: with no extra margin and a 400 MiB APK this is max(500 MiB, 600 MiB) = 600 MiB.
        // A size of zero or less leaves only the fixed floor.
        val minimo = maxOf(
            (if (masMargen) 800L else 500L) * 1_048_576L,
            if (sizeBytes > 0L) (sizeBytes * 1.5).toLong() else 0L,
        )
        return libre >= minimo &&
            cabeEnLoAsignable(sizeBytes, asignable?.let { it - sizeBytes.coerceAtLeast(0L) })
    }

    fun hayEspacioParaInstalar(apk: ApkInfo): Boolean {
        val libre = espacioLibre() ?: return true
        val asignable = espacioAsignable()
        val masMargen = necesitaMasMargen()
        val sizeBytes = apk.sizeBytes
        val minimo = maxOf(
            (if (masMargen) 800L else 500L) * 1_048_576L,
            if (sizeBytes > 0L) (sizeBytes * 1.5).toLong() else 0L,
        )
        // The APK's bytes count as free here and allocatable space is not reduced, unlike in
        // hasEnoughSpace.
        return libre + sizeBytes.coerceAtLeast(0L) >= minimo && cabeEnLoAsignable(sizeBytes, asignable)
    }

    fun medirEspacio() = cuenta.medir()

    fun purgeApksAtOrBelow(installedVersionCode: Long): Int {
        // A version code of zero or less deletes nothing.
        if (installedVersionCode <= 0L) return 0
        val files = apksDir.listFiles() ?: return 0
        var borrados = 0
        for (file in files) {
            val version = NombreDeLaApk.versionDe(file.name)
            if (version != null && version <= installedVersionCode) {
                // A failed or throwing delete is not counted.
                if (runCatching { file.delete() }.getOrDefault(false)) {
                    borrados++
                }
            }
        }
        return borrados
    }

    fun reservaDeAndroid(): Long? =
        runCatching { minOf(StatFs(context.cacheDir.path).totalBytes / 10, 524_288_000L) }.getOrNull()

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
            // Zeroing the count makes the check below fail, so a stale or finished session is
            // never offered for resuming.
            escritos = 0L
        }
        if (id > 0 && escritos > 0L && sigueLaSesion(id)) {
            return Pair(id, escritos)
        }
        return null
    }

    fun sesionAMediasGuardada(): Pair<Int, Long>? {
        val prefs = prefsDeLaSesion
        // Only unfinished sessions with at least one written byte qualify.
        if (prefs.getBoolean("completa", false) || prefs.getLong("escritos", 0L) <= 0L) return null
        val id = prefs.getInt("id", -1)
        if (id > 0 && sigueLaSesion(id)) {
            return Pair(id, prefs.getLong("vc", -1L))
        }
        return null
    }

    fun sesionGuardada(): Pair<Int, Long>? {
        val prefs = prefsDeLaSesion
        // Only sessions marked complete qualify.
        if (!prefs.getBoolean("completa", false)) return null
        val id = prefs.getInt("id", -1)
        if (id > 0 && sigueLaSesion(id)) {
            return Pair(id, prefs.getLong("vc", -1L))
        }
        return null
    }

    fun sesionPreparada(apk: ApkInfo): Int? {
        val prefs = prefsDeLaSesion
        if (prefs.getBoolean("completa", false) &&
            prefs.getLong("vc", -1L) == apk.versionCode &&
            prefs.getString("sha", "").equals(apk.sha256, ignoreCase = true)
        ) {
            val id = prefs.getInt("id", -1)
            if (id > 0 && sigueLaSesion(id)) {
                return id
            }
        }
        return null
    }

    fun sigueLaSesion(id: Int): Boolean =
        runCatching { context.packageManager.packageInstaller.getSessionInfo(id) != null }.getOrDefault(false)
}
