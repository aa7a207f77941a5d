/*
 * A three-argument suspend lambda that reports readiness from a nullable GateState and a Boolean
 * flag. invoke builds a fresh instance holding both arguments and evaluates it at once, without
 * suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class ReadyGateLambda(arity: Int, completion: Continuation<Any?>?) :
    SuspendLambda(arity, completion), (Any?, Any?, Any?) -> Any? {

    var Parameters: GateState? = null
    var flag: Boolean = false

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val gate = ReadyGateLambda(3, p3 as Continuation<Any?>)
        gate.Parameters = p1 as GateState?
        gate.flag = p2 as Boolean
        return gate.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        val d = Parameters
        val e = flag
        // A failed result is rethrown before the check is evaluated.
        value.getOrThrow()
        // Ready once there is an entry, or whenever the flag is off.
        return d != null || !e
    }
}
