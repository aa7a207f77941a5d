/*
 * Suspending helpers on PollScope that read event snapshots through awaitEvent until their items
 * meet a condition, plus a job launcher and a default retry policy. awaitStable consumes every
 * item of each snapshot until none is pressed. awaitCondition and awaitResult loop over snapshots
 * of a phase and return the first item once every item passes a check, and awaitResult can also
 * return null. waitForDelay bounds a single wait by the timeout from settings. As extensions, they
 * all run inside a PollScope.
 */
package coroutines

import input.Item
import input.ItemChecks
import input.Phase
import input.PollScope
import input.TimeoutFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun PollScope.awaitStable() {
    var snapshot = awaitEvent(Phase.Main)
    while (true) {
        snapshot.items.forEach { entry ->
            entry.consume()
        }
        // Items are consumed before this check, so the final snapshot, where nothing is pressed,
        // is consumed too.
        if (snapshot.items.none { it.pressed }) {
            break
        }
        snapshot = awaitEvent(Phase.Main)
    }
}

internal suspend fun PollScope.awaitCondition(strict: Boolean = true, phase: Phase = Phase.Main): Item {
    while (true) {
        val snapshot = awaitEvent(phase)
        val satisfied = snapshot.items.all { entry ->
            if (strict) {
                // In strict mode an item qualifies only if it is not consumed, is pressed now and
                // was not pressed before.
                !(entry.isConsumed() || entry.wasPressed || !entry.pressed)
            } else {
                ItemChecks.settled(entry)
            }
        }
        if (satisfied) {
            // Returns the first item of the first snapshot where every item qualifies; other
            // snapshots are skipped without being consumed.
            return snapshot.items[0]
        }
    }
}

fun launchCollector(
    scope: CoroutineScope,
    context: CoroutineJob,
    transform: suspend CoroutineScope.() -> Unit
): Job = scope.launch {
    // The transform runs in the given context inside a new job on scope, and the returned Job
    // controls it.
    withContext(context, transform)
}

internal suspend fun PollScope.waitForDelay(phase: Phase): Any? {
    var result: Any? = NoResult
    try {
        val timeout = settings().timeoutMillis()
        withTimeLimit(timeout) {
            result = awaitEvent(phase)
        }
    } catch (e: TimeoutFailure) {
        // A wait longer than the timeout returns TimedOut instead of a snapshot.
        return TimedOut
    }
    return result
}

internal suspend fun PollScope.awaitResult(phase: Phase): Item? {
    var snapshot = awaitEvent(phase)

    while (true) {
        val allDone = snapshot.items.all { item ->
            ItemChecks.done(item)
        }
        if (allDone) {
            return snapshot.items[0]
        }

        // Checked only after the done test fails, so a snapshot whose items are all done wins even
        // if one is consumed.
        val blocked = snapshot.items.any { item ->
            item.isConsumed() || ItemChecks.blocked(item, this.owner.boundsSize, this.touchPadding())
        }
        if (blocked) {
            return null
        }

        // An item consumed during the final phase also ends the wait
        val waitSnapshot = awaitEvent(Phase.Final)
        if (waitSnapshot.items.any { it.isConsumed() }) {
            return null
        }

        // Neither outcome yet, so the next snapshot of the requested phase is checked.
        snapshot = awaitEvent(phase)
    }
}

internal val defaultPolicy: RetryPolicy = RetryPolicy(3, 2, null)
