/*
 * Bundles four update and device actions into one no-argument callback. Each constructor fixes
 * kind and stores its arguments in the shared fields, and invoke casts those fields back according
 * to kind. Because each constructor sets both kind and the fields, those casts match what was
 * stored. Field names do not describe the content for every kind: availableUpdate holds a
 * CoroutineScope or a Context in kinds 1 to 3, and pendingValue holds a TrackedValue in kind 3.
 */
package app.account.ui

import android.content.Context
import androidx.lifecycle.k0_2
import app.beta.BetaProgram
import app.account.ui.DeviceActionInvoker
import app.coroutines.CoroutineBuilders
import app.coroutines.CoroutineScope
import app.launcher.ResultLauncher
import app.state.MutableValue
import app.state.TrackedValue
import app.state.ValueSource
import app.telemetry.Telemetry
import app.update.UpdateAvailable
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel
import coroutines.StringUtils

internal class UpdateActions : Function0<Unit> {
    val kind: Int
    val availableUpdate: Any?
    val pendingAction: MutableValue
    val pendingValue: MutableValue
    val selectedItem: Any?
    val viewModel: Any?
    val checker: Any?

    constructor(
        scope: CoroutineScope,
        pendingAction: MutableValue,
        pendingValue: MutableValue,
        requests: Map<*, *>,
        entries: List<*>,
        counter: TrackedValue,
    ) {
        // For kind 2, the fields hold the scope, the request map, the entry list and the counter.
        kind = 2
        availableUpdate = scope
        this.pendingAction = pendingAction
        this.pendingValue = pendingValue
        selectedItem = requests
        viewModel = entries
        checker = counter
    }

    override fun invoke() {
        // Kind 3 is the only value outside 0 to 2 that a constructor sets, so it falls to the else
        // branch, which forwards all six stored values to DeviceActionInvoker.perform.
        when (kind) {
            0 -> {
                val update = availableUpdate as UpdateAvailable?
                val info = selectedItem as UpdateInfo
                val model = viewModel as UpdateViewModel
                val check = checker as UpdateCheckViewModel
                // When an update is present, this branch either sets pendingAction or calls
                // model.abrirTarjeta. When there is none, it marks a check as pending and starts a
                // check for the version in info.
                if (update != null) {
                    if (!StringUtils.isBlank("")) {
                        pendingAction.value = true
                    } else {
                        model.abrirTarjeta()
                    }
                } else {
                    pendingValue.value = true
                    check.check(info.manifestUrl, "stable", "genericTv", info.versionCode, info.versionName, "")
                }
                return
            }
            1 -> {
                val context = availableUpdate as Context
                val joined = viewModel as MutableValue
                val check = checker as UpdateCheckViewModel
                val info = selectedItem as UpdateInfo
                // Enables the beta program for the context and logs it with failures ignored. It
                // then clears both pending flags, sets joined to true and starts a fresh check
                // with the same channel arguments as kind 0.
                BetaProgram.setEnabled(context, true)
                runCatching { Telemetry.logAction("programa_pruebas:activado") }
                val b = false
                pendingAction.value = b
                pendingValue.value = b
                joined.value = true
                check.check(info.manifestUrl, "stable", "genericTv", info.versionCode, info.versionName, "")
            }
            2 -> {
                val scope = availableUpdate as CoroutineScope
                val requests = selectedItem as Map<*, *>
                val entries = viewModel as List<*>
                val counter = checker as TrackedValue
                // Takes the pending string once. Because pendingAction is cleared before the
                // launch, a repeat invoke finds null and launches nothing, while pendingValue
                // keeps the string that is in flight.
                val value = pendingAction.value as String?
                if (value != null) {
                    pendingAction.value = null
                    pendingValue.value = value
                    CoroutineBuilders.launch(
                        scope,
                        block = k0_2(requests, value, entries, counter, null, 17),
                    )
                }
                return
            }
            else -> DeviceActionInvoker.perform(
                availableUpdate as Context,
                selectedItem as ResultLauncher,
                viewModel as Function1<*, *>,
                checker as ValueSource,
                pendingValue as TrackedValue,
                pendingAction,
            )
        }
    }

    constructor(
        context: Context,
        launcher: ResultLauncher,
        onResult: Function1<*, *>,
        source: ValueSource,
        tracked: TrackedValue,
        pendingAction: MutableValue,
    ) {
        // Kind 3 stores the tracked value in pendingValue and the launcher in selectedItem,
        // matching the casts in the else branch.
        kind = 3
        availableUpdate = context
        selectedItem = launcher
        viewModel = onResult
        checker = source
        pendingValue = tracked
        this.pendingAction = pendingAction
    }

    constructor(
        context: Context,
        pendingAction: MutableValue,
        pendingValue: MutableValue,
        joined: MutableValue,
        checker: UpdateCheckViewModel,
        selectedItem: UpdateInfo,
    ) {
        kind = 1
        availableUpdate = context
        this.pendingAction = pendingAction
        this.pendingValue = pendingValue
        viewModel = joined
        this.checker = checker
        this.selectedItem = selectedItem
    }

    constructor(
        availableUpdate: UpdateAvailable?,
        selectedItem: UpdateInfo,
        viewModel: UpdateViewModel,
        checker: UpdateCheckViewModel,
        pendingAction: MutableValue,
        pendingValue: MutableValue,
    ) {
        // Kind 0 may store a null update, and invoke treats null as no update available.
        kind = 0
        this.availableUpdate = availableUpdate
        this.selectedItem = selectedItem
        this.viewModel = viewModel
        this.checker = checker
        this.pendingAction = pendingAction
        this.pendingValue = pendingValue
    }
}
