/*
 * Bundles unrelated handlers behind one no-argument invoke, chosen by kind. Four constructors fix
 * kinds 0, 2, 3 and 4; only the five-argument constructor takes kind explicitly, so it alone
 * produces kinds 1, 5 and the default branch. The four Object slots hold different types per kind
 * and invoke casts them back, so the layout a constructor fills must match the branch that reads
 * it. The handlers update k0.d1_2 states, call view-model methods, pass work to a9.h0_2.o, or
 * forward an error report to a callback.
 */
package app.catalog;

import app.catalog.sync.InitialLoadScreenKt;
import app.catalog.sync.InitialLoadState;
import app.layout.ActivationResult;
import app.ui4.PendingResultGate;
import app.update.EstadoCancelacion;
import app.vpn3.CausaTunel;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.profile.MiCuentaViewModel;
import com.dorvivik.feature.update.ErrorReason;
import com.dorvivik.feature.update.UpdateComposables;

import java.util.List;
import java.util.Map;

public final class ViewActions implements o8.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object third;

    public ViewActions(a9.d0_2 scope, k0.d1_2 pending, Map entries,
                       k0.d1_2 state) {
        this.kind = 0;
        this.first = scope;
        this.second = pending;
        this.third = entries;
        this.fourth = state;
    }

    /**
     * The third argument is stored in fourth and the fourth in third, and callers must follow that
     * swap. For kind 1, for example, invoke reads the q.m1_2 from fourth and the b1.u_2 from
     * third.
     */
    public ViewActions(Object first, Object second, Object fourth,
                       Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }

    public ViewActions(HomeViewModel viewModel, o8.a_2 onClosed, a9.d0_2 scope,
                       k0.d1_2 visible, List items,
                       Map entries, k0.d1_2 firstState, k0.d1_2 secondState) {
        this.kind = 2;
        this.first = viewModel;
        this.fourth = onClosed;
        this.second = visible;
        this.third = items;
    }

    public ViewActions(PendingResultGate gate, MiCuentaViewModel viewModel, k0.d1_2 selected,
                       k0.d1_2 requested) {
        this.kind = 3;
        this.first = gate;
        this.third = viewModel;
        this.second = selected;
        this.fourth = requested;
    }

    public ViewActions(PantallaDeError screen, ActivationResult result, k0.d1_2 state,
                       o8.c_2 callback) {
        this.kind = 4;
        this.first = screen;
        this.fourth = result;
        this.second = state;
        this.third = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                a9.d0_2 scope = (a9.d0_2) first;
                k0.d1_2 pending = (k0.d1_2) second;
                Map entries = (Map) third;
                k0.d1_2 state = (k0.d1_2) fourth;
                // pending is cleared before the a9.k1_2 built from entries and state is handed to
                // a9.h0_2.o, so this reset happens whatever that call then does.
                pending.setValue(null);
                a9.h0_2.o(scope, null, new a9.k1_2(entries, state, null, 5), 3);
                break;
            }
            case 1: {
                a9.d0_2 scope = (a9.d0_2) first;
                k0.d1_2 visible = (k0.d1_2) second;
                q.m1_2 state = (q.m1_2) fourth;
                b1.u_2 requester = (b1.u_2) third;
                // Hides visible, then passes a ScrollAnimationLambda for state to the same
                // a9.h0_2.o call. It then calls b1.u_2.b on requester; any Throwable from that
                // last call goes to t4.a_2.s instead of escaping invoke.
                visible.setValue(Boolean.FALSE);
                a9.h0_2.o(scope, null, new ScrollAnimationLambda(state, null, 0), 3);
                try {
                    b1.u_2.b(requester);
                } catch (Throwable th) {
                    t4.a_2.s(th);
                }
                return c8.z_2.a;
            }
            case 2: {
                HomeViewModel viewModel = (HomeViewModel) first;
                o8.a_2 onClosed = (o8.a_2) fourth;
                ((k0.d1_2) second).setValue(Boolean.FALSE);
                viewModel.cerrarNovedades();
                onClosed.invoke();
                break;
            }
            case 3: {
                PendingResultGate gate = (PendingResultGate) first;
                MiCuentaViewModel viewModel = (MiCuentaViewModel) third;
                k0.d1_2 selected = (k0.d1_2) second;
                k0.d1_2 requested = (k0.d1_2) fourth;
                // selected receives the gate before pedirRenovacion is called, and requested turns
                // true only after that call returns.
                selected.setValue(gate);
                viewModel.pedirRenovacion();
                requested.setValue(Boolean.TRUE);
                break;
            }
            case 4: {
                PantallaDeError screen = (PantallaDeError) first;
                ActivationResult result = (ActivationResult) fourth;
                k0.v2_2 state = (k0.d1_2) second;
                o8.c_2 callback = (o8.c_2) third;
                String resultName = result.name();
                // The cause is read from the current InitialLoadState at invoke time. A null
                // causaDelTunel is passed on as a null name rather than skipped.
                CausaTunel cause = ((InitialLoadState) state.getValue()).causaDelTunel;
                InitialLoadScreenKt.reportLoadError(screen, resultName,
                        cause != null ? cause.name() : null, callback);
                break;
            }
            case 5: {
                PantallaDeError screen = (PantallaDeError) first;
                ErrorReason reason = (ErrorReason) second;
                o8.c_2 callback = (o8.c_2) fourth;
                // Here third holds the text and fourth the callback, the reverse of kind 4. A null
                // reason sends null as its name.
                UpdateComposables.reportUpdateError(screen, (String) third,
                        reason != null ? reason.name() : null, callback);
                break;
            }
            // Every kind above 5 or below 0 lands here and reads an EstadoCancelacion from the
            // state in second. A null value sends a null name.
            default: {
                PantallaDeError screen = (PantallaDeError) first;
                k0.v2_2 state = (k0.v2_2) second;
                o8.c_2 callback = (o8.c_2) fourth;
                String text = (String) third;
                EstadoCancelacion value = (EstadoCancelacion) state.getValue();
                UpdateComposables.reportUpdateError(screen, text,
                        value != null ? value.name() : null, callback);
                break;
            }
        }
        return c8.z_2.a;
    }
}
