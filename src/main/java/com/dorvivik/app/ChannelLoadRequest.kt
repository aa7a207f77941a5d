package com.dorvivik.app

import com.dorvivik.feature.epg.LiveTvViewModel
import kotlin.coroutines.Continuation

/** The channel-list load that LoadGuard runs (kind 4, the only kind): the categories and their channels. */
class ChannelLoadRequest(
    private val viewModel: LiveTvViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.cargarCanales()
    }
}
