package com.dorvivik.app

import app.sync.SyncFlow
import kotlinx.coroutines.delay

/**
 * SyncFlow's wait for the next refresh request on [EpgSyncer.refreshChannel]; the requests that
 * follow it within [SyncFlow.DEBOUNCE_MS] fold into it.
 */
internal class ContentItem(private val owner: EpgSyncer) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.refreshChannel.receive()
        delay(SyncFlow.DEBOUNCE_MS)
        owner.refreshChannel.tryReceive()
    }
}

/** The guide's steps that take a time in milliseconds: 0 renews within that limit, 1 sends the stats at that time. */
internal class GuideRef(private val owner: EpgSyncer, private val kind: Int) : suspend (Long) -> Unit {
    override suspend fun invoke(ms: Long) {
        when (kind) {
            0 -> owner.tickConLimite(ms)
            else -> owner.tickAviso(ms)
        }
    }
}

/** The background syncs as zero-argument suspend blocks: 0 the guide's (EpgSyncer), 1 the white label's (BrandingRepository). */
internal class CoroutineCallback(private val owner: Any, private val kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        when (kind) {
            0 -> (owner as EpgSyncer).syncAndRenew()
            else -> (owner as BrandingRepository).refreshBranding()
        }
}
