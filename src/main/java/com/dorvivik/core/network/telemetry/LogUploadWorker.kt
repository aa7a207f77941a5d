package com.dorvivik.core.network.telemetry

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import tunnel.TunnelMonitor

/**
 * Tarea de WorkManager que envía primero los avisos de instalación y después
 * los logs pendientes de [LogUploader].
 */
class LogUploadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Si la comprobación falla no se envía nada; se reintenta más tarde.
        if (!TunnelMonitor.checkTunnelNow()) return Result.retry()
        return try {
            val point = EntryPointAccessors.fromApplication(
                applicationContext, WorkerEntryPoint::class.java,
            )
            // Avisos de instalación primero; un fallo aquí no impide enviar los logs.
            runCatching {
                when (val r = point.installReportUploader().enviarSiProcede()) {
                    is InstallReportUploader.Resultado.Enviados ->
                        Log.w(TAG, "avisos de instalacion enviados: " + r.cuantos)
                    is InstallReportUploader.Resultado.Fallo ->
                        Log.w(TAG, "avisos de instalacion: " + r.motivo)
                    is InstallReportUploader.Resultado.NoTocaba -> Unit
                }
            }
            val uploader = point.logUploader()
            when (val r = uploader.enviarSiProcede()) {
                is LogUploader.Resultado.Enviados -> {
                    Log.w(TAG, "logs enviados: guardados=${r.guardados} descartados=${r.descartados}")
                    Result.success()
                }
                is LogUploader.Resultado.NoTocaba -> {
                    Log.w(TAG, "no se envía: ${r.motivo}")
                    Result.success()
                }
                is LogUploader.Resultado.Fallo -> {
                    Log.w(TAG, "envío fallido: ${r.motivo}")
                    if (r.reintentar) Result.retry() else Result.success()
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "worker de logs falló: ${t.message}")
            Result.success()
        }
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun logUploader(): LogUploader
        fun installReportUploader(): InstallReportUploader
    }

    companion object {
        private const val TAG = ""

        const val NOMBRE_UNICO = "etv_log_upload"
        /** Nombre único del trabajo al salir. */
        const val NOMBRE_AL_SALIR = "etv_log_upload_al_salir"
        /** Nombre único del trabajo de arranque. */
        const val NOMBRE_ARRANQUE = "etv_log_upload_arranque"
    }
}
