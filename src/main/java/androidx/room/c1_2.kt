/*
 * Wraps a single call to b0_2.g on f as a two-argument suspend lambda, and both values of d build
 * and run the same body. invoke makes a fresh copy through create and starts it, and invokeSuspend
 * is a state machine on e, where 0 means not started and 1 means resumed after b0_2.g suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

/**
 * Coroutine body that runs [b0_2.g] for [f].
 */
class c1_2(@JvmField val f: b0_2, continuation: Continuation<Any?>?, @JvmField val d: Int) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * State label, 0 on a fresh instance; any value other than 0 or 1 throws.
     */
    @JvmField
    var e: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (d) {
            0 -> return c1_2(f, completion as Continuation<Any?>, 0) as Continuation<Unit>
            else -> return c1_2(f, completion as Continuation<Any?>, 1) as Continuation<Unit>
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (d) {
            0 -> return (create(p1, p2 as Continuation<*>) as c1_2).invokeSuspend(Result.success(Unit))
            else -> return (create(p1, p2 as Continuation<*>) as c1_2).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (d) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        // Set before the call so that, if it suspends, the resume enters branch 1,
                        // rethrows any failure and returns Unit.
                        e = 1
                        if (b0_2.g(f, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        e = 1
                        if (b0_2.g(f, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
