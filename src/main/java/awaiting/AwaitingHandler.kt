package awaiting

import kotlin.coroutines.Continuation

/**
 * An owner that waits for an answer; [com.dorvivik.app.TimedStartupTask] kind 3 ends the wait in
 * [awaiter] with [AwaitTimeoutException] once its time is up.
 */
interface AwaitingHandler {
    val awaiter: Continuation<Any?>?
}

/** No answer came within [ms] milliseconds. */
class AwaitTimeoutException(val ms: Long) : Exception("sin respuesta en $ms ms")
