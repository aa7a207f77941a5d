package com.dorvivik.core.network.telemetry

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import app.devicekey.ClientIdLoader
import app.telemetry.InstallerSource
import app.telemetry.SuspendRunner
import app.telemetry.UpdateTracker
import com.google.gson.JsonParser
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Singleton

/**
 * Segunda vía de envío de logs: el "aviso de instalación".
 *
 * Solo actúa si el dispositivo no está activado. Lee la cola de avisos
 * (`etv_avisos_instalacion.ndjson`), deja pasar únicamente los `scope` de [InstallerSource]
 * y los manda con el id de cliente todo ceros ([SIN_CLIENTE]). Las líneas examinadas se quitan
 * de la cola si el envío fue 2xx o si el servidor respondió 422.
 */
@Singleton
class InstallReportUploader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: LogIngestApi,
    private val identidad: Lazy<ClientIdLoader>,
) {
    private val enVuelo = SuspendRunner()

    /** Resultado de un intento de envío de avisos. */
    sealed interface Resultado {
        data class Enviados(val cuantos: Int) : Resultado
        data class NoTocaba(val motivo: String) : Resultado
        data class Fallo(val motivo: String) : Resultado
    }

    /**
     * Envía los avisos de instalación pendientes si procede. Si ya hay un envío en curso,
     * no se lanza otro y se devuelve [Resultado.NoTocaba].
     */
    suspend fun enviarSiProcede(): Resultado = enVuelo.runExclusive { enviarConCerrojoTomado() } ?: Resultado.NoTocaba("ya hay un envio de avisos en vuelo")

    private suspend fun enviarConCerrojoTomado(): Resultado {
        // Clave de la API de logs; vacía = build sin clave.
        val claveLogs = "LOG_INGEST_KEY_PLACEHOLDER"
        if (claveLogs.isBlank()) return Resultado.NoTocaba("build sin clave de logs")
        // Si el dispositivo ya está activado, esta vía no envía nada.
        val activado = runCatching { identidad.get().loadClientId() }.getOrNull()
        // A failure to load the client id counts as not activated, so the queue is still sent.
        if (!activado.isNullOrBlank()) return Resultado.NoTocaba("dispositivo ya activado: esta vía se cierra")

        // An unreadable file counts as an empty queue, and blank lines are skipped.
        val lineas = runCatching {
            // The path is resolved once and cached in UpdateTracker.noticeFile. Both delete
            // branches rebuild the same name and must stay in step with it.
            val f = UpdateTracker.noticeFile
                ?: File(context.filesDir, "etv_avisos_instalacion.ndjson")
                    .also { UpdateTracker.noticeFile = it }
            if (!f.exists()) emptyList() else f.readLines().filter { it.isNotBlank() }
        }.getOrDefault(emptyList())
        if (lineas.isEmpty()) return Resultado.NoTocaba("no hay avisos de instalación")

        // Allowlist de scope: solo salen los scopes de [InstallerSource]; lo demás se cuenta y se descarta.
        val permitidos = InstallerSource.entries.map { it.scope }.toSet()
        val avisos = ArrayList<Map<String, Any?>>()
        var descartadosScope = 0
        // Only the first MAX_AVISOS lines are examined. With 25 lines queued, 20 are checked.
        lineas.take(MAX_AVISOS).forEach { l ->
            val m = comoMapa(l)
            val scope = m?.get("scope") as? String
            // Lines that fail to parse, or lack "at" or "kind", are counted here too.
            if (m != null && scope != null && scope in permitidos) avisos.add(m) else descartadosScope++
        }
        if (descartadosScope > 0) Log.e(TAG, "🔴 $descartadosScope avisos con scope no permitido: NO salen")
        if (avisos.isEmpty()) return Resultado.NoTocaba("nada válido que enviar")

        val lote = LogBatch(
            device = LogDevice(
                publicId = SIN_CLIENTE,
                installId = InstallId.de(context),
                appVersion = versionNombre(),
                versionCode = versionCodigo(),
                model = Build.MODEL.orEmpty().take(64),
                androidVersion = Build.VERSION.RELEASE.orEmpty().take(32),
                null,
                freeDiskMb = discoLibreMb(),
            ),
            events = avisos,
        )
        // Any throwable from the call, except cancellation, becomes Fallo and leaves the queue untouched.
        return try {
            val r = api.enviarLote(claveLogs, lote)
            if (r.isSuccessful) {
                // 2xx: los avisos ya están en el servidor, se quitan de la cola.
                runCatching {
                    val f = UpdateTracker.noticeFile
                        ?: File(context.filesDir, "etv_avisos_instalacion.ndjson")
                            .also { UpdateTracker.noticeFile = it }
                    // The delete result is ignored. If the file survives, its avisos go out again
                    // on the next call.
                    quitarEnviados(f, minOf(lineas.size, MAX_AVISOS))
                }
                Log.w(TAG, "avisos de instalación enviados: ${avisos.size}")
                Resultado.Enviados(avisos.size)
            } else {
                // Otro código: la cola se conserva, salvo con 422 (lote rechazado), que quita lo examinado.
                if (r.code() == 422) runCatching {
                    val f = UpdateTracker.noticeFile
                        ?: File(context.filesDir, "etv_avisos_instalacion.ndjson")
                            .also { UpdateTracker.noticeFile = it }
                    quitarEnviados(f, minOf(lineas.size, MAX_AVISOS))
                }
                Resultado.Fallo("HTTP ${r.code()}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Resultado.Fallo("no se pudo enviar: ${t.javaClass.simpleName}")
        }
    }

    /** Quita de la cola las primeras [cuantos] líneas no vacías; conserva las añadidas después. */
    private fun quitarEnviados(f: File, cuantos: Int) {
        val resto = f.readLines().filter { it.isNotBlank() }.drop(cuantos)
        if (resto.isEmpty()) f.delete() else f.writeText(resto.joinToString("\n", postfix = "\n"))
    }

    /** Parsea una línea NDJSON de la cola a un evento del lote; null si falta "at" o "kind" o no es JSON válido. */
    private fun comoMapa(linea: String): Map<String, Any?>? = try {
        val o = JsonParser.parseString(linea).asJsonObject
        LinkedHashMap<String, Any?>(4).apply {
            // This `return null` exits comoMapa, dropping the whole line. A non-primitive value
            // makes asString throw, which also yields null.
            put("at", o.get("at")?.asString ?: return null)
            put("kind", o.get("kind")?.asString ?: return null)
            o.get("scope")?.let { put("scope", it.asString) }
            o.get("message")?.let { put("message", it.asString) }
            // A non-numeric "count" throws and discards the entire line.
            o.get("count")?.let { put("count", it.asInt) }
        }
    } catch (e: Throwable) { null }

    /**
     * Integer MB, rounded down: 5,368,709,120 bytes gives 5120. Null if StatFs fails.
     */
    private fun discoLibreMb(): Int? = runCatching {
        (StatFs(Environment.getDataDirectory().path).getAvailableBytes() / (1024L * 1024L)).toInt()
    }.getOrNull()

    /**
     * Falls back to 0 when the package lookup fails.
     */
    private fun versionCodigo(): Int =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionCode }
            .getOrDefault(0)

    /**
     * Capped at 32 chars, and empty if the lookup fails.
     */
    private fun versionNombre(): String =
        runCatching {
            (context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
                .take(32)
        }.getOrDefault("")

    companion object {
        private const val TAG: String = "ETV_INSTALL"
        private const val MAX_AVISOS: Int = 20
        /** UUID todo ceros: aviso sin cliente. */
        const val SIN_CLIENTE: String = "00000000-0000-0000-0000-000000000000"
    }
}
