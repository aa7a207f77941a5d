package com.dorvivik.core.network.update

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import telemetria.Telemetria

@Singleton
class UpdateDownloader(
    private val context: Context,
    private val salida: SalidaDeActualizaciones,
) {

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
        onProgress: (Long, Long, Int) -> Unit,
        alLlegarEntera: (Long) -> Unit,
    ): DownloadResult? {
        // A null hint means there is no half-finished session for this APK, and the caller starts
        // from scratch.
        val pista = sesionAMedias(apk) ?: return null
        val sessionId = pista.first
        val bytesYaEnSesion = pista.second
        // Basta con una sesión: las demás se abandonan.
        abandonarSesiones(sessionId)
        // The check on sizeBytes avoids dividing by zero when the size is unknown. For example, 30
        // MB already in a 120 MB APK gives 25.
        val porcentajeEntrada = if (apk.sizeBytes > 0L) {
            (bytesYaEnSesion * 100 / apk.sizeBytes).toInt()
        } else 0
        Log.w(
            TAG,
            "sesión $sessionId: se sigue la descarga de la vc=${apk.versionCode} " +
                "desde ${bytesYaEnSesion / (1024 * 1024)} MB ($porcentajeEntrada %)",
        )
        runCatching {
            // The percentage can pass 100 if the session holds more than sizeBytes, so it is
            // clamped. The tag is capped at 64 characters, and runCatching keeps a telemetry
            // failure from stopping the resume.
            Telemetria.telemetria(
                "actualizacion:reanuda:${porcentajeEntrada.coerceIn(0, 100)}".take(64),
            )
        }
        return try {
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
                    abandonarSesion(sessionId)
                    null
                }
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
            // The out-of-space check runs first, so a failed write caused by a full disk reports
            // InsufficientStorage rather than DiskError.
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
            // The session is abandoned before cancellation is rethrown, so even a cancelled resume
            // releases it. Coroutine cancellation arrives as this same CancellationException type.
            abandonarSesion(sessionId)
            // La cancelación se relanza.
            if (t is CancellationException) throw t
            DownloadResult.NetworkError(t)
        }
    }

    /** Se suelta la sesión (y su APK a medias), y se olvida si era la guardada. */
    fun abandonarSesion(id: Int) {
        runCatching {
            // Any failure here is ignored, so the saved record is still cleared below.
            context.packageManager.packageInstaller.abandonSession(id)
        }
        // The saved record is cleared only when it points to this id, so a record for another
        // session survives.
        if (getPrefsDeLaSesion().getInt("id", -1) == id) {
            getPrefsDeLaSesion().edit().clear().commit()
        }
    }

    /**
     * Abandona las sesiones del instalador que son nuestras, salvo `salvo`; olvida la sesión
     * guardada si no es esa, y con `ficherosTambien` borra también los APK de la carpeta.
     * @return cuántas sesiones y ficheros se quitaron.
     */
    fun abandonarSesiones(salvo: Int?, ficherosTambien: Boolean = false): Int {
        var borradas = 0
        runCatching {
            // mySessions lists only this app's sessions. The inner runCatching lets one failed
            // abandon skip just that session, and it is counted only after abandonSession returns.
            context.packageManager.packageInstaller.mySessions.forEach { s ->
                if (salvo == null || s.sessionId != salvo) {
                    runCatching {
                        context.packageManager.packageInstaller.abandonSession(s.sessionId)
                        borradas++
                    }
                }
            }
        }
        // With salvo null the saved record is always cleared. Otherwise it is kept only when it
        // points to salvo.
        if (salvo == null || getPrefsDeLaSesion().getInt("id", -1) != salvo) {
            getPrefsDeLaSesion().edit().clear().commit()
        }
        if (ficherosTambien) {
            getApksDir().listFiles()?.forEach { f ->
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
        File(getApksDir(), NombreDeLaApk.de(apk.versionCode, apk.tipo))

    /** Los APK de esa versión que ya están en la carpeta. */
    fun apksDe(versionCode: Long): List<File> =
        getApksDir().listFiles()
            ?.filter { NombreDeLaApk.versionDe(it.name) == versionCode }
            ?: emptyList()

    /**
     * Borra los APK de la carpeta que NO son de `apk` (o todos, si es null).
     * @return cuántos se quitaron.
     */
    fun borrarApksSalvo(apk: ApkInfo?): Int {
        var borrados = 0
            getApksDir().listFiles()?.forEach { f ->
                if (apk == null || f.name != apkFileFor(apk).name) {
                    // Si delete falla se sigue con el resto; no se cuenta.
                    if (runCatching { f.delete() }.getOrDefault(false)) {
                        borrados++
                    }
                }
            }
        if (borrados > 0) {
            val vtag = apk?.versionCode ?: "ninguna"
            val tipo = apk?.tipo ?: "completa"
            Log.w(TAG, "limpieza: $borrados APK que no son de la oferta (vc=$vtag $tipo), fuera")
        }
        return borrados
    }

    /** Borra la carpeta de las APK en la caché. @return cuántos ficheros tenía. */
    fun borrarLaCarpetaDeAntes(): Int {
        val dir = File(context.cacheDir, "apks")
        // Only top-level entries are counted, and they are counted before deleting. The count is
        // returned even if the deletion fails.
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
        val file = apkFileFor(apk)
        if (!file.exists()) return@withContext null
        // Si no se puede leer, no vale.
        try {
            val sha = computeSha256(file)
            // The hex comparison ignores case, so an upper-case and a lower-case digest match.
            if (sha.equals(apk.sha256, ignoreCase = true)) file else null
        } catch (t: Throwable) {
            null
        }
    }
}
