/*
 * Coroutine body for an update check started on demand, written as a resumable state machine
 * driven by label. On start it sets the UI to ContentRef. A non-blank override setting is turned
 * into a state, published and returned, with no network check. Otherwise it builds a StartWithTrue
 * check, registers rerun and state hooks on AppLogBuffer, and runs it, possibly suspending and
 * resuming at label 1. A result without a normal manifest shows ErrorState. Any other result is
 * stored in updateStateHolder and mapped to a UI state. Every thrown error reaches one shared tail
 * that logs it and shows ErrorState.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import android.util.Log
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.UpdateCheckViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import manifest.DefaultManifestUrl

class OnDemandCheckLambda(
    val model: UpdateCheckViewModel,
    val overrideSetting: String,
    val overrideCode: Long,
    val currentVersion: String,
    val flavor: String,
    val channel: String,
    val channelOverride: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * 0 means not yet started, and 1 means waiting for checkRun's result. Any other value throws.
     */
    var label: Int = 0

    /**
     * Copies every captured value into a fresh instance bound to the new completion, so each run
     * starts at label 0. The value argument is not used.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return OnDemandCheckLambda(
            model,
            overrideSetting,
            overrideCode,
            currentVersion,
            flavor,
            channel,
            channelOverride,
            completion as Continuation<Any?>,
        )
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as OnDemandCheckLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(value: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        // The block evaluates to the Throwable that ended the check. Each successful path returns
        // from invokeSuspend directly, so the code after the block runs only on failure.
        val failure: Throwable = run check@{
            var outcome: Any? = null
            when (label) {
                0 -> {
                    // Sits outside any try, so a failed start result propagates to the caller
                    // instead of reaching ErrorState.
                    value.getOrThrow()
                    model._ui.value = ContentRef
                    if (!overrideSetting.isBlank()) {
                        val kind = model.buildOverrideState(overrideSetting, overrideCode, currentVersion)
                        // Records the override state as AppLogBuffer's state source before it is
                        // stored and shown.
                        AppLogBuffer.stateSource = FileData(kind, null, 0)
                        model.updateStateHolder.setState(kind)
                        // Suggest and Force both map to ActionLambda with the version name and
                        // release notes. UpToDate shows the current version.
                        model._ui.value = when (kind) {
                            is UpdateState.Suggest ->
                                ActionLambda(kind.apk.versionName, kind.releaseNotes)
                            is UpdateState.Force ->
                                ActionLambda(kind.apk.versionName, kind.releaseNotes)
                            is UpdateState.UpToDate -> UpToDateState(currentVersion)
                        }
                        return Unit
                    }

                    try {
                        // Debuggable builds check the flavor's channel as given; release builds use the default.
                        val debuggable = (model.context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        val manifestSource = if (debuggable) flavor else DefaultManifestUrl.current()
                        val repository = model.updateRepository
                        val context = model.context
                        val check = StartWithTrue(
                            context,
                            repository,
                            manifestSource,
                            overrideCode,
                            channel,
                            channelOverride,
                            null,
                        )
                        val checkRun = OnDemandCheckRun(check, null)
                        // Both hooks are registered before the run starts, so AppLogBuffer can
                        // re-run or read this check while it is suspended.
                        AppLogBuffer.checkRunner = RecheckLambda(checkRun, null)
                        AppLogBuffer.stateSource = CheckOutcomeLambda(check, null)
                        // Set before the call, so a later resume enters branch 1.
                        label = 1
                        outcome = checkRun.invoke(this)
                        // If the run suspended, the marker is handed up. The result arrives later
                        // through invokeSuspend with label 1.
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (ex: Throwable) {
                        return@check ex
                    }
                }
                // A failed resume result is rethrown here and turned into the shared failure path.
                1 -> try {
                    outcome = value.getOrThrow()
                } catch (ex: Throwable) {
                    return@check ex
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

            try {
                // A result that is not a Comprobacion throws ClassCastException, which is caught
                // below as a failure.
                val result = outcome as CanalDePruebas.Comprobacion
                // A missing normal manifest only logs a warning, not the error log, before showing
                // ErrorState.
                if (result.manifiestoNormal == null) {
                    Log.w("ETV_UPDATE", "On-demand check: no manifest (network + cache fail)")
                    model._ui.value = ErrorState()
                    return Unit
                }

                val state = result.estado
                // The state is stored in the holder before the UI changes.
                model.updateStateHolder.setState(state)
                model._ui.value = when (state) {
                    is UpdateState.UpToDate -> UpToDateState(currentVersion)
                    is UpdateState.Suggest ->
                        ActionLambda(state.apk.versionName, state.releaseNotes)
                    is UpdateState.Force ->
                        ActionLambda(state.apk.versionName, state.releaseNotes)
                }
                return Unit
            } catch (ex: Throwable) {
                ex
            }
        }
        Log.e("ETV_UPDATE", "On-demand check failed: ${failure.message}", failure)
        model._ui.value = ErrorState()
        return Unit
    }
}
