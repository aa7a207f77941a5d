/*
 * Pairs a TopDelCatalogo with its own background scope and a start flag that begins false.
 */
package com.dorvivik.app

import com.dorvivik.core.network.panel.top.TopDelCatalogo
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class TopCatalogHolder(val top: TopDelCatalogo) {
    /**
     * SupervisorJob keeps one failing child from cancelling the others; work runs on the IO
     * dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val started = AtomicBoolean(false)
}
