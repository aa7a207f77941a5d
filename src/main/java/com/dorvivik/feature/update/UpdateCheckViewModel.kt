package com.dorvivik.feature.update

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.update.ErrorState
import app.update.IdleState
import app.update.PageRequest
import app.update.TestManifestLambda
import app.update.UpdateAvailable
import app.update.UpdateChecking
import app.update.UpdateStateHolder2
import app.update.UpdateUpToDate
import app.update.model.TestModeStore
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import config.DefaultManifestUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** La comprobación a petición ("Buscar ahora"): lee el manifiesto firmado y publica lo que hay. */
class UpdateCheckViewModel(
    val context: Context,
    val updateRepository: UpdateRepository,
    val updateStateHolder: UpdateStateHolder2,
) : ViewModel() {
    val _ui = MutableStateFlow<PageRequest>(IdleState.INSTANCE)
    val ui: StateFlow<PageRequest> = _ui.asStateFlow()

    /**
     * Comprueba [manifestUrl] (solo en las compilaciones depurables; las demás leen la de siempre)
     * para [currentVersionCode] en [channel] y [flavor]; un probador lee también la hoja de pruebas.
     */
    fun check(
        manifestUrl: String,
        channel: String,
        flavor: String,
        currentVersionCode: Long,
        currentVersion: String,
        testOverridePriority: String,
    ) {
        // The UI leaves its previous state at once, even when the check ends in an error.
        _ui.value = UpdateChecking
        // A test override skips the network: its state is published as if the manifest offered it.
        if (testOverridePriority.isNotBlank()) {
            val state = buildOverrideState(testOverridePriority, currentVersionCode)
            updateStateHolder.setState(state)
            _ui.value = UpdateAvailable(ModoDeActualizacion.apk(state)!!.versionName, ModoDeActualizacion.notas(state))
            return
        }
        viewModelScope.launch {
            _ui.value = try {
                val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                val url = if (debuggable) manifestUrl else DefaultManifestUrl.URL
                val result = CanalDePruebas.comprobar(
                    TestModeStore.isEnabled(context),
                    { updateRepository.fetchManifest(url) },
                    TestManifestLambda(url, updateRepository),
                ) { manifest ->
                    manifest?.let { updateRepository.decideUpdate(it, currentVersionCode, channel, flavor) }
                        ?: UpdateState.UpToDate
                }
                // The update state holder is left untouched when no manifest could be read.
                if (result.manifiestoNormal == null) {
                    Log.w("ETV_UPDATE", "On-demand check: no manifest (network + cache fail)")
                    ErrorState()
                } else {
                    updateStateHolder.setState(result.estado)
                    when (val state = result.estado) {
                        is UpdateState.UpToDate -> UpdateUpToDate(currentVersion)
                        else -> UpdateAvailable(ModoDeActualizacion.apk(state)!!.versionName, ModoDeActualizacion.notas(state))
                    }
                }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("ETV_UPDATE", "On-demand check failed: ${e.message}", e)
                ErrorState()
            }
        }
    }

    /** The state a test override forces: a fake APK one version above [currentVersionCode], at [priority]. */
    fun buildOverrideState(priority: String, currentVersionCode: Long): UpdateState {
        val fakeApk = ApkInfo(currentVersionCode + 1L, "TEST DEBUG", "https://dummy.invalid/dummy.apk", "0".repeat(64), 0L)
        val reason = "Modo de prueba forzado ($priority)"
        return when (val p = UpdatePriority.fromRaw(priority)) {
            UpdatePriority.FORCE -> UpdateState.Force(fakeApk, reason)
            else -> UpdateState.Suggest(fakeApk, p, reason)
        }
    }
}
