package com.dorvivik.feature.update

import android.util.Log
import com.dorvivik.core.network.update.UpdateState
import java.util.concurrent.CancellationException

/**
 * Re-reads the manifest through [block]. Cancellation is rethrown; any other failure
 * is logged and yields null.
 */
internal suspend fun rereadManifest(block: suspend () -> UpdateState?): UpdateState? =
    try {
        block()
    } catch (ce: CancellationException) {
        // Rethrown so cancellation keeps propagating; the Throwable catch below would otherwise
        // turn it into null.
        throw ce
    } catch (e: Throwable) {
        Log.w(
            "ETV_UPDATE",
            "instalar: no se ha podido releer el manifiesto (${e.javaClass.simpleName})",
        )
        null
    }
