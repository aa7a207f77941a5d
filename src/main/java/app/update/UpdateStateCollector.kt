/*
 * Handles values from a flow. With kind 0, each emission only calls guardarTiempoEnCurso(false) on
 * the owner and ignores the value. Otherwise each value is read as an InstallResult from Android.
 * EXITO goes straight to onInstalled. CANCELADA, FALLIDA and SIN_ESPACIO first resolve which
 * version code the answer belongs to, using lanzada_sesion and lanzada_vc from the owner's prefs
 * and the last status on InstallStatusBus. A FALLIDA is classified into an AvisoEstado and then
 * sent to one of four paths: the no-space handler, a switch to the full APK, a single legacy
 * retry, or a reported failure that puts the download state into an error. A cancellation discards
 * whatever was prepared for that version.
 */
package app.update

import android.util.Log
import app.device.DeviceInfo
import app.update.model.AvisoEstado
import app.installer.InstallFailures
import app.telemetry.Telemetry
import com.dorvivik.core.network.update.EleccionDeLaApk
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.NombreDeLaApk
import com.dorvivik.core.network.update.TipoDeEsteAparato
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.ErrorReason
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Colector de los avisos de la actualización: con [kind] 0 cierra el tiempo en curso; si no, trata la respuesta de Android. */
internal class UpdateStateCollector(
    private val owner: ApkUpdateManager,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> owner.guardarTiempoEnCurso(false)

            else -> {
                // A null value matches none of the named results and falls through to the final
                // no-op branch.
                val result = value as InstallResult?
                when (result) {
                    InstallResult.CANCELADA, InstallResult.FALLIDA, InstallResult.SIN_ESPACIO -> {
                        val status = InstallStatusBus.last.value
                        // Stored values of zero or below, including the -1 defaults used when
                        // nothing was saved, become null, so a missing launch record counts as
                        // unknown.
                        val launched = owner.prefs().getInt("lanzada_sesion", -1).takeIf { it > 0 }
                        var versionCode: Long? = owner.prefs().getLong("lanzada_vc", -1L).takeIf { it > 0 }
                        // Una respuesta de una sesión que no es la lanzada solo va a la telemetría.
                        if (status?.session != null && launched != null && status?.session != launched) {
                            Log.w(
                                "ETV_UPDATE",
                                "respuesta de Android de la sesión ${status?.session}, que no es la lanzada ($launched): solo a la telemetría"
                            )
                            runCatching {
                                Telemetry.event("actualizacion:respuesta_vieja:${status?.code ?: -1}".take(64))
                            }
                            // Clearing the version code skips all handling below, so a stale
                            // answer changes no state and leaves the launched markers in place.
                            versionCode = null
                        } else {
                            // This branch covers the launched session and the case where either
                            // session is unknown. The stored launched version wins here. Only when
                            // none was stored does the version of the APK in the current update
                            // state fill in. If both are missing, the answer is dropped.
                            val current = ModoDeActualizacion.apk(owner.updateState.value)?.versionCode
                            if (versionCode == null) {
                                versionCode = current
                            }
                        }
                        if (versionCode != null) {
                            // A val copy of the var, so the lambdas and calls below see one fixed
                            // Long.
                            val vc: Long = versionCode
                            when (result) {
                                InstallResult.FALLIDA -> {
                                    // info is kept only when the current update state's APK has
                                    // exactly this version code. It later decides between
                                    // fallbackInstall and fallbackInstallVersion.
                                    val info = ModoDeActualizacion.apk(owner.updateState.value)
                                        ?.takeIf { it.versionCode == vc }
                                    // With no status, the code defaults to 1, which matches none
                                    // of the numeric checks below. Classification then rests on
                                    // the failure code and the message.
                                    val code = status?.code ?: 1
                                    val message = status?.message
                                    val failure = InstallFailures.code(message)
                                    val lower = message?.lowercase(Locale.ROOT) ?: ""
                                    // Motivo del fallo a partir del estado del instalador y de su mensaje.
                                    val reason = when {
                                        // Checks run top to bottom and the first match wins. Text
                                        // naming a downgrade or a signature mismatch beats the
                                        // bare codes 5 and 3. For example, code 5 with a message
                                        // containing "Downgrade" yields VERSION_MENOR, not FIRMA,
                                        // because the text is lowercased with Locale.ROOT before
                                        // matching.
                                        code == 6 ||
                                            failure == "INSTALL_FAILED_INSUFFICIENT_STORAGE" ||
                                            lower.contains("not enough space") ||
                                            lower.contains("insufficient storage") ||
                                            lower.contains("no space left") -> AvisoEstado.ESPACIO
                                        failure == "INSTALL_FAILED_VERSION_DOWNGRADE" ||
                                            lower.contains("downgrade") -> AvisoEstado.VERSION_MENOR
                                        failure == "INSTALL_FAILED_UPDATE_INCOMPATIBLE" ||
                                            failure == "INSTALL_FAILED_SHARED_USER_INCOMPATIBLE" ||
                                            lower.contains("signatures do not match") ||
                                            lower.contains("signatures don't match") -> AvisoEstado.FIRMA
                                        code == 5 -> AvisoEstado.FIRMA
                                        failure == "INSTALL_FAILED_NO_MATCHING_ABIS" ||
                                            failure == "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE" -> AvisoEstado.TIPO
                                        code == 3 -> AvisoEstado.CANCELADA
                                        else -> AvisoEstado.OTRO
                                    }
                                    // Space failures go to onNoSpace tagged "sesion" and skip the
                                    // recording, telemetry and negativa record done for other
                                    // reasons.
                                    if (reason == AvisoEstado.ESPACIO) {
                                        owner.onNoSpace("sesion", vc)
                                    } else {
                                        val failureCode = InstallFailures.code(status?.message)
                                        var toFull = false
                                        // Only a TIPO reason can take the switch to the full APK.
                                        // For any other reason, toFull stays false and the
                                        // reporting block below handles it.
                                        if (reason == AvisoEstado.TIPO) {
                                            val fullInfo = ModoDeActualizacion.apk(owner.updateState.value)
                                                ?.takeIf { it.versionCode == vc }
                                            // The stored launch type counts only if it is
                                            // non-blank and was saved for this same vc. Otherwise
                                            // the type of the current APK for vc is used, and tipo
                                            // stays null if neither exists.
                                            val tipo = owner.prefs().getString("lanzada_tipo", null)
                                                ?.takeIf {
                                                    !it.isBlank() && owner.prefs().getLong("lanzada_vc", -1L) == vc
                                                }
                                                ?: fullInfo?.tipo
                                            val rejected = TipoDeEsteAparato.rechazada(owner.context)
                                            val alreadyRejected = rejected != null && rejected.versionCode == vc
                                            // Android rechaza la APK de su tipo: se apunta y se pasa a la completa.
                                            if (tipo != null && !alreadyRejected && fullInfo?.tipo != null) {
                                                toFull = true
                                                // The rejection is recorded first. A later TIPO
                                                // failure for the same vc then finds alreadyRejected
                                                // true and is not switched a second time.
                                                TipoDeEsteAparato.apuntarRechazada(
                                                    owner.context,
                                                    EleccionDeLaApk.Rechazada(vc, tipo)
                                                )
                                                Log.w(
                                                    "ETV_UPDATE",
                                                    "instalar: Android rechaza la de su tipo ($tipo, ${failureCode ?: "sin código"}) de la vc=$vc → la completa, sola"
                                                )
                                                // The failure is recorded as TIPO, with null passed
                                                // for the status code and message.
                                                ApkUpdateManager.recordFailure(
                                                    AvisoEstado.TIPO, failureCode, vc, owner.installChannel(), null, null
                                                )
                                                runCatching {
                                                    Telemetry.event(
                                                        InstallFailures.telemetry(
                                                            AvisoEstado.TIPO,
                                                            failureCode,
                                                            owner.downloader.espacioLibre(),
                                                            DeviceInfo.summary()
                                                        )
                                                    )
                                                }
                                                runCatching {
                                                    Telemetry.event("actualizacion:a_la_completa:$tipo:$vc".take(64))
                                                }
                                                // The in-progress marker and the launch record are
                                                // cleared, and the prepared download is dropped. Its
                                                // session is abandoned, or, when it has no session,
                                                // its APK file is deleted and any error from the
                                                // delete is swallowed.
                                                owner.installInProgress.value = null
                                                owner.clearLaunched()
                                                val ready = owner.downloads.state.value as? DownloadState.ReadyToInstall
                                                if (ready != null) {
                                                    val sesion = ready.sesion
                                                    if (sesion != null) {
                                                        owner.downloader.abandonarSesion(sesion.toInt())
                                                    } else {
                                                        runCatching { ready.apkFile.delete() }
                                                    }
                                                }
                                                if (fullInfo?.tipo != null) {
                                                    // Panel state, step, mandatory mode and any
                                                    // still-active install job are captured before the
                                                    // download state is reset and the update state is
                                                    // replaced. They are then handed on to
                                                    // installFullApk.
                                                    val panelOpen = owner.panelOpen.value
                                                    val step = owner.panelStep.value
                                                    val mandatory =
                                                        owner.mode.value == ModoDeActualizacion.Modo.OBLIGATORIA
                                                    val running = owner.installJob?.takeIf { it.isActive }
                                                    owner.downloads.reset()
                                                    // conLaCompleta derives the new update state from
                                                    // the current one. The APK read back from that new
                                                    // state is the one that gets installed.
                                                    val state = EleccionDeLaApk.conLaCompleta(owner.updateState.value)
                                                    owner.updateStateHolder.setState(state)
                                                    val full = ModoDeActualizacion.apk(state)
                                                    // The full APK is launched automatically only in
                                                    // mandatory mode or when the panel is open.
                                                    // Otherwise the state is switched and nothing is
                                                    // launched.
                                                    if (full != null && (mandatory || panelOpen)) {
                                                        owner.scope.launch {
                                                            owner.installFullApk(full, running, mandatory, step)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // This path is also reached by a TIPO failure with no
                                        // known type, with no typed current APK for this vc, or
                                        // with an earlier rejection for this vc.
                                        if (!toFull) {
                                            // Free space is read once and reused in both the
                                            // telemetry event and the negativa record.
                                            val free = owner.downloader.espacioLibre()
                                            ApkUpdateManager.recordFailure(
                                                reason, failureCode, vc, owner.installChannel(),
                                                status?.code, status?.message
                                            )
                                            runCatching {
                                                Telemetry.event(
                                                    InstallFailures.telemetry(reason, failureCode, free, DeviceInfo.summary())
                                                )
                                            }
                                            // Only an OTRO reason gets the legacy retry, and only
                                            // when canRetryLegacy returns true. Every other case
                                            // is reported and not relaunched.
                                            if (owner.canRetryLegacy() && reason == AvisoEstado.OTRO) {
                                                Log.w(
                                                    "ETV_UPDATE",
                                                    "instalar: la sesión dijo que no sin motivo conocido (${status?.message}) → el camino de siempre, una vez"
                                                )
                                                val error = IllegalStateException(
                                                    "la sesión dijo que no (${failureCode ?: status?.code})"
                                                )
                                                // When the matching APK info is known, it goes to
                                                // fallbackInstall. Otherwise only the version code
                                                // reaches fallbackInstallVersion.
                                                if (info != null) {
                                                    owner.fallbackInstall(info, error)
                                                } else {
                                                    owner.fallbackInstallVersion(error, vc)
                                                }
                                            } else {
                                                Log.w(
                                                    "ETV_UPDATE",
                                                    "instalar: Android no la ha instalado ($reason, ${status?.message}) → se dice y no se relanza sola"
                                                )
                                                val allocatable = owner.downloader.espacioAsignable()
                                                // negativa holds version, reason, free space,
                                                // allocatable space and failure code joined by "|",
                                                // with empty text for unknown values. For example,
                                                // vc 42 failing with FIRMA, 1048576 free, and
                                                // nothing else known gives "42|FIRMA|1048576||".
                                                owner.prefs().edit().putString(
                                                    "negativa",
                                                    listOf(
                                                        vc, reason.name, free ?: "", allocatable ?: "", failureCode ?: ""
                                                    ).joinToString("|")
                                                ).apply()
                                                // announceFailure is launched in the owner's scope,
                                                // so the steps below run without waiting for it.
                                                owner.scope.launch { owner.announceFailure() }
                                                owner.installInProgress.value = null
                                                // Only a ready session is abandoned here. A ready
                                                // APK without a session keeps its file.
                                                val ready = owner.downloads.state.value as? DownloadState.ReadyToInstall
                                                if (ready != null) {
                                                    val sesion = ready.sesion
                                                    if (sesion != null) {
                                                        owner.downloader.abandonarSesion(sesion.toInt())
                                                    }
                                                }
                                                // The download state becomes an UNKNOWN error
                                                // carrying the failure code. A non-mandatory update
                                                // whose panel is open is sent back to the DESCARGA
                                                // step.
                                                owner.downloads.setState(
                                                    DownloadState.Error(ErrorReason.UNKNOWN, code = failureCode)
                                                )
                                                if (owner.mode.value != ModoDeActualizacion.Modo.OBLIGATORIA &&
                                                    owner.panelOpen.value
                                                ) {
                                                    owner.panelStep.value = UpdateStep.DESCARGA
                                                }
                                            }
                                        }
                                    }
                                }

                                // A direct SIN_ESPACIO answer goes to onNoSpace tagged with the
                                // install channel instead of "sesion".
                                InstallResult.SIN_ESPACIO -> owner.onNoSpace(owner.installChannel(), vc)

                                else -> {
                                    // Only CANCELADA reaches this branch, since FALLIDA and
                                    // SIN_ESPACIO are matched above. It is recorded with no
                                    // failure code and an empty last field in negativa.
                                    val reason = AvisoEstado.CANCELADA
                                    val downloader = owner.downloader
                                    val free = downloader.espacioLibre()
                                    val allocatable = downloader.espacioAsignable()
                                    owner.prefs().edit().putString(
                                        "negativa",
                                        listOf(vc, reason.name, free ?: "", allocatable ?: "", "").joinToString("|")
                                    ).apply()
                                    ApkUpdateManager.recordFailure(reason, null, vc, owner.installChannel(), null, null)
                                    runCatching {
                                        Telemetry.event(
                                            InstallFailures.telemetry(
                                                reason, null, downloader.espacioLibre(), DeviceInfo.summary()
                                            )
                                        )
                                    }
                                    owner.installInProgress.value = null
                                    // Se descarta lo ya preparado de esta versión: la APK lista, sus ficheros y su sesión.
                                    val ready = (owner.downloads.state.value as? DownloadState.ReadyToInstall)
                                        ?.takeIf { NombreDeLaApk.versionDe(it.apkFile.name) == vc }
                                    // The ready download is touched only when its file name parses
                                    // to this vc, so a ready APK of another version survives the
                                    // cancellation.
                                    if (ready != null) {
                                        val sesion = ready.sesion
                                        if (sesion != null) {
                                            downloader.abandonarSesion(sesion.toInt())
                                        } else {
                                            runCatching { ready.apkFile.delete() }
                                        }
                                    }
                                    // Every APK file the downloader lists for vc is then deleted,
                                    // and errors from individual deletes are ignored.
                                    for (file in downloader.apksDe(vc)) {
                                        runCatching { file.delete() }
                                    }
                                    // A saved session is abandoned only when its second component,
                                    // as a Long, equals vc. Its first component is the session
                                    // passed to abandonarSesion.
                                    val saved = downloader.sesionGuardada()
                                    if (saved != null) {
                                        val sameVersion = saved.takeIf { it.second.toLong() == vc }
                                        if (sameVersion != null) {
                                            downloader.abandonarSesion(sameVersion.first.toInt())
                                        }
                                    }
                                }
                            }
                            // Runs for every resolved FALLIDA, SIN_ESPACIO or cancellation,
                            // including after the TIPO switch, which has already called it once.
                            owner.clearLaunched()
                        }
                    }

                    // Success needs no version lookup and never reaches clearLaunched.
                    InstallResult.EXITO -> owner.onInstalled()

                    else -> Unit
                }
            }
        }
    }
}
