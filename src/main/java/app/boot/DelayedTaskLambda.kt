/*
 * Runs one of two suspending tasks on an owner, chosen by the kind passed at construction. Kind 0
 * waits on a block built from the owner with a 5000 ms limit. Any other kind follows the owner's e
 * field through ViewHolderDispatch and ExitCoordinator to a TunnelController and disconnects the
 * tunnel. Each branch has one suspension point, tracked by label: 0 runs the first step and 1
 * resumes after it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.boot

import androidx.lifecycle.a1_2
import androidx.room.m1_2
import app.coroutines.CoroutineBuilders
import app.log.ActivationScreens
import app.render.ViewHolderDispatch
import app.vpn2.TunnelController
import com.dorvivik.app.ExitCoordinator
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class DelayedTaskLambda(private val owner: a1_2, completion: Continuation<Any?>?, private val kind: Int) : SuspendLambda(1, completion), o8.c_2<Continuation<Any?>, Any?> {
    private var label = 0

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val completion = completion as Continuation<Any?>
        // Any kind other than 0 becomes 1. This changes nothing in invokeSuspend, which only tests
        // for 0.
        return when (kind) {
            0 -> DelayedTaskLambda(owner, completion, 0)
            else -> DelayedTaskLambda(owner, completion, 1)
        }
    }

    /**
     * Each call works on a fresh copy, so label starts at 0. The Unit result only starts the first
     * step.
     */
    override fun invoke(p1: Continuation<Any?>): Any? = (create(p1) as DelayedTaskLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        var result: Any? = result.value
        when (kind) {
            0 -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                // A label other than 0 or 1 means the machine was resumed without being started,
                // so it throws.
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, the awaited value is only checked for failure and then dropped.
                    ActivationScreens.throwIfFailure(result)
                } else {
                    ActivationScreens.throwIfFailure(result)
                    this.label = 1
                    // If the 5000 ms wait suspends, COROUTINE_SUSPENDED goes back to the caller.
                    // This method then runs again with label 1.
                    if (CoroutineBuilders.awaitWithin(5000L, m1_2(owner, null, 2), this) == coroutine_suspended) return coroutine_suspended
                }
                return Unit
            }
            else -> {
                val coroutine_suspended2 = COROUTINE_SUSPENDED
                val `it` = Unit
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ActivationScreens.throwIfFailure(result)
                } else {
                    ActivationScreens.throwIfFailure(result)
                    this.label = 1
                    // Each cast must hold: e is a ViewHolderDispatch whose target is an
                    // ExitCoordinator holding a TunnelController. Otherwise a ClassCastException
                    // is thrown.
                    result = (((owner.e as ViewHolderDispatch).target as ExitCoordinator).vpnRepository as TunnelController).disconnectTunnel(this)
                    if (result == coroutine_suspended2) return coroutine_suspended2
                }
                // Returns Unit whatever disconnectTunnel produced.
                return `it`
            }
        }
    }
}
