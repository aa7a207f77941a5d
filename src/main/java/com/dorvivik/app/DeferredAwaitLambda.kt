package com.dorvivik.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Waits for [deferred]; case 0 hands back its result, any other case returns true.
 */
class DeferredAwaitLambda(
    val deferred: Deferred<*>,
    val caseId: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        // await rethrows the deferred's failure, so true means it completed normally.
        0 -> deferred.await()
        else -> {
            deferred.await()
            true
        }
    }
}
