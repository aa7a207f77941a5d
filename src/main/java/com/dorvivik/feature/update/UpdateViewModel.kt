package com.dorvivik.feature.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Intent
import android.util.Log
import com.dorvivik.app.ExitCoordinator
import com.dorvivik.core.network.update.ApkInfo
import instalacion.LineaDeInstalador
import app.telemetry.Telemetry
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import updatecheck.UpdateCheckHooks
import app.update.FaseDescarga
import app.update.StatusPill
import app.update.UpdateStateHolder2
import app.update.UpdateStateMapper
import app.vpn.BooleanControl
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdateState
import descargas.FaseDeDescarga
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Lo que las pantallas de actualización leen y piden del motor ([manager]): la oferta, la
 * descarga, la tarjeta que se enseña (diálogo de la voluntaria o de la descarga), la píldora y la
 * fase de la obligatoria; y lo que el usuario pulsa en ellas.
 */
class UpdateViewModel(
    val manager: ApkUpdateManager,
    val descargas: DownloadStateHolder,
    val estado: UpdateStateHolder2,
    val reproduccion: BooleanControl,
    val installer: UpdateInstaller,
) : ViewModel() {
    /** La píldora de la voluntaria: nueva, descargando con su porcentaje, o lista para instalar. */
    val pastilla: StateFlow<StatusPill?> = combine(estado.updateState, descargas.state, ::combineUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, combineUiState(estado.updateState.value, descargas.state.value))

    /** La fase de la descarga como la ve la pantalla de la obligatoria. */
    val faseObligatoria: StateFlow<FaseDeDescarga> = combine(estado.updateState, descargas.state, ::faseDeLaObligatoria)
        .stateIn(viewModelScope, SharingStarted.Eagerly, faseDeLaObligatoria(estado.updateState.value, descargas.state.value))

    private val _pedida = MutableStateFlow(false)

    /** Si el usuario pidió la descarga: su fallo se le enseña aunque haya cerrado la tarjeta. */
    val pedida: StateFlow<Boolean> = _pedida.asStateFlow()

    /** La app pasó a segundo plano (a los ajustes del permiso o al instalador) y aún no ha vuelto. */
    private var enPausa = false

    /** "Actualizar ahora": se descarga la versión ofrecida y se enseña su descarga. */
    fun actualizarAhora() {
        _pedida.value = true
        manager.faseDescarga.value = FaseDescarga.DESCARGA
        manager.processApk()
    }

    /** "Más tarde": la tarjeta se cierra; la oferta sigue en la píldora. */
    fun masTarde() {
        manager.faseDescarga.value = FaseDescarga.NINGUNA
    }

    /** "Seguir usando la app": la descarga sigue por detrás, sin su tarjeta. */
    fun seguirUsando() {
        manager.faseDescarga.value = FaseDescarga.NINGUNA
    }

    /** "Cancelar": se corta la descarga y se cierra su tarjeta. */
    fun cancelarDescarga() {
        _pedida.value = false
        manager.clear()
        manager.faseDescarga.value = FaseDescarga.NINGUNA
    }

    /** Cierra el fallo (o la petición del permiso): la descarga vuelve a reposo. */
    fun cerrarError() {
        _pedida.value = false
        descargas.reset()
        manager.faseDescarga.value = FaseDescarga.NINGUNA
    }

    /**
     * "Reintentar" tras un fallo: se relee el manifiesto (5 s como mucho); si el servidor ofrece otra,
     * se reintenta con esa. La descarga vuelve a empezar.
     */
    fun reintentar() {
        viewModelScope.launch {
            val nuevo = UpdateCheckHooks.recheck?.let { withTimeoutOrNull(5_000L) { rereadManifest(it) } }
            val actual = estado.updateState.value
            if (nuevo != null && (ModoDeActualizacion.de(nuevo) != ModoDeActualizacion.de(actual) ||
                    ModoDeActualizacion.apk(nuevo) != ModoDeActualizacion.apk(actual))
            ) {
                Log.w("ETV_UPDATE", "«Reintentar»: el servidor ofrece otra (vc=${ModoDeActualizacion.apk(nuevo)?.versionCode}): se reintenta con esa")
                ModoDeActualizacion.apk(nuevo)?.let { manager.pendingVersionCode = it.versionCode }
                estado.setState(nuevo)
                manager.checking = true
            }
            // Al pulsar se dice si el servidor ofrecía otra; checking se lee antes de borrarlo.
            val otraVersion = manager.checking
            manager.checking = false
            runCatching {
                Telemetry.logActionWithFields(
                    "actualizacion:pulsado:reintentar",
                    "vcA" to ModoDeActualizacion.apk(estado.updateState.value)?.versionCode,
                    "estado" to if (otraVersion) "otra_version" else descargas.state.value.javaClass.simpleName.lowercase(),
                )
            }
            actualizarAhora()
        }
    }

    /** Abre los ajustes del permiso de instalar; al volver con él concedido, la descarga sigue. */
    fun abrirAjustesDelPermiso() {
        installer.launchUnknownSourcesSettings()
    }

    /** La píldora o "Actualizar a la X": la tarjeta de la descarga si hay una, si no la de la oferta. */
    fun abrirTarjeta() {
        manager.faseDescarga.value =
            if (descargas.state.value is DownloadState.Idle) FaseDescarga.VOLUNTARIA else FaseDescarga.DESCARGA
    }

    /**
     * Instala la descarga lista ([manual]: pedido por el usuario); false si no hay ninguna lista o
     * el instalador no se pudo lanzar.
     */
    fun instalar(manual: Boolean = false): Boolean =
        descargas.state.value is DownloadState.ReadyToInstall && manager.launchInstall(manual)

    /** Instalar, como lo pulsa la pantalla de la obligatoria. */
    fun install() {
        instalar(true)
    }

    fun onActivityPaused() {
        enPausa = true
    }

    /**
     * Al volver a la app: se olvida lo que la versión instalada ya alcanza; la APK lista que ya no está; de
     * vuelta de los ajustes con el permiso concedido, la descarga pedida sigue; sin descarga, la sesión ya
     * preparada o la APK guardada de la oferta valen como lista; y la obligatoria arranca.
     */
    fun onActivityResumed() {
        val volvio = enPausa
        enPausa = false
        viewModelScope.launch {
            manager.downloader.medirEspacio()
            val instalada = manager.repository.installedVersionCode()
            if (manager.repository.discardPendingApkIfAlreadyInstalled(instalada) && descargas.state.value is DownloadState.ReadyToInstall) descargas.reset()
            manager.downloader.purgeApksAtOrBelow(instalada)
            val lista = descargas.state.value as? DownloadState.ReadyToInstall
            val apk = ModoDeActualizacion.apk(estado.updateState.value)
            if (lista != null && apk != null && !manager.isInstallSessionActive(lista)) {
                // Al volver, la APK lista ya no está: se olvida, y solo la obligatoria se vuelve a bajar, salvo motivo.
                val motivo = manager.motivoParaNoRebajar(lista, apk, false)
                if (motivo != null) {
                    Log.w("ETV_UPDATE", "al volver: la APK lista ya no está, y no se vuelve a bajar sola ($motivo)")
                    return@launch
                }
                Log.w("ETV_UPDATE", "al volver: la APK lista ya no está → se vuelve a bajar")
                runCatching { Telemetry.logAction("recuperacion:actualizacion.instalar:1:vuelve_a_bajar") }
                descargas.reset()
                manager.repository.clearPendingApk()
                if (manager.modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA) manager.onUpdateAvailable(apk)
                return@launch
            }
            // El aviso de Android que quedó por abrir con la app fuera se abre ahora o se olvida; la línea del instalador se suelta a los 4 s.
            if (ApkUpdateManager.pendingPrompt != null) {
                ReopenInstallPrompt(this@UpdateViewModel) { LineaDeInstalador.ocupada.value = false }()
                ApkUpdateManager.pendingPrompt = null
            }
            if (volvio && descargas.state.value == DownloadState.RequestingPermissions && installer.canRequestPackageInstalls()) {
                return@launch reintentar()
            }
            if (descargas.state.value is DownloadState.Idle && apk != null) {
                if (manager.usaSesiones()) {
                    // Una sesión ya preparada para esta versión vale como descarga lista.
                    manager.downloader.sesionPreparada(apk)?.let { descargas.publish(DownloadState.ReadyToInstall(manager.downloader.apkFileFor(apk), it)) }
                } else manager.repository.loadPendingApk()?.let { guardada ->
                    // La APK guardada solo sirve si existe y coincide con la que se ofrece.
                    if (guardada.apkFile.exists() && guardada.versionCode.toLong() == apk.versionCode && guardada.sha256.equals(apk.sha256, ignoreCase = true)) {
                        descargas.publish(DownloadState.ReadyToInstall(guardada.apkFile))
                    } else manager.repository.clearPendingApk()
                }
            }
            if (manager.modeFlow.value == ModoDeActualizacion.Modo.OBLIGATORIA && apk != null && manager.downloadJob?.isActive != true) manager.onUpdateAvailable(apk)
        }
    }

    /**
     * Abre el aviso de Android que quedó por abrir si es de la descarga lista ([listo]) de la versión que el manifiesto
     * ofrece ([apk]); mientras sale, la línea delante del instalador queda ocupada.
     */
    fun prepareInstallPrompt(apk: ApkInfo, listo: DownloadState.ReadyToInstall?): Boolean {
        val aviso = ApkUpdateManager.pendingPrompt as? Intent ?: return false
        if (listo == null || listo.apkFile.name != manager.downloader.apkFileFor(apk).name) return false
        if (ExitCoordinator.installerHandler?.invoke(aviso) != true) return false
        LineaDeInstalador.pedirTurno("al volver")
        return true
    }

    private fun faseDeLaObligatoria(us: UpdateState, ds: DownloadState): FaseDeDescarga =
        UpdateStateMapper(ModoDeActualizacion.de(us), ds).invoke()
}
