@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.room

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import app.util2.AppUtils

class o0_2(
    @JvmField val database: q0_2,
    @JvmField val triggerRefresh: Boolean,
    @JvmField val tableNames: Array<String?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {

    @JvmField var label: Int = 0
    @JvmField var scope: Any? = null

    /**
     * Copies the three constructor values into a fresh instance at label 0 and stores the start
     * value as scope, which invokeSuspend later casts to j1_2.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = o0_2(
            database,
            triggerRefresh,
            tableNames,
            completion as Continuation<Any?>
        )
        lambda.scope = value
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a j1_2 and p2 a Continuation, or the casts throw. The new lambda starts at
        // label 0 with a successful Unit result.
        return (create(p1 as j1_2, p2 as Continuation<*>) as o0_2).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(args: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                args.throwOnFailure()
                val localScope = scope as j1_2
                scope = localScope
                label = 1
                val inTransaction = localScope.a(this)
                if (inTransaction === suspended) {
                    return suspended
                }
                return continueFrom1(localScope, inTransaction)
            }
            1 -> {
                val localScope = scope as j1_2
                args.throwOnFailure()
                return continueFrom1(localScope, args.getOrThrow())
            }
            2 -> {
                val localScope = scope as j1_2
                args.throwOnFailure()
                return continueFrom2(localScope)
            }
            3 -> {
                val localScope = scope as j1_2
                args.throwOnFailure()
                return continueFrom3(localScope)
            }
            4 -> {
                val localScope = scope as j1_2
                args.throwOnFailure()
                return continueFrom4(localScope, args.getOrThrow())
            }
            5 -> {
                val localScope = scope as j1_2
                args.throwOnFailure()
                return continueFrom5(localScope)
            }
            6 -> {
                args.throwOnFailure()
                // Label 6 is reached only when VACUUM suspended, so the tracker call that
                // continueFrom5 makes on its direct path runs here instead.
                val invalidationTracker = database.getInvalidationTracker()
                invalidationTracker.c.e(invalidationTracker.f, invalidationTracker.g)
                return Unit
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    private fun continueFrom1(localScope: j1_2, inTransaction: Any?): Any? {
        // Only a false result runs the tracker's d before the body; a true one goes straight to
        // the transaction body.
        if (!(inTransaction as Boolean)) {
            val invalidationTracker = database.getInvalidationTracker()
            scope = localScope
            label = 2
            if (invalidationTracker.d(this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return continueFrom2(localScope)
    }

    private fun continueFrom2(localScope: j1_2): Any? {
        val transactionBody = n0_2(triggerRefresh, tableNames, null)
        scope = localScope
        label = 3
        // If b suspends, resumption lands on label 3, which goes on to the second check.
        if (localScope.b(i1_2.IMMEDIATE, transactionBody, this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return continueFrom3(localScope)
    }

    private fun continueFrom3(localScope: j1_2): Any? {
        scope = localScope
        label = 4
        val inTransaction = localScope.a(this)
        if (inTransaction === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return continueFrom4(localScope, inTransaction)
    }

    private fun continueFrom4(localScope: j1_2, inTransaction: Any?): Any? {
        // A true result ends the lambda with Unit, skipping the checkpoint, VACUUM and the tracker
        // call.
        if (inTransaction as Boolean) {
            return Unit
        }
        scope = localScope
        label = 5
        if (AppUtils.execSql(localScope, "PRAGMA wal_checkpoint(FULL)", this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return continueFrom5(localScope)
    }

    private fun continueFrom5(localScope: j1_2): Any? {
        // scope is cleared before VACUUM because no later step reads it.
        scope = null
        label = 6
        if (AppUtils.execSql(localScope, "VACUUM", this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        val invalidationTracker = database.getInvalidationTracker()
        invalidationTracker.c.e(invalidationTracker.f, invalidationTracker.g)
        return Unit
    }
}
