package com.dorvivik.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorvivik.feature.update.UpdateViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import vpn.ConnectionInfo
import vpn.VpnState

/**
 * The main screen's actions without a value, by kind: 1 hides the exit dialog, 2 opens the
 * settings where installing apps is allowed (the install-permission guide's button), 3 checks that
 * permission again.
 */
internal class AccionSimple(val activity: MainActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> activity.salidaVisible.value = false
            2 -> activity.registrar.abrirAjustes()
            else -> activity.lifecycleScope.launch { activity.gate.refresh() }
        }
    }
}

/**
 * The main screen's actions with a value, by kind: 5 resets the account and then runs the move it
 * is handed (to the activation screen); the others (the VPN overlays' reconnect) connect the tunnel
 * again, the value saying whether it is a retry.
 */
internal class AccionConValor(val activity: MainActivity, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(valor: Any?) {
        when (kind) {
            5 -> activity.lifecycleScope.launch {
                activity.resetter.resetAccount()
                (valor as? () -> Unit)?.invoke()
            }
            else -> activity.lifecycleScope.launch {
                activity.vpnRepository.connectTunnel("pantalla_principal", valor == true)
            }
        }
    }
}

/**
 * Watches the screen's lifecycle through [ViewModelObserver] (mode 0): on each resume the update
 * model hears of it, the weather is refreshed with the tunnel up and the install permission is
 * checked again; on pause the model hears of that. The observer goes when the effect does.
 */
internal class ObservadorDelCiclo(
    val owner: LifecycleOwner,
    val model: Any?,
    val activity: MainActivity,
    val vpn: State<*>,
    val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = ViewModelObserver(model as UpdateViewModel, activity, vpn as MutableState<*>)
        owner.lifecycle.addObserver(observer)
        return object : DisposableEffectResult {
            override fun dispose() = owner.lifecycle.removeObserver(observer)
        }
    }
}
