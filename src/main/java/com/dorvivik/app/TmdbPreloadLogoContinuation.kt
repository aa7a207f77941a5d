/*
 * Stores the preferences, two ReintentosDeLogos objects, a retry timestamp and loop counters of
 * TmdbPreloadWorker.preloadMedia while it is suspended, then calls preloadMedia again with itself
 * on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvivik.app

import android.content.SharedPreferences
import com.dorvivik.core.network.tmdb.ReintentosDeLogos
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de TmdbPreloadWorker.preloadMedia.
internal class TmdbPreloadLogoContinuation(private val worker: TmdbPreloadWorker, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var pending: Any? = null
    var preferences: SharedPreferences? = null
    var retryLogos: ReintentosDeLogos? = null
    var retryBackdrops: ReintentosDeLogos? = null
    /**
     * Timestamp saved together with attempt so the resumed loop can keep its retry timing.
     */
    var lastRetryMillis: Long = 0
    var attempt = 0
    /**
     * index, count, limit and total hold the loop position, restored when the call resumes.
     */
    var index = 0
    var count = 0
    var limit = 0
    var total = 0

    var lastResult: Any? = null
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.lastResult = result.value
        // The sign bit makes preloadMedia read these fields instead of the two null arguments
        // passed below.
        this.resumeState = resumeState or Int.MIN_VALUE
        return worker.preloadMedia(null, null, this)
    }
}
