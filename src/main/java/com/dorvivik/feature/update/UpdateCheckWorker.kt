package com.dorvivik.feature.update

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState

import config.DefaultManifestUrl
import app.telemetry.ErrorReporter
import app.telemetry.Telemetry
import updatecheck.UpdateCheckHooks
import app.update.UpdateStateHolder2

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import java.io.IOException

/**
 * WorkManager CoroutineWorker body that performs the update check.
 *
 * Contract:
 *  - Reads `manifest_url`, `flavor`, `channel` and `test_override` from inputData.
 *  - Publishes UpdateState to UpdateStateHolder for any observing Activity.
 *  - Returns Success on UpToDate / Suggest / Force state.
 *  - Returns Retry without a public network, on IOException and when the manifest
 *    cannot be read.
 */
class UpdateCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /** Reason of the last failed attempt; sent once with the next check event. */
    var failureReason: String? = null

    /** Stores the check time and sends the `actualizacion:comprobada` event, at most once a day
     *  for the same outcome and version. Failures here are swallowed. */
    fun recordCheckEvent(outcome: String, version: Int?) {
        // Read and cleared in one step, so a failure reason goes out with only the next event and
        // never with a later one.
        val failure = failureReason.also { failureReason = null }
        val packageContext = applicationContext
        val now = System.currentTimeMillis()
        val key = runCatching {
            packageContext.getSharedPreferences("etv_comprobacion_actualizacion", Context.MODE_PRIVATE)
                .run {
                    // Dedup through SharedPreferences, which survives a process restart: the same key
                    // is sent again only after 24 h.
                    val clave = (if (version != null) "actualizacion:comprobada:$outcome:$version"
                        else "actualizacion:comprobada:$outcome").take(64)
                    val anterior = getString("ultimo_evento", null)
                    val marcaPrevia = getLong("ultimo_evento_ms", 0L)
                    // An event is due when the key changed, when 24 h have passed (86,400,000 ms),
                    // or when the clock is earlier than the stored time, so a clock set back does
                    // not block events.
                    val cambio = clave != anterior || now < marcaPrevia || now - marcaPrevia >= 24L * 60 * 60 * 1000
                    edit().apply {
                        // "sin_red"/"sin_manifiesto" never reached the manifest, so they keep the
                        // last check time.
                        if (outcome != "sin_red" && outcome != "sin_manifiesto") now.let { putLong("ultima_ms", it) }
                        // The event time moves only when an event is sent, so the 24 h window
                        // counts from the last sent event, not from the last check.
                        if (cambio) putString("ultimo_evento", clave).putLong("ultimo_evento_ms", now)
                        apply()
                    }
                    // A null key, from a repeat or from a prefs error, ends the call without
                    // sending anything.
                    if (cambio) clave else null
                }
        }.getOrNull() ?: return
        // "salida" is the repository's last egress, or "ninguna" when this attempt failed or it
        // cannot be read.
        runCatching {
            Telemetry.logActionChecked(
                key,
                "salida" to if (failure == null) {
                    runCatching {
                        val packageContext = applicationContext
                        EntryPointAccessors.fromApplication(
                            packageContext,
                            WorkerEntryPoint::class.java
                        ).updateRepository().ultimaSalida
                    }.getOrDefault("ninguna")
                } else "ninguna",
                "motivo" to failure
            )
        }
    }

    override suspend fun doWork(): Result {
        // Without a public network nothing is requested; WorkManager retries later.
        val outRed = EntryPointAccessors
                .fromApplication(applicationContext, WorkerEntryPoint::class.java)
                .salidaDeActualizaciones()
        // This runs before any inputData is read, so even a test override needs a public network.
        if (!outRed.hayRedPublica()) return Result.retry()

        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java
        )
        val repo = entryPoint.updateRepository()
        val stateHolder = entryPoint.updateStateHolder()

        // Debug builds may override manifest_url from input data (smoke tests),
        // but release builds use the compiled DefaultManifestUrl only.
        val debuggable = (applicationContext.applicationInfo.flags and
            ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val inputManifestUrl = inputData.getString(KEY_MANIFEST_URL).orEmpty()
        // In debug builds only the input URL counts; when it is absent, the blank check below ends
        // the run with success.
        val manifestUrl = if (debuggable) inputManifestUrl else DefaultManifestUrl.URL

        // Forces a state with a fake APK instead of checking the manifest.
        val testOverride = inputData.getString(KEY_TEST_OVERRIDE).orEmpty()
        // Handled before the blank-URL check, so an override works without any manifest URL.
        if (!testOverride.isBlank()) {
            val fakeApk = ApkInfo(
                versionCode = currentVersionCode() + 1L,
                versionName = "TEST DEBUG",
                url = "https://dummy.invalid/dummy.apk",
                sha256 = "0".repeat(64),
                sizeBytes = 0L
            )
            val reason = "Modo de prueba forzado ($testOverride)"
            val forcedState = when (UpdatePriority.fromRaw(testOverride)) {
                UpdatePriority.FORCE -> UpdateState.Force(fakeApk, reason)
                UpdatePriority.CRITICAL -> UpdateState.Suggest(fakeApk, UpdatePriority.CRITICAL, reason)
                UpdatePriority.RECOMMENDED -> UpdateState.Suggest(fakeApk, UpdatePriority.RECOMMENDED, reason)
                UpdatePriority.OPTIONAL -> UpdateState.Suggest(fakeApk, UpdatePriority.OPTIONAL, reason)
                UpdatePriority.SILENT -> UpdateState.Suggest(fakeApk, UpdatePriority.SILENT, reason)
            }
            // Rechecks return the same forced state instead of reaching the network.
            UpdateCheckHooks.recheck = { forcedState }
            stateHolder.setState(forcedState)
            return Result.success()
        }

        if (manifestUrl.isBlank()) {
            Log.w("ETV_UPDATE", "No manifest_url in inputData, skipping")
            return Result.success()
        }

        val appContext = applicationContext
        val currentVc = currentVersionCode()
        // Missing or blank channel and flavor fall back to the defaults below.
        val channel = inputData.getString(KEY_CHANNEL).orEmpty().ifBlank { DEFAULT_CHANNEL }
        val flavor = inputData.getString(KEY_FLAVOR).orEmpty().ifBlank { DEFAULT_FLAVOR }
        val fetch: suspend () -> UpdateState = {
            repo.checkForUpdate(appContext, manifestUrl, currentVc, channel, flavor)
        }
        val check: suspend () -> UpdateState = { fetch() }
        // Both hooks go through the same fetch, so a later check uses this run's URL, version,
        // channel and flavor.
        UpdateCheckHooks.check = check
        UpdateCheckHooks.recheck = { fetch() }

        // ManifiestoIlegible is caught before the general IOException handler and gets its own
        // outcome and reason.
        return try {
            val state = check()

            when (state) {
                is UpdateState.UpToDate -> {
                    stateHolder.setState(state)
                    recordCheckEvent("al_dia", null)
                    Result.success()
                }
                is UpdateState.Suggest -> {
                    val vc = state.apk.versionCode.toInt()
                    val last = repo.lastNotifiedVersionCode()
                    // The version is stored only when it changed, so repeated checks of the same
                    // version do not rewrite it.
                    if (vc != last) {
                        // New version since the last notification: remember it.
                        repo.markVersionNotified(vc)
                    }
                    stateHolder.setState(state)
                    recordCheckEvent("voluntaria", vc)
                    Result.success()
                }
                is UpdateState.Force -> {
                    val vc = state.apk.versionCode.toInt()
                    Log.w("ETV_UPDATE", "Force update vc=$vc")
                    // Force stores the version every time, without comparing it to the last one.
                    repo.markVersionNotified(vc)
                    stateHolder.setState(state)
                    recordCheckEvent("obligatoria", vc)
                    Result.success()
                }
            }
        } catch (ilegible: UpdateRepository.ManifiestoIlegible) {
            // The manifest could not be read: keep the previous state and retry.
            Log.w("ETV_UPDATE", "Manifiesto ilegible (" +
                "${if (ilegible.sinRed) "sin red" else "sin manifiesto"}): se deja lo que había y se " +
                "reintenta")
            // Reasons: the network error for "sin red", "firma" for a rejected manifest, "destino"
            // for a host outside the list, otherwise "servidor".
            failureReason = when {
                ilegible.sinRed -> ErrorReporter.reasonFor(ilegible.cause)
                ilegible.cause is UpdateRepository.ManifiestoRechazado -> "firma"
                ilegible.cause is SalidaDeActualizaciones.FueraDeLaLista -> "destino"
                else -> "servidor"
            }
            recordCheckEvent(if (ilegible.sinRed) "sin_red" else "sin_manifiesto", null)
            Result.retry()
        } catch (io: IOException) {
            Log.w("ETV_UPDATE", "Network IO failure, will retry: ${io.message}")
            failureReason = ErrorReporter.reasonFor(io)
            recordCheckEvent("sin_red", null)
            Result.retry()
        } catch (t: Throwable) {
            Log.e("ETV_UPDATE", "Worker failed: ${t.message}", t)
            // Hard failure: don't retry blindly.
            Result.success()
        }
    }

    /**
     * Read versionCode of the installed app; 0 when the package is not found.
     */
    private fun currentVersionCode(): Long {
        return try {
            val pm = applicationContext.packageManager
            val info = pm.getPackageInfo(applicationContext.packageName, 0)
            // longVersionCode exists from API 28; older releases only have the Int versionCode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // With 0, a test override builds a fake APK with versionCode 1.
            0L
        }
    }

    /**
     * Hilt entry point so the worker can pull its dependencies from the
     * application graph.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun updateRepository(): UpdateRepository
        fun updateStateHolder(): UpdateStateHolder2
        fun salidaDeActualizaciones(): SalidaDeActualizaciones
    }

    companion object {
        /** inputData keys we accept. */
        const val KEY_MANIFEST_URL = "manifest_url"

        private const val KEY_CHANNEL = "channel"
        private const val KEY_FLAVOR = "flavor"

        private const val KEY_TEST_OVERRIDE = "test_override"

        /** Used when the corresponding input is missing or blank. */
        private const val DEFAULT_CHANNEL = "stable"
        private const val DEFAULT_FLAVOR = "genericTv"
    }
}
