/*
 * Holds one of four UI effects as a suspend function of a CoroutineScope: each secondary
 * constructor fixes caseId and packs its arguments into owner, target and state, and invoke casts
 * them back for that case. Case 0 reacts to a resume, case 1 logs audio output details, case 2
 * walks navigation entries, and case 3 keeps a counter and a remembered Boolean in step.
 */
package com.dorvivik.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import app.player.AudioFormatSupport
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.telemetry.Telemetry
import vpn.ConnectionInfo
import vpn.VpnState

// Efectos de la UI; cada constructor fija el caso que ejecuta [invoke].
internal class ActionCoroutine private constructor(
    val caseId: Int,
    val owner: Any?,
    val target: Any?,
    val state: Any?,
) : suspend (CoroutineScope) -> Unit {

    constructor(model: UpdateViewModel, activity: MainActivity, connectionState: MutableState<*>) :
        this(0, model, activity, connectionState)

    constructor(model: PlayerViewModel, hdmi: String) : this(1, null, model, hdmi)

    constructor(transitions: MutableState<*>, navigator: x3.o_2, visibleEntries: u0.q_2) :
        this(2, navigator, visibleEntries, transitions)

    /**
     * Arguments are stored out of order: current goes to target and previous goes to state, which
     * is how case 3 reads them back.
     */
    constructor(counter: MutableIntState, previous: MutableState<*>, current: MutableState<*>) :
        this(3, counter, current, previous)

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0 -> {
                (owner as UpdateViewModel).onActivityResumed()
                val activity = target as MainActivity
                val connectionState = state as MutableState<*>
                // The follow-up work runs in the activity's lifecycleScope, so it is started only
                // while the status is Connected and is cancelled along with that scope.
                if ((connectionState.value as ConnectionInfo).status == VpnState.Connected) {
                    activity.lifecycleScope.launch(block = MainActivityCoroutine(activity, null, 4))
                }
            }
            1 -> {
                val model = target as PlayerViewModel
                val hdmi = state as String
                // Any exception from the device name lookup or from logging is caught and dropped.
                runCatching {
                    Telemetry.logLine("audio:aparato:" + AudioFormatSupport.deviceName(model.context) + ";hdmi=" + hdmi)
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val transitions = (state as MutableState<*>).value as Set<w3.j_2>
                val navigator: w3.l0_2 = owner as x3.o_2
                val visibleEntries = target as u0.q_2
                for (entry in transitions) {
                    if (!(navigator.b().e.d.value as List<*>).contains(entry) && !visibleEntries.contains(entry)) {
                        navigator.b().c(entry)
                    }
                }
            }
            else -> {
                val counter = owner as MutableIntState
                val current = counter.intValue
                @Suppress("UNCHECKED_CAST")
                val previous = state as MutableState<Any?>
                val wasOn = previous.value as Boolean
                val next = target as MutableState<*>
                val isOn = next.value as Boolean
                // Reinicia el contador cuando el estado pasa de apagado a encendido.
                counter.intValue = if (!wasOn && isOn) 0 else current
                // Saving the new value makes the next run compare against it: runs that see false
                // and then true reset the counter to 0, while a further run that sees true again
                // keeps the count.
                previous.value = next.value as Boolean
            }
        }
    }
}
