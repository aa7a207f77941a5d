/*
 * Sends an installer notice to Telemetry when a client id is available, and otherwise builds a
 * sanitized event and appends it to the local notice queue. The single method picks the path from
 * the identity lookup, and its return value reports which path was taken.
 */
package com.dorvivik.core.network.telemetry

import android.content.Context
import android.util.Log
import com.dorvivik.core.common.telemetry.EtvLogEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.ClientIdLoader
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.EventSanitizer
import app.telemetry.InstallStatus
import app.telemetry.InstallerSource
import app.telemetry.Telemetry
import app.telemetry.UpdateTracker

/**
 * Avisos del instalador.
 *
 * Con identidad el aviso viaja por Telemetry; sin identidad todavía
 * se guarda en la cola local.
 */
@Singleton
class EtvReporteDeInstalacion @Inject constructor(
    @ApplicationContext private val context: Context,
    private val identidad: dagger.Lazy<ClientIdLoader>,
) {

    /** false si el aviso salió por Telemetry; true si se intentó guardar en la cola local. */
    suspend fun avisar(aviso: InstallerSource, motivo: InstallStatus, porcentaje: Int? = null): Boolean {
        // Any failure while loading the id counts as having no identity, so the notice goes to the
        // local queue.
        val clientId = runCatching { identidad.get().loadClientId() }.getOrNull()
        if (!clientId.isNullOrBlank()) {
            // Every occurrence is replaced, so "instalacion.descarga" becomes
            // "actualizacion.descarga".
            val canal = aviso.scope.replace("instalacion.", "actualizacion.")
            // With porcentaje 40 the text is the message followed by " al 40%".
            val texto = if (porcentaje != null) "${motivo.mensaje} al $porcentaje%"
                        else motivo.mensaje
            Telemetry.logError(canal, texto)
            return false
        }
        runCatching {
            // If sanitize returns null, nothing is queued or logged, but the method still returns
            // true.
            val evento = EventSanitizer.sanitize(
                EtvLogEvent(
                    Instant.now().toString(),
                    "error",
                    buildMap {
                        put("scope", aviso.scope)
                        put("message", motivo.mensaje)
                        // Values are clamped, so 150 is stored as 100 and -5 as 0.
                        porcentaje?.let { put("count", it.coerceIn(0, 100)) }
                    },
                ),
            ) ?: return@runCatching
            UpdateTracker.primary.appendNotice(context, evento)
            Log.w("ETV_INSTALL", "aviso de instalación: ${aviso.scope} / ${motivo.mensaje}")
        }
        // This is returned even when queuing failed, because runCatching swallows the error.
        return true
    }
}
