package com.dorvivik.feature.update

import app.coroutines.d2_2
import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.a_2
import android.util.Log
import catalog.StartupCatalogGate
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.DownloadResult
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateRepository
import d9.f1_2
import d9.o0_2
import diagnostics.Breadcrumbs
import diagnostics.UpdateAttemptLog
import diagnostics.UpdateFailure
import downloadpolicy.DownloadQuota
import downloadpolicy.RetrySchedule
import f9.c_2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.retry.RetryBackoff
import retry.RetryGate
import status.StatusBoard
import updateflow.ErrorDetail
import updateflow.UpdateScope
import android.os.Build
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.core.network.update.numerosDeError
import diagnostico.FaltaDeEspacio
import instalacion.AvisoDeInstalacion
import instalacion.CopiaCanceladaException
import instalacion.EspacioAlLanzar
import instalacion.EstadoDeReapertura
import instalacion.LineaDeInstalador
import instalacion.OrigenDeApk
import instalacion.TurnoDeLinea
import instalacion.ViaDeInstalacion
import rechazo.MotivoDeRechazo
import seguimiento.SeguimientoDeInstalacion
import telemetria.DatosDelDispositivo
import telemetria.Telemetria
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/*
 * The part of ApkUpdateManager (built, in ApkUpdateManager.kt) not joined into it yet: its launch of the
 * installer with the refusal memory, the boot-time deferral, the installer line and the watch of the
 * install (instalar). ApkUpdateManager holds a plain instalar meanwhile; this piece replaces it once its
 * names (instalacion.*, seguimiento.*, rechazo.*, telemetria.*) are joined.
 */
class ApkUpdateManagerInstalar {
    // From ApkUpdateManager.2.kt, whose constructor was:
    // class ApkUpdateManager(
    //     val context: Context,
    //     val descargas: DownloadStateStore,
    //     val downloader: UpdateDownloader,
    //     val installer: UpdateInstaller,
    //     val instalador: InstaladorDeApk,
    //     val scope: CoroutineScope,
    //     val estado: StateFlow<UpdateState>,
    //     val modo: StateFlow<ModoDeActualizacion.Modo>,
    // )
    val aviso = MutableStateFlow(AvisoDeInstalacion.NINGUNA)
    val apkLanzada = MutableStateFlow<String?>(null)
    val instalando = MutableStateFlow(false)

    @Volatile
    var vigilancia: Job? = null

    @Volatile
    var ultimaSesion: Int? = null

    @Volatile
    var lanzadaEnMs: Long = 0L

    @Volatile
    var intentosMismaSesion: Int = 0

    @Volatile
    var generacion: Int = 0

    @Volatile
    var vcPedidaAMano: Long? = null

    var lanzamientoDiferido: Job? = null

    @Volatile
    var espacioAlLanzar: EspacioAlLanzar? = null

    @Volatile
    var redescarga: Job? = null

    @Volatile
    var vcRedescarga: Long? = null

    /**
     * Returns true only when an installer was launched or queued and the caller is still active.
     * Manual calls drop an earlier refusal and a pending notice for the same version.
     */
    suspend fun instalar(listo: DownloadState.ReadyToInstall, manual: Boolean): Boolean {
        val apk: ApkInfo? = ModoDeActualizacion.apk(estado.value)
        if (apk == null) {
            Log.w("ETV_UPDATE", "instalar: no se ofrece ninguna versión → no se instala nada")
            return false
        }
        if (manual) {
            vcPedidaAMano = apk.versionCode
        }
        if (manual) {
            val rechazo = ultimoRechazo()
            if (rechazo != null && rechazo.versionCode == apk.versionCode) {
                olvidarRechazo()
            }
        }
        if (manual && avisoPendientePara(apk.versionCode)) {
            quitarAviso()
        }
        // The ready file belongs to another version than the one now offered, so it is discarded.
        // It is fetched again at once only when the update is mandatory.
        if (listo.apkFile.name != downloader.apkFileFor(apk).name) {
            Log.w(
                "ETV_UPDATE",
                "instalar: la APK lista (${listo.apkFile.name}) ya no es la ofrecida (vc=${apk.versionCode})"
            )
            descargas.reiniciar()
            if (modo.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
                descargarObligatoria(apk)
            }
            return false
        }
        // A download that no longer exists is fetched again unless `motivoParaNoRebajar` gives a
        // reason not to. Outside mandatory mode only one re-download job runs at a time.
        if (!sigueLista(listo)) {
            val motivo = motivoParaNoRebajar(listo, apk, manual)
            if (motivo != null) {
                Log.w("ETV_UPDATE", "instalar: la APK lista ya no está, y no se vuelve a bajar sola ($motivo)")
                return false
            }
            Log.w(
                "ETV_UPDATE",
                "instalar: la APK lista ya no está (${if (listo.sesion != null) "la sesión" else "en disco"}) → se vuelve a bajar"
            )
            runCatching { Telemetria.marca("recuperacion:actualizacion.instalar:1:vuelve_a_bajar") }
            scope.launch { limpiarDescarga() }
            descargas.reiniciar()
            scope.launch { refrescarEstado() }
            if (modo.value == ModoDeActualizacion.Modo.OBLIGATORIA) {
                descargarObligatoria(apk)
            } else {
                val job = redescarga
                if (job == null || !job.isActive) {
                    vcRedescarga = apk.versionCode
                    redescarga = scope.launch { descargarDeNuevo(apk) }
                }
            }
            return false
        }
        if (!installer.canRequestPackageInstalls()) {
            Log.w("ETV_UPDATE", "instalar: falta el permiso de instalar → su pantalla")
            scope.launch { abrirPermisoDeInstalar() }
            return false
        }
        // Automatic launches honour an earlier refusal of the same version by the system. Manual
        // ones cleared it above.
        if (!manual) {
            val rechazo = ultimoRechazo()
            val versionCode = apk.versionCode
            val libre = downloader.espacioLibre()
            val asignable = downloader.espacioAsignable()
            if (rechazo != null && rechazo.versionCode == versionCode) {
                val libreAlRechazar = rechazo.libre
                val asignableAlRechazar = rechazo.asignable
                val tamano = apk.sizeBytes.coerceAtLeast(0L)
                // Tras una negativa por espacio solo se relanza si desde entonces se ha liberado lo que ocupa la APK
                val yaCabe = rechazo.motivo == MotivoDeRechazo.ESPACIO && (
                    if (asignableAlRechazar != null && asignable != null) {
                        // Example: refused with 500 MB assignable and a 200 MB APK, it relaunches
                        // only once 700 MB are assignable. If either assignable value is missing
                        // it compares free space, and if that is missing too it stays blocked.
                        asignable >= asignableAlRechazar + tamano
                    } else {
                        libreAlRechazar != null && libre != null && libre >= libreAlRechazar + tamano
                    })
                if (!yaCabe) {
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: Android ya dijo que no a la vc=${apk.versionCode} (${rechazo.motivo}) → no se relanza solo"
                    )
                    if (rechazo.motivo == MotivoDeRechazo.ESPACIO) {
                        avisarSinEspacio("negativa", null)
                    }
                    return false
                }
            }
        }
        if (listo.sesion == null && !manual) {
            // Durante los primeros 3 minutos tras el arranque el instalador del sistema se aplaza
            val espera = (180000L - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            // Only automatic launches without a session are deferred. Example: at 45 s of uptime
            // the wait is 135 s.
            if (espera > 0L) {
                Log.w(
                    "ETV_UPDATE",
                    "instalar: recién encendido → el instalador del sistema se lanza dentro de ${espera / 1000} s"
                )
                // Only one deferred launch is kept; a new one replaces the pending one.
                lanzamientoDiferido?.cancel()
                lanzamientoDiferido = scope.launch {
                    delay(espera)
                    relanzarInstalador()
                }
                return false
            }
        }
        if (!cabeEnDisco(apk)) {
            avisarSinEspacio("instalar", null)
            return false
        }
        if (!antesDeLanzar(apk, listo)) {
            return false
        }

        aviso.value = AvisoDeInstalacion.NINGUNA
        apkLanzada.value = listo.apkFile.absolutePath
        val versionCode = apk.versionCode
        // Space snapshot taken at launch; unknown free space is stored as 0.
        espacioAlLanzar = EspacioAlLanzar(
            apk.versionCode,
            downloader.espacioLibre() ?: 0L,
            downloader.espacioAsignable()
        )
        Telemetria.evento(
            "actualizacion:al_lanzar:",
            "vcA" to versionCode.takeIf { it > 0L },
            "via" to if (listo.sesion != null) "sesion" else "sistema",
            *DatosDelDispositivo.pares(context, false)
        )
        runCatching {
            val via = if (listo.sesion != null) "sesion" else "sistema"
            val asignable = downloader.espacioAsignable()
            val ahora = SystemClock.elapsedRealtime()
            val asignableMb = asignable?.let { (it / 1048576L).coerceAtLeast(0L).toString() } ?: "-"
            val segundos = (ahora / 1000).coerceAtLeast(0L)
            // The mark is cut to 64 characters.
            Telemetria.marca("actualizacion:al_lanzar:$via:$asignableMb:$segundos".take(64))
        }
        SeguimientoDeInstalacion.marcar("lanzada", null)
        val sesionLista = listo.sesion
        // If the offered size is not positive, the file length is used.
        val tamano = apk.sizeBytes.takeIf { it > 0L } ?: listo.apkFile.length()
        // commit() writes synchronously, so the launch record is on disk before the installer
        // runs, even if installing the update ends this process.
        preferencias().edit()
            .putInt("lanzada_sesion", sesionLista ?: -1)
            .putLong("lanzada_vc", versionCode)
            .putLong("lanzada_tamano", tamano)
            .putString("lanzada_tipo", apk.tipo ?: "")
            .commit()
        preferencias().edit().remove("entregada_vc").commit()
        // Launch window of 3 minutes on the wall clock.
        SeguimientoDeInstalacion.lanzadaHastaMs = System.currentTimeMillis() + 180000L
        runCatching { SeguimientoDeInstalacion.alLanzar?.invoke() }

        // If `generacion` changes while the installer is launched, `instalando` is not set for
        // this stale attempt.
        val generacionAlLanzar = generacion
        // Captured so that the non-suspending `sigue` lambda and the check after the launch can
        // see cancellation.
        val contexto = coroutineContext
        val sesion = listo.sesion
        val lanzada: Boolean = if (sesion != null) {
            val ctx = instalador.context
            ctx.getSharedPreferences("etv_reapertura", 0).edit()
                .putLong("version_objetivo", versionCode)
                .putLong("apuntada_ms", System.currentTimeMillis())
                .commit()
            // Outcome and notice from an earlier attempt are cleared so they are not read as this
            // launch's result.
            EstadoDeReapertura.resultado.value = null
            EstadoDeReapertura.aviso.value = null
            instalador.sinEspacio = false
            instalador.fallo = null
            try {
                ctx.packageManager.packageInstaller.openSession(sesion).use { session ->
                    instalador.confirmarSesion(session, sesion)
                }
                instalador.via = ViaDeInstalacion.SESION
                Log.w(
                    "ETV_UPDATE",
                    "instalar: sesión $sesion confirmada (Android ${Build.VERSION.SDK_INT}), vc=$versionCode"
                )
                true
            } catch (e: Throwable) {
                // Only the first six messages of the cause chain are checked for a lack of space.
                if (FaltaDeEspacio.detectada(
                        generateSequence(e) { it.cause }.take(6).mapNotNull { it.message }.toSet(),
                        numerosDeError(e)
                    )
                ) {
                    instalador.sinEspacio = true
                }
                Log.w(
                    "ETV_UPDATE",
                    "instalar: la sesión $sesion no se pudo confirmar (${e.javaClass.simpleName} ${e.message})"
                )
                false
            }
        } else run sistema@{
            val apkFile = listo.apkFile
            val sello = listo.sello
            val sigue: () -> Boolean = { contexto.isActive }
            // When the seal taken at download still matches the file, the origin check is skipped.
            val origen = if (sello != null && apkFile.exists() && sello == DownloadState.Sello.de(apkFile)) {
                instalador.fallo = null
                OrigenDeApk.DE_ESTA_APP
            } else {
                instalador.verificarOrigen(apkFile)
            }
            if (origen != OrigenDeApk.DE_ESTA_APP) {
                return@sistema false
            }
            instalador.context.getSharedPreferences("etv_reapertura", 0).edit()
                .putLong("version_objetivo", versionCode)
                .putLong("apuntada_ms", System.currentTimeMillis())
                .commit()
            EstadoDeReapertura.resultado.value = null
            EstadoDeReapertura.aviso.value = null
            instalador.sinEspacio = false
            // From API 31 the session installer is tried first. Cancellation or lack of space
            // stops here, and any other error falls through to the system installer.
            if (Build.VERSION.SDK_INT >= 31) {
                val error = runCatching { instalador.instalarPorSesion(apkFile, sigue, ::progresoDeCopia) }
                    .exceptionOrNull()
                if (error is CopiaCanceladaException) {
                    Log.w("ETV_UPDATE", "instalar: la copia a la sesión se ha cortado (cancelada): no se lanza nada")
                    return@sistema false
                }
                if (error != null && FaltaDeEspacio.detectada(
                        generateSequence(error) { it.cause }.take(6).mapNotNull { it.message }.toSet(),
                        numerosDeError(error)
                    )
                ) {
                    Log.w(
                        "ETV_UPDATE",
                        "sesión de instalación: sin espacio (${error.message}) → no se lanza el instalador del sistema"
                    )
                    instalador.sinEspacio = true
                    return@sistema false
                }
                if (error != null) {
                    Log.w(
                        "ETV_UPDATE",
                        "sesión de instalación: ${error.javaClass.simpleName} ${error.message} → instalador del sistema"
                    )
                }
                if (error == null) {
                    instalador.via = ViaDeInstalacion.SESION
                    Log.w("ETV_UPDATE", "instalar: por sesión (Android ${Build.VERSION.SDK_INT}), vc=$versionCode")
                    return@sistema true
                }
            }
            LineaDeInstalador.pedirTurno("sistema")
            // 4,000,000,000 ns is 4 s.
            val limite = System.nanoTime() + 4000000000L

            // Espera hasta 4 s a que la línea del instalador quede libre, mientras la corrutina siga activa
            fun esperarTurno(): TurnoDeLinea {
                while (true) {
                    if (System.nanoTime() >= limite) {
                        if (!sigue()) {
                            LineaDeInstalador.ocupada.value = false
                            return TurnoDeLinea.CORTADA
                        }
                        if (!LineaDeInstalador.puedeSeguir) {
                            LineaDeInstalador.ocupada.value = false
                            return TurnoDeLinea.APLAZADA
                        }
                        return TurnoDeLinea.SEGUIR
                    }
                    if (sigue()) {
                        // At least 1 ms, so the sleep is never zero or negative.
                        val restante = ((limite - System.nanoTime()) / 1000000L).coerceAtLeast(1L)
                        Thread.sleep(minOf(100L, restante))
                        continue
                    }
                    LineaDeInstalador.ocupada.value = false
                    return TurnoDeLinea.CORTADA
                }
            }

            when (esperarTurno()) {
                TurnoDeLinea.SEGUIR -> {
                    val ok = instalador.lanzarInstaladorDelSistema(apkFile, versionCode)
                    if (ok) {
                        // The 15 s timer frees the line only if no later launch has overwritten
                        // this marker, so an older timer cannot free a newer launch's line.
                        val marca = System.nanoTime()
                        LineaDeInstalador.ultimoLanzamientoNs = marca
                        LineaDeInstalador.programar(15000L) {
                            if (LineaDeInstalador.ultimoLanzamientoNs == marca) {
                                LineaDeInstalador.ocupada.value = false
                            }
                        }
                    } else {
                        LineaDeInstalador.ocupada.value = false
                    }
                    ok
                }
                TurnoDeLinea.CORTADA -> {
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: cortado con la línea delante: no se lanza el instalador del sistema"
                    )
                    false
                }
                TurnoDeLinea.APLAZADA -> {
                    // When postponed, the launch is queued and reported as launched.
                    LineaDeInstalador.encolar { instalador.lanzarInstaladorDelSistema(apkFile, versionCode) }
                    instalador.via = ViaDeInstalacion.SISTEMA
                    true
                }
            }
        }

        // A state still showing SHA-256 verification is replaced by the ready state.
        if (descargas.estado.value == DownloadState.VerifyingSha256) {
            descargas.publicar(listo)
        }
        // A cancelled caller gets false even if an installer was already launched, and no watch is
        // started.
        if (!contexto.isActive) {
            return false
        }
        if (lanzada) {
            val sesionLanzada = listo.sesion
            // The counter is kept only while the same session is launched again, which is what
            // `puedeReintentarSesion` counts.
            if (sesionLanzada == null || sesionLanzada != ultimaSesion) {
                intentosMismaSesion = 0
            }
            ultimaSesion = sesionLanzada
            lanzadaEnMs = SystemClock.elapsedRealtime()
            if (generacion == generacionAlLanzar) {
                instalando.value = true
            }
            val via = if (sesionLanzada != null) "sesion" else "sistema"
            vigilancia?.cancel()
            vigilancia = scope.launch { vigilarInstalacion(versionCode, sesionLanzada, via) }
        }
        // A session that could not be confirmed for a reason other than space is either retried or
        // abandoned and recorded as an OTRO refusal.
        if (!lanzada && listo.sesion != null && !instalador.sinEspacio) {
            runCatching { Telemetria.marca("recuperacion:actualizacion.sesion:1:vuelve_a_bajar") }
            if (puedeReintentarSesion()) {
                reintentarTrasFallo(apk, IllegalStateException("la sesión no se pudo confirmar"))
            } else {
                downloader.abandonarSesion(listo.sesion)
                val vcRechazada = apk.versionCode
                val motivo = MotivoDeRechazo.OTRO
                val libre = downloader.espacioLibre()
                val asignable = downloader.espacioAsignable()
                preferencias().edit()
                    .putString(
                        "negativa",
                        listOf(vcRechazada, motivo.name, libre ?: "", asignable ?: "", "").joinToString("|")
                    )
                    .apply()
                apkLanzada.value = null
                descargas.publicar(DownloadState.Error(ErrorReason.UNKNOWN))
            }
            return false
        }
        // Lack of space is reported before the installer's own failure and before the generic
        // no-launch path.
        if (!lanzada && instalador.sinEspacio) {
            avisarSinEspacio("sesion", null)
            return false
        }
        runCatching {
            val via = instalador.via?.name?.lowercase() ?: "nada"
            Telemetria.marca("actualizacion:instalar:$via:${if (lanzada) "ok" else "no"}")
        }
        if (lanzada) {
            runCatching { Telemetria.registrarExito() }
        }
        if (!lanzada && instalador.fallo != null) {
            mostrarFalloDelInstalador()
            return false
        }
        if (!lanzada) {
            scope.launch { alNoLanzarse(listo) }
        }
        return lanzada
    }
}
