package com.dorvivik.app

import app.retry.FlowWaiter

// Las tres variantes hacen lo mismo: esperan a que FlowWaiter esté listo.
internal class PageRequest(val kind: Int) : suspend () -> Unit {
    /**
     * kind never changes behaviour; every invocation suspends until FlowWaiter.awaitReady returns.
     */
    override suspend fun invoke() {
        FlowWaiter.awaitReady()
    }
}
