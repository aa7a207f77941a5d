/*
 * Packs the bodies of several one-argument callbacks into one class: each constructor fixes caseId
 * and stores four captured values, and invoke casts them back to the types its case expects before
 * acting on the argument p0. Case 0, case 4 and any other unlisted id register a
 * LifecycleResumeObserver on the owner's lifecycle and remove it in the DisposableEffectScope's
 * onDispose, so the observer lives only as long as the effect. Cases 1 to 3 update captured state
 * or forward to captured callbacks and return Unit.
 */
package com.dorvivik.app

import android.os.Bundle
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import app.catalog.ContentDetailUiState
import app.catalog.ContentTypeLambda
import app.catalog.EpisodeRowItem
import com.dorvivik.feature.update.UpdateViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * One-argument callback shared by several screens; [caseId] picks which body runs
 * over the four captured values.
 */
class DispatchingLambda private constructor(
    val caseId: Int,
    val capturedFirst: Any?,
    val capturedSecond: Any?,
    val capturedThird: Any?,
    val capturedFourth: Any?,
) : (Any?) -> Any? {
    /**
     * caseId 4 has no branch of its own, so it runs the else branch, which expects exactly this
     * argument order.
     */
    constructor(owner: LifecycleOwner, onResume: () -> Unit, current: MutableState<*>, resumed: MutableState<*>) : this(4, owner, onResume, current, resumed)
    /**
     * Arguments are stored out of order: job becomes capturedThird and lastActivity becomes
     * capturedSecond, matching the casts in case 1.
     */
    constructor(onFocusChanged: (Boolean) -> Unit, job: MutableState<*>, lastActivity: MutableState<*>, showChrome: MutableState<*>) : this(1, onFocusChanged, lastActivity, job, showChrome)
    /**
     * The fourth value comes before the third in this parameter list, so callers must pass them in
     * that order.
     */
    constructor(first: Any?, second: Any?, fourth: Any?, third: Any?, caseId: Int) : this(caseId, first, second, third, fourth)

    /**
     * A captured value whose type does not match its case fails with ClassCastException only when
     * invoke runs, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (caseId) {
        0 -> {
            val owner = capturedFirst as LifecycleOwner
            val vm = capturedSecond as UpdateViewModel
            val onReadyToLaunch = capturedFourth as MainActivity
            val initializedRef = capturedThird as MutableState<*>
            val initialFlag = MainActivity.initialFlag
            val scope = p0 as DisposableEffectScope
            val observer = LifecycleResumeObserver(vm, onReadyToLaunch, initializedRef)
            owner.lifecycle.addObserver(observer)
            scope.onDispose {
                owner.lifecycle.removeObserver(observer)
            }
        }
        1 -> {
            val onFocusChanged = capturedFirst as (Boolean) -> Unit
            val job = capturedThird as State<Job?>
            val lastActivity = capturedSecond as MutableState<Long>
            val showChrome = capturedFourth as MutableState<Boolean>
            val focus = p0 as b1.y_2
            onFocusChanged(focus.b())
            // When b() is false, the pending job is cancelled, lastActivity is reset to 0 and
            // showChrome is turned off; onFocusChanged has already received the value either way.
            if (!focus.b()) {
                job.value?.cancel(null)
                lastActivity.value = 0L
                showChrome.value = false
            }
            Unit
        }
        2 -> {
            val episodes = capturedFirst as List<*>
            val uiState = capturedSecond as ContentDetailUiState
            val onEpisodeClick = capturedFourth as Function3<*, *, *, *>
            val progressByEpisodeId = capturedThird as k0.c1_2
            val episodesRow = p0 as x.g
            episodesRow.o(episodes.size, c0.n_2(a9.u_2(7), episodes, 7), ContentTypeLambda(2, episodes), s0.c_2(-1091073711, EpisodeRowItem(episodes, uiState, onEpisodeClick, progressByEpisodeId), true))
            Unit
        }
        3 -> {
            val sawEpisodePicker = capturedFirst as Ref.BooleanRef
            val handleCardClick = capturedSecond as z3.f_2
            val entry = capturedFourth as w3.u_2
            val scope = capturedThird as Bundle?
            val backStackEntry = p0 as w3.j_2
            // The flag is set before handleCardClick.a runs, so it is already true even if that
            // call throws.
            sawEpisodePicker.element = true
            handleCardClick.a(entry, scope, backStackEntry, d8.v_2.d)
            Unit
        }
        else -> {
            val owner = capturedFirst as LifecycleOwner
            val onResume = capturedSecond as () -> Unit
            val current = capturedThird as MutableState<*>
            val resumed = capturedFourth as MutableState<*>
            val scope = p0 as DisposableEffectScope
            val observer = LifecycleResumeObserver(onResume, current, resumed)
            owner.lifecycle.addObserver(observer)
            scope.onDispose {
                owner.lifecycle.removeObserver(observer)
            }
        }
    }
}
