/*
 * Packs twelve screen actions (eleven numbered cases and a default) into one Kotlin Function0
 * type. The int given at construction picks which branch invoke() runs, and the MainActivity
 * reference is the one piece of state every branch works on. Most branches call into the activity,
 * its registrar, its manager or its inactivity monitor, or start a coroutine in the activity's
 * lifecycle scope, and then return Unit at once. Cases 7 and 8 instead build and return a
 * RendererBinding. The object keeps no mutable state of its own, so one instance can be invoked
 * any number of times.
 */
package com.dorvivik.app;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.flow.MutableStateFlow;

import inactivity.InactivityStatus;
import inactivity.InactivityMonitor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.tasks.DispatchingSuspendLambda;

import app.telemetry.EventQueue;
import app.telemetry.Telemetry;

import app.update.model.TestModeStore;

import app.ui4.RendererBinding;

public final class MainScreenAction implements Function0 {
    /**
     * Fixed at construction and read only by invoke(). Values 0 to 10 pick a numbered case; any
     * other value, negative ones included, runs the inactivity-monitor branch.
     */
    public final int caseIndex;
    public final MainActivity activity;

    public MainScreenAction(MainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // Case 0 hands off to the activity and returns Unit without waiting for any
                    // result.
                    activity.scheduleBroadcastCheck();
                    break;
                }
            case 1:
                // Hides the close notice by writing false to its state, so observers of
                // showCrashNotice re-render.
                this.activity.showCrashNotice.setValue(Boolean.FALSE);
                break;
            case 2:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // Cases 2 and 4 make the same call, so either index gives the same behaviour;
                    // if one of them must change, split them deliberately.
                    activity.getRegistrar().abrirAjustes();
                    break;
                }
            case 3:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // The coroutine is bound to the activity's lifecycleScope, so it is cancelled
                    // when the activity is destroyed, and invoke() returns without waiting for it.
                    // The trailing int picks the coroutine's work and differs per case: 9 here, 2
                    // in case 5.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new MainActivityCoroutine(activity, null, 9));
                    break;
                }
            case 4:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    activity.getRegistrar().abrirAjustes();
                    break;
                }
            case 5:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new MainActivityCoroutine(activity, null, 2));
                    break;
                }
            case 6:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // Test mode is turned off before the telemetry call. A failure in logging goes
                    // to a failed Result and does not stop the clear and notice steps
                    // below.
                    TestModeStore.INSTANCE.setEnabled(activity, false);
                    try {
                        EventQueue sink = Telemetry.sink;
                        Telemetry.logAction("programa_pruebas:desactivado");
                    } catch (Throwable error) {
                        kotlin.ResultKt.createFailure(error);
                    }
                    // The order is: test mode off, event logged, manager cleared, content
                    // reloaded. Only the telemetry call is guarded, so if clear() throws,
                    // reloadContent() is skipped.
                    activity.getManager().clear();
                    activity.reloadContent();
                    break;
                }
            case 7:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // Cases 7 and 8 return a RendererBinding instead of Unit, so callers using
                    // these two indices must take the returned value. The two cases differ only in
                    // the ints passed to MainScreenContent and MainActivityCallback.
                    return new RendererBinding(new MainScreenContent(activity, 0, (byte) 0),
                            new MainActivityCallback(activity, 1));
                }
            case 8:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    return new RendererBinding(new MainScreenContent(activity, 10, (byte) 0),
                            new MainActivityCallback(activity, 0));
                }
            case 9:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    // This is the same lifecycle-bound launch as cases 3 and 5, but with a
                    // DispatchingSuspendLambda as the coroutine body.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new DispatchingSuspendLambda(activity, null, 3));
                    break;
                }
            case 10:
                {
                    MainActivity activity = this.activity;
                    int initialFlag = MainActivity.$stable;
                    activity.checkForUpdates();
                    break;
                }
            default:
                {
                    // Reached for every caseIndex outside 0 to 10. The stopped flag is cleared and
                    // the published state is forced to Active before restart() is called.
                    InactivityMonitor monitor = this.activity.getInactivityMonitor();
                    monitor.stopped = false;
                    MutableStateFlow state = monitor.getState();
                    InactivityStatus event = InactivityStatus.Active.INSTANCE;
                    // Unconditional update: no expected value
                    state.setValue(event);
                    monitor.restart();
                    break;
                }
        }
        // Every branch that breaks rather than returns ends here, handing the Function0 caller
        // Unit.
        return Unit.INSTANCE;
    }
}
