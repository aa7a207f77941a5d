package com.dorvivik.core.network.update

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.os.storage.StorageManager
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import espacio.sinEspacio
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import telemetry.DeviceTelemetry
import app.telemetry.Telemetry

@Singleton
class UpdateDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val salida: SalidaDeActualizaciones,
) {

    /**
     * The getter runs mkdirs on every access, so the folder is recreated if it was deleted between
     * uses.
     */
    private val apksDir: File
        get() = File(context.filesDir, "actualizacion").apply { mkdirs() }

    @Volatile
    private var desdeElByte: Long = 0L

    @Volatile
    private var inicioDelIntentoMs: Long = 0L

    @Volatile
    private var porElTunel: Boolean = false

    @Volatile
    private var salidaDelIntento: String? = null

    private fun abrir(apk: ApkInfo, llamadas: SalidaDeActualizaciones.Llamadas): Response =
        salida.porLosDosCaminos(
            salida.clienteDeDescarga,
            salida.clienteDeDescargaTunel,
            { c ->
                porElTunel = c == SalidaDeActualizaciones.Camino.TUNEL
                salidaDelIntento = if (c == SalidaDeActualizaciones.Camino.TUNEL) "tunel" else "publica"
                // A size of zero or less gives 0, avoiding a division by zero. For example, 50000
                // of 200000 bytes gives 25.
                val porciento = if (apk.sizeBytes > 0L) {
                    (desdeElByte * 100 / apk.sizeBytes).toInt().coerceIn(0, 100)
                } else 0
                Log.w(
                    "ETV_UPDATE",
                    "descarga: empieza por la salida $salidaDelIntento (vc=${apk.versionCode}, desde el $porciento %)"
                )
                // Telemetry failures are swallowed so they never stop the download.
                runCatching {
                    Telemetry.record(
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
                llamadas.ejecutar(cliente.newCall(peticion.build()))
            },
        )

    private suspend fun bajarEnLaSesion(
        id: Int,
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult = salida.cortable { llamadas ->
        bajarEnLaSesion(id, apk, onProgress, alLlegarEntera, llamadas)
    }

    private suspend fun downloadOnce(
        apk: ApkInfo,
        onProgress: suspend (Long, Long) -> Unit,
        alLlegarEntera: suspend () -> Unit,
    ): DownloadResult = salida.cortable { llamadas ->
        downloadOnce(apk, onProgress, alLlegarEntera, llamadas)
    }

    /**
     * SupervisorJob keeps one failed task from cancelling the others in this scope.
     */
    private val ambitoDeLaFoto: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A failed check becomes false or null instead of throwing.
     */
    private val cuenta = CuentaDelEspacio(
        { runCatching { Looper.getMainLooper()?.equals(Looper.myLooper()) ?: false }.getOrDefault(false) },
        { runCatching { StatFs(context.cacheDir.path).availableBytes }.getOrNull() },
        {
            // getAllocatableBytes exists only from API 26, so older devices report null.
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

    private fun parametrosDeLaSesion(apk: ApkInfo): PackageInstaller.SessionParams {
        val parametros = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        parametros.setAppPackageName(context.packageName)
        // The size is declared only when it is known.
        if (apk.sizeBytes > 0L) parametros.setSize(apk.sizeBytes)
        // setRequireUserAction exists only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            parametros.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        return parametros
    }

    private val prefsDeLaSesion: SharedPreferences by lazy {
        context.getSharedPreferences("etv_sesion_de_actualizacion", Context.MODE_PRIVATE)
    }

    /**
     * The sha is lowercased to match the output of computeSha256. commit writes synchronously.
     * Bytes written reset to 0 only for an incomplete session.
     */
    private fun apuntarSesion(id: Int, apk: ApkInfo, completa: Boolean) {
        prefsDeLaSesion.edit()
            .putInt("id", id).putLong("vc", apk.versionCode)
            .putString("sha", apk.sha256.lowercase()).putBoolean("completa", completa)
            .apply { if (!completa) putLong("escritos", 0L) }
            .commit()
    }

    private fun apuntarEscritos(id: Int, escritos: Long) {
        // Progress for a session id other than the stored one is dropped.
        if (prefsDeLaSesion.getInt("id", -1) != id) return
        prefsDeLaSesion.edit().putLong("escritos", escritos).apply()
    }

    /**
     * An unknown session id yields 0, so the download starts from the first byte.
     */
    private fun escritosDe(id: Int): Long =
        if (prefsDeLaSesion.getInt("id", -1) == id) prefsDeLaSesion.getLong("escritos", 0L) else 0L

    /**
     * Cancellation is rethrown untouched so a cancelled coroutine is not reported as a disk
     * failure. An existing FalloAlEscribir is not wrapped twice, and any other error becomes one.
     */
    private fun <T> escribiendo(bloque: () -> T): T = try {
        bloque()
    } catch (cancelado: CancellationException) {
        throw cancelado
    } catch (falloAlEscribir: FalloAlEscribir) {
        throw falloAlEscribir
    } catch (falloDelDisco: Throwable) {
        throw FalloAlEscribir(falloDelDisco)
    }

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
        // %02x on a negative byte gives its unsigned value, so every byte is two lowercase
        // characters: 0x0F gives "0f", -1 gives "ff". The result is 64 characters.
        return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    // Mira los mensajes de hasta seis causas encadenadas y los números de error.
    private fun esFaltaDeEspacio(error: Throwable): Boolean =
        sinEspacio(
            generateSequence(error) { it.cause }.take(6).map { it.message }.toList(),
            numerosDeError(error),
        )

    private fun fueraDeLaLista(apk: ApkInfo): DownloadResult? {
        // An allowed address returns null and the download continues. Any other address fails
        // without making a request.
        if (ListaDeActualizaciones.permitida(apk.url)) return null
        Log.w("ETV_UPDATE", "APK rechazada: su direcci\u00f3n no est\u00e1 en la lista del actualizador (no se baja)")
        runCatching {
            Telemetry.record("actualizacion:apk_rechazada:destino", "vcA" to apk.versionCode)
        }
        return DownloadResult.NetworkError(SalidaDeActualizaciones.FueraDeLaLista("APK"))
    }

}
