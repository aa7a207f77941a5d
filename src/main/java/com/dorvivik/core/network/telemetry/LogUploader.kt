/*
 * Sends stored telemetry events to the log ingest API in one batch, together with a snapshot of
 * the device. enviarSiProcede wraps enviar in a SuspendRunner and turns a null from runExclusive
 * into NoTocaba. enviar checks the key, then playback, then the client id, reads stored events up
 * to MAX_EVENTOS and keeps only those after the watermark saved in SharedPreferences. A success or
 * a 422 moves the watermark to the last event's at. Other failures leave it in place, and
 * Fallo.reintentar says whether a retry is worthwhile.
 */
package com.dorvivik.core.network.telemetry

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import app.devicekey.ClientIdLoader
import app.devicekey.SignatureReader
import app.telemetry.EventQueue
import app.telemetry.SuspendRunner
import app.vpn.BooleanControl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Primera vía de envío de logs: los eventos guardados por [EventQueue] de un aparato activado,
 * en un lote con los datos del aparato. Lo ya enviado se recuerda por su instante (`at`), así
 * que cada envío lleva solo lo posterior. No se envía mientras se reproduce.
 */
@Singleton
class LogUploader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: LogIngestApi,
    private val eventos: EventQueue,
    private val identidad: ClientIdLoader,
    private val reproduccion: BooleanControl,
    private val firma: SignatureReader,
) {
    /**
     * When runExclusive yields null, enviarSiProcede answers NoTocaba instead of starting another
     * send.
     */
    private val enVuelo = SuspendRunner()
    /**
     * Opened lazily on first use, it holds the at of the last event counted as sent.
     */
    private val prefs by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    /** Resultado de un intento de envío de logs. */
    sealed interface Resultado {
        /**
         * The counts come from the reply body. Without a body, every pending event counts as kept
         * and none as dropped.
         */
        data class Enviados(val guardados: Int, val descartados: Int) : Resultado
        data class NoTocaba(val motivo: String) : Resultado
        /**
         * reintentar is true for an IOException, HTTP 429 and any 5xx. It is false for 422 and for
         * other statuses.
         */
        data class Fallo(val motivo: String, val reintentar: Boolean) : Resultado
    }

    /** Envía los eventos pendientes si procede; con otro envío en curso no lanza otro. */
    suspend fun enviarSiProcede(): Resultado =
        enVuelo.runExclusive { enviar() } ?: Resultado.NoTocaba("ya hay un envio de logs en vuelo")

    private suspend fun enviar(): Resultado {
        val claveLogs = "LOG_INGEST_KEY_PLACEHOLDER"
        if (claveLogs.isBlank()) return Resultado.NoTocaba("build sin clave de logs")
        // Checked before the client id and the queue are read, so nothing is read during playback.
        if (reproduccion.publicFlow.value) return Resultado.NoTocaba("reproduciendo: se envía después")
        val cliente = identidad.loadClientId()
            ?: return Resultado.NoTocaba("sin activar: van los avisos de instalación")
        // A missing or unparseable watermark gives null, which lets every event with a parseable
        // at through.
        val enviadoHasta = prefs.getString(ENVIADO_HASTA, null)?.let { runCatching { Instant.parse(it) }.getOrNull() }
        // Events whose at won't parse are always skipped. isAfter is strict, so with a watermark
        // of 10:00:00Z an event at 10:00:00Z is dropped and one at 10:00:01Z is kept.
        val pendientes = eventos.readStored(MAX_EVENTOS).filter { e ->
            val at = runCatching { Instant.parse(e.at) }.getOrNull() ?: return@filter false
            enviadoHasta == null || at.isAfter(enviadoHasta)
        }
        if (pendientes.isEmpty()) return Resultado.NoTocaba("no hay logs pendientes")

        val lote = LogBatch(
            device = LogDevice(
                publicId = cliente,
                installId = InstallId.de(context),
                appVersion = paquete()?.versionName.orEmpty().take(32),
                versionCode = paquete()?.versionCode ?: 0,
                model = Build.MODEL.orEmpty().take(64),
                androidVersion = Build.VERSION.RELEASE.orEmpty().take(32),
                freeMemMb = memoriaLibreMb(),
                freeDiskMb = discoLibreMb(),
                paquete = context.packageName,
                firmaSha256 = runCatching { firma.getAppIdentity().signatureHash }.getOrNull(),
            ),
            events = pendientes.map { e -> LinkedHashMap<String, Any?>(e.fields).apply { put("at", e.at); put("kind", e.kind) } },
        )
        return try {
            val r = api.enviarLote(claveLogs, lote)
            when {
                r.isSuccessful -> {
                    // The watermark becomes the at of the last event in readStored's order, so the
                    // next send skips everything at or before it.
                    marcarEnviado(pendientes.last().at)
                    val cuerpo = r.body()
                    Resultado.Enviados(cuerpo?.guardados ?: pendientes.size, cuerpo?.descartados ?: 0)
                }
                // The whole batch was rejected: it would be rejected again, so it counts as sent.
                r.code() == 422 -> {
                    // Moving the watermark here means the rejected events are not offered again.
                    marcarEnviado(pendientes.last().at)
                    Resultado.Fallo("HTTP 422: lote rechazado", reintentar = false)
                }
                else -> Resultado.Fallo("HTTP ${r.code()}", reintentar = r.code() == 429 || r.code() >= 500)
            }
        } catch (e: java.io.IOException) {
            // Only IOException is caught here, so other exceptions propagate out of enviar.
            Resultado.Fallo("no se pudo enviar: ${e.javaClass.simpleName}", reintentar = true)
        }
    }

    private fun marcarEnviado(at: String) = prefs.edit().putString(ENVIADO_HASTA, at).apply()

    @Suppress("DEPRECATION")
    private fun paquete() = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()

    /**
     * Divides by 1,048,576 with integer division, so 1,610,612,736 available bytes give 1536. Any
     * failure gives null.
     */
    private fun memoriaLibreMb(): Int? = runCatching {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        (info.availMem / (1024L * 1024L)).toInt()
    }.getOrNull()

    private fun discoLibreMb(): Int? = runCatching {
        (StatFs(Environment.getDataDirectory().path).availableBytes / (1024L * 1024L)).toInt()
    }.getOrNull()

    private companion object {
        const val PREFS = "etv_logs_enviados"
        const val ENVIADO_HASTA = "enviado_hasta"
        const val MAX_EVENTOS = 500
    }
}
