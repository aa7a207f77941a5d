/*
 * Runs one of twenty-three coroutine bodies, chosen by the integer d, each against the single
 * captured object f, as a two-argument suspend function. A caller goes through invoke, which uses
 * create to build a fresh instance with the same f and d and then starts it with invokeSuspend;
 * resumptions come back into invokeSuspend on that same instance. Inside each body, e records
 * which suspension point was reached, so a resumed call skips straight to the code after it.
 * Bodies 19 and 20 instead use e as a plain integer set at construction, and they never suspend.
 * Most bodies hand their object to one suspending call or flow collection and return Unit, while a
 * few return that call's own result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.room

import app.coroutines.d2_2
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.work.CoroutineWorker
import com.dorvivik.app.AppMainTask
import com.dorvivik.app.AppStartup
import com.dorvivik.app.AppStartupIoTask
import com.dorvivik.app.DorviVikApp
import com.dorvivik.core.network.panel.avisos.ResultadoDelAviso
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.home.NotificationCenterViewModel
import com.dorvivik.feature.splash.SplashViewModel
import k0.t2_2
import app.player.n3_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.jvm.internal.boxBoolean
import kotlin.throwOnFailure
import app.ui4.y1_2

/**
 * Several suspend lambdas merged into one class: [d] selects the body that runs,
 * [f] is the captured object and [e] is the resume label.
 */
class m1_2(
    @JvmField val f: Any?,
    completion: Continuation<Any?>?,
    @JvmField val d: Int
) : SuspendLambda(2, completion), o8.e_2<Any?, Any?, Any?> {

    /**
     * Starts at 0 and is set to the next label just before each suspending call. For d 19 and 20
     * it instead holds the integer passed to the secondary constructor and is never advanced.
     */
    @JvmField
    var e: Int = 0

    /**
     * Copies label into e after the primary constructor runs, so a copy made by create for kinds
     * 19 and 20 keeps the caller's integer instead of starting at 0.
     */
    constructor(captured: r.k1_2, label: Int, completion: Continuation<Any?>?, kind: Int) : this(
        captured, completion, kind
    ) {
        this.e = label
    }

    /**
     * The value argument is ignored; only f, d and, for 19 and 20, e are carried over, so every
     * other copy starts its state machine at label 0. Any d outside 0 to 21 reaches the else
     * branch and becomes kind 22, which casts f to z5.m_2.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (d) {
            0 -> m1_2(f as v1_2, completion as Continuation<Any?>, 0)
            1 -> m1_2(f as c0.m_2, completion as Continuation<Any?>, 1)
            2 -> m1_2(f as androidx.lifecycle.a1_2, completion as Continuation<Any?>, 2)
            3 -> m1_2(f as DorviVikApp, completion as Continuation<Any?>, 3)
            4 -> m1_2(f as AppStartup, completion as Continuation<Any?>, 4)
            5 -> m1_2(f as a9.q_2, completion as Continuation<Any?>, 5)
            6 -> m1_2(f as ContentDetailViewModel, completion as Continuation<Any?>, 6)
            7 -> m1_2(f as NotificationCenterViewModel, completion as Continuation<Any?>, 7)
            8 -> m1_2(f as j5.m_2, completion as Continuation<Any?>, 8)
            9 -> m1_2(f as k7.h1_2, completion as Continuation<Any?>, 9)
            10 -> m1_2(f as n3_2, completion as Continuation<Any?>, 10)
            11 -> m1_2(f as d2_2, completion as Continuation<Any?>, 11)
            12 -> m1_2(f as SplashViewModel, completion as Continuation<Any?>, 12)
            13 -> m1_2(f as p.y0_2, completion as Continuation<Any?>, 13)
            14 -> m1_2(f as p1.f0, completion as Continuation<Any?>, 14)
            15 -> m1_2(f as q.e0_2, completion as Continuation<Any?>, 15)
            16 -> m1_2(f as q.j0_2, completion as Continuation<Any?>, 16)
            17 -> m1_2(f as b4.a_2, completion as Continuation<Any?>, 17)
            18 -> m1_2(f as CoroutineWorker, completion as Continuation<Any?>, 18)
            19 -> m1_2(f as x.v_2, e, completion as Continuation<Any?>, 19)
            20 -> m1_2(f as y.t_2, e, completion as Continuation<Any?>, 20)
            21 -> m1_2(f as ResultadoDelAviso, completion as Continuation<Any?>, 21)
            else -> m1_2(f as z5.m_2, completion as Continuation<Any?>, 22)
        }
    }

    /**
     * Kinds 19 and 20 discard the body's result so the caller gets Unit. Every other kind returns
     * whatever invokeSuspend returns, including COROUTINE_SUSPENDED when the body paused.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (d) {
            19 -> {
                (create(value, completion as Continuation<*>) as m1_2).invokeSuspend(Result.success(Unit))
                Unit
            }
            20 -> {
                (create(value, completion as Continuation<*>) as m1_2).invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> (create(value, completion as Continuation<*>) as m1_2).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Each suspending call's return value is compared against this marker; when they match,
        // the same marker is returned so the caller knows the body paused and will be resumed
        // later.
        val suspended = COROUTINE_SUSPENDED
        when (d) {
            0 -> {
                when (e) {
                    0 -> {
                        // On the first run, a failure passed in is rethrown before any work
                        // starts.
                        result.throwOnFailure()
                        val task = f as v1_2
                        // The label is advanced before the call, so that if the call suspends, the
                        // later resume lands on label 1 instead of running the call again.
                        e = 1
                        if (task.f(this) == suspended) return suspended
                    }
                    // On resume, a failure from the suspended call is rethrown here; a success
                    // falls through to return Unit, and its value is ignored.
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as c0.m_2
                        e = 1
                        // A new m.d0_2 is made on every run and handed to the collector o_2
                        // together with the same state, while d9.t0_2.j drives state.a.a into that
                        // collector.
                        val holder = m.d0_2()
                        val flow = state.a.a
                        val collector = o_2(holder, state, 1)
                        if (d9.t0_2.j(flow, collector, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val ownerProvider = f as androidx.lifecycle.a1_2
                        val viewModel = ownerProvider.e as a1.f_2
                        e = 1
                        // AppStartupIoTask is built from the e member of the cast view model,
                        // itself cast to AppStartup, and passed to a9.h0_2.w with h9.d_2.e; the
                        // value of a non-suspending call is discarded.
                        val outcome = a9.h0_2.w(AppStartupIoTask(viewModel.e as AppStartup, null), h9.d_2.e, this)
                        if (outcome == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val delayMillis = c6.u_2.a()
                        e = 1
                        // First suspension point. Label 1 means only this wait has finished, so
                        // execution leaves the when and continues with the second step below.
                        if (a9.o0_2.b(delayMillis, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    // Label 2 means the second call has already completed, so the body ends.
                    2 -> {
                        result.throwOnFailure()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val dorviVikApp = f as DorviVikApp
                // Set to 2 before the second call so that a resume skips both steps; if the call
                // returns without suspending, the body ends right here.
                e = 2
                if (a9.h0_2.w(AppMainTask(dorviVikApp, null, 3), f9.m_2.a, this) == suspended) return suspended
                return Unit
            }
            4 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val n = (f as AppStartup).lifecycleHandle
                        e = 1
                        // Waits on the N call of the AppStartup's lifecycleHandle; its value is
                        // not used.
                        if (n.N(this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as a9.q_2
                        e = 1
                        val value = state.D(this)
                        if (value == suspended) return suspended
                        // The call's value is returned at once when it completes without
                        // suspending; otherwise the same value arrives later as result and is
                        // returned at the end of this branch.
                        return value
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result.value
            }
            6 -> {
                val state = f as ContentDetailViewModel
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val flow = state._uiState
                        // _uiState is wrapped by a6.j_2 with 7 and then by d9.u0_2.i, and the
                        // outcome is collected into e7.b1_2 bound to the view model.
                        val collector = d9.u0_2.i(a6.j_2(flow, 7))
                        e = 1
                        val value = collector.collect(e7.b1_2(state, 0), this)
                        if (value == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                val state = f as NotificationCenterViewModel
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val flow = state.mensajes
                        e = 1
                        // The mensajes flow is collected into d9.n_2 bound to the view model with
                        // 2.
                        val value = flow.collect(d9.n_2(state, 2), this)
                        if (value == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only when the collect call returns, on either path; the branch then
                // throws a2.e_2(0) instead of returning a value.
                throw a2.e_2(0)
            }
            8 -> {
                val state = f as j5.m_2
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val k = b1.b0_2(state, 13)
                        val n = t2_2(k, null)
                        val j = d9.p0_2(n)
                        val j2 = g7.t0_2(state, null, 5)
                        val flow = d9.h0_2(j2, null)
                        // Two flows are combined by e9.j_2 with an empty context, -2 and SUSPEND.
                        // The first comes from b1.b0_2(state, 13) through t2_2 and d9.p0_2, and
                        // the second from g7.t0_2(state, null, 5) through d9.h0_2.
                        val result4 = e9.j_2(flow, j, EmptyCoroutineContext, -2, c9.a_2.SUSPEND)
                        e = 1
                        // The combined flow is collected into j5.j_2 bound to the same state.
                        if (result4.collect(j5.j_2(state), this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as k7.h1_2
                        e = 1
                        // Delegates the whole job to the static a of k7.h1_2, passing the captured
                        // instance and this continuation.
                        if (k7.h1_2.a(state, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                val state = f as n3_2
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val flow = p6.i_2.o
                        e = 1
                        // The collected flow is the d member of the shared p6.i_2.o object, not
                        // one taken from f; f is only bound into the collector d9.n_2 with 3. As
                        // in branch 7, a completed collection ends in a thrown a2.e_2(0).
                        val value = flow.d.collect(d9.n_2(state, 3), this)
                        if (value == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                throw a2.e_2(0)
            }
            11 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as d2_2
                        e = 1
                        if (state.o(this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            12 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val vm = f as SplashViewModel
                        // vpnRepository must be a p7.c0_2, or the cast throws before any
                        // suspension.
                        val repository = vm.vpnRepository as p7.c0_2
                        val servers = repository.n
                        val predicate = a6.e_2(2, 9, null)
                        e = 1
                        // The repository's n member is passed to d9.u0_2.l with predicate
                        // a6.e_2(2, 9, null); the else branch makes the same call with 10 in place
                        // of 9.
                        if (d9.u0_2.l(servers, predicate, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Returns a boxed true whatever l produced, both on the direct path and after a
                // resume.
                return boxBoolean(true)
            }
            13 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as p.y0_2
                        e = 1
                        if (p.y0_2.m(state, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            14 -> {
                val state = f as p1.f0
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val handler: PointerInputEventHandler = state.t
                        // This body moves straight from label 0 to 2, and the resume accepts both
                        // 1 and 2, so either label ends the body with Unit.
                        e = 2
                        if (handler.invoke(state, this) == suspended) return suspended
                    }
                    1, 2 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            15 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        // Three new u_2(0) objects are made on each run and handed together with
                        // state to o1_2, so every invocation starts them from 0.
                        val u = kotlin.jvm.internal.u_2(0)
                        val u2 = kotlin.jvm.internal.u_2(0)
                        val u3 = kotlin.jvm.internal.u_2(0)
                        val state = f as q.e0_2
                        val owner = state.r.a
                        val task = o1_2(u, u2, u3, state, 2)
                        e = 1
                        // d9.t0_2.j drives the r.a member of the state into the o1_2 collector.
                        if (d9.t0_2.j(owner, task, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            16 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as q.j0_2
                        e = 1
                        // Passes the captured instance and null to r0.c_2.g and waits for it; its
                        // value is not used.
                        if (r0.c_2.g(state, null, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            17 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        // f must be a b4.a_2 whose f member is a c9.h_2; if either cast fails,
                        // ClassCastException is thrown before any suspension.
                        val channel = (f as b4.a_2).f as c9.h_2
                        e = 1
                        // The channel goes through g7.t0_2 with 15 before a9.e0_2.c; as in branch
                        // 5, a value produced without suspending is returned immediately, and a
                        // resumed value is returned at the end.
                        val value = a9.e0_2.c(g7.t0_2(channel, null, 15), this)
                        if (value == suspended) return suspended
                        return value
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result.value
            }
            18 -> {
                val worker = f as CoroutineWorker
                // Any failure of doWork is reported to the worker's future instead of being rethrown.
                val workerResult: Any? = when (e) {
                    0 -> {
                        // Unlike the resume path, a failure passed in on the first run is rethrown
                        // here, outside the try, and does not reach the future.
                        result.throwOnFailure()
                        try {
                            // The label is set inside the try, so a synchronous throw from doWork
                            // is caught below and the body returns Unit instead of failing.
                            e = 1
                            val doWorkResult = worker.doWork(this)
                            if (doWorkResult == suspended) return suspended
                            doWorkResult
                        } catch (throwable: Throwable) {
                            worker.future.i(throwable)
                            return Unit
                        }
                    }
                    1 -> {
                        try {
                            // Inside the try, a failure delivered on resume is reported to the
                            // future just like a synchronous throw.
                            result.throwOnFailure()
                            result.value
                        } catch (throwable: Throwable) {
                            worker.future.i(throwable)
                            return Unit
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // The value must be a u4.q_2 and is passed to h; a failing cast or a throw
                    // from h is routed to i, so every path through this branch completes with
                    // Unit.
                    worker.future.h(workerResult as u4.q_2)
                    return Unit
                } catch (throwable: Throwable) {
                    worker.future.i(throwable)
                }
                return Unit
            }
            19 -> {
                // Runs in one step with no labels; e holds the integer copied in by create and is
                // passed to task.k.
                result.throwOnFailure()
                val task = f as x.v_2
                task.k(e)
                return Unit
            }
            20 -> {
                result.throwOnFailure()
                val state = f as y.t_2
                val index = e
                val position = state.d
                // The reset runs when b.g() differs from the index or c.g() is not 0. For example,
                // with index 3, b.g() of 3 and c.g() of 0 skip it, while c.g() of 5 runs d() and
                // sets b to null.
                if (position.b.g() != index || position.c.g() != 0) {
                    val layoutState = state.m
                    layoutState.d()
                    layoutState.b = null
                }
                // In both cases position.a receives the index and 0, and its e is cleared
                // afterwards.
                position.a(index, 0)
                position.e = null
                val node = state.j
                // j may be null, and then l is not called.
                node?.l()
                return Unit
            }
            21 -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        e = 1
                        // Calls a9.o0_2.b with the constant 6000, the same call that branch 3
                        // makes with c6.u_2.a(), before the aviso is used.
                        if (a9.o0_2.b(6000L, this) == suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val aviso = f as ResultadoDelAviso
                // After the wait, the captured ResultadoDelAviso is passed to y1_2.b.h together
                // with null.
                y1_2.b.h(aviso, null)
                return Unit
            }
            else -> {
                when (e) {
                    0 -> {
                        result.throwOnFailure()
                        val state = f as z5.m_2
                        // The c member of the state must be a p7.c0_2, or the cast throws before
                        // any suspension.
                        val repository = state.c as p7.c0_2
                        val servers = repository.n
                        val predicate = a6.e_2(2, 10, null)
                        e = 1
                        val value = d9.u0_2.l(servers, predicate, this)
                        if (value == suspended) return suspended
                        // Same call as branch 12 but with 10 in the predicate, and unlike branch
                        // 12 the value from l is returned as is, either here or after a resume.
                        return value
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return result.value
            }
        }
    }
}
