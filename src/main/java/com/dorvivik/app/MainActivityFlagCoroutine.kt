package com.dorvivik.app

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The activity's flag coroutines (MainActivityCallback); [kind] picks the flag. 0: the exit
 * dialog's flag (the inactivity exit closes the dialog once it has run).
 */
class MainActivityFlagCoroutine(
    val activity: MainActivity,
    val flag: Boolean,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> activity.salidaVisible.value = flag
            else -> throw IllegalArgumentException("MainActivityFlagCoroutine: kind $kind")
        }
    }
}
