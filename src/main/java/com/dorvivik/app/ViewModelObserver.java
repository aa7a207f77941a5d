/*
 * A lifecycle observer with two behaviours, chosen by which constructor built it. Mode 0 forwards
 * resume and pause to an UpdateViewModel and starts activity coroutines on resume. Mode 1 runs a
 * callback on each resume and turns a pending Boolean flag into an increment of an integer
 * counter. The three Object-typed fields are shared by both modes and cast back inside
 * onStateChanged, so each one must hold the type its mode expects. Only ON_RESUME, plus ON_PAUSE
 * in mode 0, has any effect.
 */
package com.dorvivik.app;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.dorvivik.feature.update.UpdateViewModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.functions.Function0;

import vpn.ConnectionInfo;
import vpn.VpnState;

public final class ViewModelObserver implements LifecycleEventObserver {
    public final int mode;
    public final Object owner;
    public final Object target;
    /**
     * In mode 0 this must hold a ConnectionInfo; in mode 1 it holds a Boolean flag that the
     * observer resets.
     */
    public final MutableState flow;

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        int mode = this.mode;
        Object target = this.target;
        MutableState flow = this.flow;
        Object owner = this.owner;
        switch (mode) {
            case 0:
                {
                    UpdateViewModel model = (UpdateViewModel) owner;
                    MainActivity activity = (MainActivity) target;
                    int initialFlag = MainActivity.$stable;
                    if (event == Lifecycle.Event.ON_RESUME) {
                        model.onActivityResumed();
                        // The connection state is read at resume time, so this extra coroutine
                        // starts only if the VPN is Connected at that moment. The coroutine below
                        // starts on every resume either way.
                        if (((ConnectionInfo) flow.getValue()).getState() == VpnState.Connected) {
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new MainActivityCoroutine(activity, null, 4));
                        }
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new MainActivityCoroutine(activity, null, 8));
                    }
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        model.onActivityPaused();
                    }
                    return;
                }
            default:
                {
                    Function0 action = (Function0) owner;
                    MutableState targetState = (MutableState) target;
                    if (event == Lifecycle.Event.ON_RESUME) {
                        action.invoke();
                        // The action runs on every resume, but the counter moves only when the
                        // flag was set. For example, flag true with counter 3 becomes flag false
                        // with counter 4; a later resume with the flag still false leaves the
                        // counter at 4.
                        if ((Boolean) flow.getValue()) {
                            flow.setValue(Boolean.FALSE);
                            targetState.setValue(((Number) targetState.getValue()).intValue() + 1);
                        }
                    }
                    return;
                }
        }
    }

    public ViewModelObserver(UpdateViewModel owner, MainActivity target, MutableState flow) {
        mode = 0;
        this.owner = owner;
        this.target = target;
        this.flow = flow;
    }

    /**
     * The parameter order is action, flag, counter, which differs from the field order. Swapping
     * the two MutableState arguments still compiles, but the Number cast on resume would then
     * throw a ClassCastException.
     */
    public ViewModelObserver(Function0 owner, MutableState flow, MutableState target) {
        mode = 1;
        this.owner = owner;
        this.flow = flow;
        this.target = target;
    }

}
