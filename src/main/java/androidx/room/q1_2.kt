/*
 * Three suspend lambdas for the tracker g share this class. create() copies g, stores the invoked
 * value in f, and invokeSuspend() dispatches on d and then on the label e. Modes 1 and 2 expect f
 * to be a j1_2. They first call its a() and continue only if it returns false. They then call b()
 * with i1_2.IMMEDIATE and a nested lambda: a mode 0 q1_2 for mode 1, or a u1_2 for mode 2. Mode 0
 * completes with whatever v1_2.a returns for the request in f.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.room

import android.database.SQLException
import database.InvalidationRequest
import functions.SuspendFunction2
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda of the invalidation tracker [g], selected by [d]:
 *  - 0: passes the connection in [f] to [v1_2.a];
 *  - 1: unless a transaction is open, runs mode 0 in an immediate transaction and
 *    returns its set; an empty set if a transaction is open or on [SQLException];
 *  - 2: unless a transaction is open, computes the table changes from the tracker
 *    state and applies them in an immediate transaction.
 */
class q1_2(
    @JvmField val g: v1_2,
    continuation: Continuation<Any?>?,
    @JvmField val d: Int,
) : SuspendLambda(2, continuation), SuspendFunction2 {
    /**
     * Label of the state machine: 0 at the start, 1 after a() or v1_2.a, and 2 after the nested
     * b() call.
     */
    @JvmField
    var e: Int = 0

    /**
     * Holds the value passed to create(). Modes 1 and 2 clear it before calling b(), because the
     * j1_2 is already held in a local by then.
     */
    @JvmField
    var f: Any? = null

    /**
     * The three branches differ only in d. A fresh instance per call keeps e and f separate
     * between concurrent invocations.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (d) {
            0 -> {
                val lambda = q1_2(g, continuation, 0)
                lambda.f = value
                lambda
            }
            1 -> {
                val lambda = q1_2(g, continuation, 1)
                lambda.f = value
                lambda
            }
            else -> {
                val lambda = q1_2(g, continuation, 2)
                lambda.f = value
                lambda
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as q1_2).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (d) {
            0 -> {
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        val connection = f as InvalidationRequest
                        e = 1
                        // The result of v1_2.a is returned directly. If it is COROUTINE_SUSPENDED,
                        // the final value arrives later at e = 1.
                        return v1_2.a(g, connection, this)
                    }
                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val transaction: j1_2
                val inTransaction: Any?
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        transaction = f as j1_2
                        f = transaction
                        e = 1
                        // a(this) may suspend. Its Boolean answer then comes back at e = 1 and is
                        // read from result.
                        inTransaction = transaction.a(this)
                        if (inTransaction === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        transaction = f as j1_2
                        inTransaction = result.getOrThrow()
                    }
                    // Resume after the nested transaction. An SQLException from it yields an empty
                    // set, and any other exception propagates.
                    2 -> {
                        val tables = try {
                            result.getOrThrow()
                        } catch (ex: SQLException) {
                            return emptySet<String>()
                        }
                        return tables as Set<*>
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A transaction is already open, so the lambda returns an empty set without
                // calling b().
                if (inTransaction as Boolean) {
                    return emptySet<String>()
                }
                // An SQLException thrown by b() before it suspends is also mapped to an empty set,
                // matching the resume path at e = 2.
                val tables = try {
                    val mode = i1_2.IMMEDIATE
                    val check = q1_2(g, null, 0)
                    f = null
                    e = 2
                    val checked = transaction.b(mode, check, this)
                    if (checked === suspended) {
                        return suspended
                    }
                    checked
                } catch (ex: SQLException) {
                    return emptySet<String>()
                }
                return tables as Set<*>
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                val transaction: j1_2
                val inTransaction: Any?
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        transaction = f as j1_2
                        f = transaction
                        e = 1
                        inTransaction = transaction.a(this)
                        if (inTransaction === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        transaction = f as j1_2
                        inTransaction = result.getOrThrow()
                    }
                    // Resume after the applied changes. Unlike mode 1, this mode does not catch
                    // SQLException, so it propagates.
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (!(inTransaction as Boolean)) {
                    val database = g
                    val tracker = database.h
                    // The per-table counts in c and the last applied states in d are read and
                    // written under lock b, so they cannot change during the scan.
                    val versions = tracker.c as LongArray
                    val lock = tracker.b as ReentrantLock
                    lock.lock()
                    // A table is observed while its count is above zero; only changed states yield ADD or REMOVE.
                    val changes: Array<w_2>? = try {
                        // The pending flag a is cleared under the lock. A second concurrent call
                        // therefore finds it false and computes no diff.
                        if (!tracker.a) {
                            null
                        } else {
                            tracker.a = false
                            var changed = false
                            // Example: counts [2, 0, 0] with states [false, true, false] give
                            // [ADD, REMOVE, NO_OP], and the states become [true, false, false]. If
                            // every entry is NO_OP, the result is null and nothing is applied,
                            // although the flag has already been cleared.
                            val all = Array(versions.size) { i ->
                                val observed = versions[i] > 0L
                                val states = tracker.d as BooleanArray
                                if (observed != states[i]) {
                                    states[i] = observed
                                    changed = true
                                    if (observed) w_2.ADD else w_2.REMOVE
                                } else {
                                    w_2.NO_OP
                                }
                            }
                            if (changed) all else null
                        }
                    } finally {
                        // The lock is released before the transaction, so u1_2 runs without
                        // holding it.
                        lock.unlock()
                    }
                    if (changes != null) {
                        val mode = i1_2.IMMEDIATE
                        // u1_2 receives the whole array, including the NO_OP entries, in table
                        // index order.
                        val apply = u1_2(changes, database, transaction, null)
                        f = null
                        e = 2
                        if (transaction.b(mode, apply, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
        }
    }
}
