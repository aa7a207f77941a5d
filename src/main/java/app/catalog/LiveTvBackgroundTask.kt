/*
 * Runs one of four suspend jobs picked by the constructor used, each constructor storing its
 * arguments in the shared startIndex, repeatCount and three untyped reference fields that invoke
 * casts back. Variant 0 polls a pending gate while a task dialog is not done, and variant 1
 * forwards a live channel's cut notice to the view model's avisos. Variant 2 waits for the VPN to
 * report Connected before refreshing a pool, and variant 3 swaps in a new surface. The fields take
 * different meanings per variant, so for variant 3 startIndex and repeatCount carry the width and
 * height.
 */
package app.catalog

import android.view.Surface
import androidx.compose.runtime.MutableState
import app.vpn2.TunnelController
import app.ui4.PendingResultGate
import app.vpn.VpnState
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import q.q_2
import q.r_2

/**
 * Suspend block whose state is captured in private fields at construction;
 * [variant] selects which block runs.
 */
class LiveTvBackgroundTask private constructor(
    private val variant: Int,
    private var startIndex: Int = 0,
    private var repeatCount: Int = 0,
    private var firstRef: Any? = null,
    private var secondRef: Any? = null,
    private var thirdRef: Any? = null,
) : suspend (CoroutineScope) -> Unit {

    constructor(dialogState: MutableState<TaskState>, pending: PendingResultGate) :
        this(0, secondRef = pending, thirdRef = dialogState)

    constructor(
        model: LiveTvViewModel,
        streamId: String,
        stream: UpstreamLiveStream,
        startIndex: Int,
        repeatCount: Int,
    ) : this(1, startIndex, repeatCount, model, streamId, stream)

    constructor(controller: TunnelController) : this(2, thirdRef = controller)

    constructor(surfaceState: r_2, surface: Surface, width: Int, height: Int) :
        this(3, width, height, secondRef = surfaceState, thirdRef = surface)

    override suspend operator fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> {
                // Retries up to 20 times, 40 ms apart, unless the state is already done.
                val dialogState = thirdRef as MutableState<TaskState>
                val pending = secondRef as PendingResultGate
                val taskResult = dialogState.value
                // A state already marked done skips polling entirely. Otherwise the loop stops as
                // soon as tryResolve returns true, so the longest wait is about 20 × 40 ms = 800
                // ms.
                if (taskResult.isDone) return
                var warmup = 0
                while (warmup < 20 && !pending.tryResolve()) {
                    delay(40L)
                    warmup++
                }
            }
            1 -> {
                val avisos = (firstRef as LiveTvViewModel).avisos
                val it = TipoDeAviso.CANAL
                val stream = secondRef as String
                val item = thirdRef as UpstreamLiveStream
                // A null or blank stream name falls back to "Canal", and repeatCount is sent as
                // text, e.g. 3 becomes "3".
                avisos.notificarCortes(it, stream, item.name.orEmpty().ifBlank { "Canal" }, startIndex, repeatCount.toString())
            }
            2 -> {
                // Waits up to 15 times 2 s for the VPN to connect, then refreshes the pool once.
                val attached = thirdRef as TunnelController
                for (attempt in 0 until 15) {
                    val runtime = attached.runtimeStore.preferencesRepository.state.value
                    if (runtime.connectionState == VpnState.Connected) {
                        // Any exception from the refresh is swallowed. If the state never reaches
                        // Connected, the loop ends after roughly 15 × 2 s = 30 s with no refresh.
                        runCatching { attached.vpnPool.refresh() }
                        return
                    }
                    delay(2_000L)
                }
            }
            else -> {
                // Stops the previous surface job before handing the new surface on.
                val session = secondRef as r_2
                session.g?.cancelAndJoin()
                val playerCtx = q_2(session, scope)
                session.e?.invoke(playerCtx, thirdRef as Surface, startIndex, repeatCount)
            }
        }
    }
}
