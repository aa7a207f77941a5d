/*
 * Zero-argument callback whose five Object fields are cast to different types for each kind, so
 * each creator must pass the types its kind expects or invoke throws ClassCastException. Kind 0
 * routes an error action either to the renderer or to an activation reset. Kind 1 marks progress
 * and launches a catalog coroutine. Kind 2 and above hide a panel and launch a
 * SuspendDispatchLambda, and kind 2 first clears search history. Every path returns Unit.INSTANCE.
 */
package activation;

import app.catalog.CatalogItem2;
import app.coroutines.CoroutineBuilders;
import app.coroutines.CoroutineScope;
import app.retry.AccountSource;
import app.retry.ErrorAction;
import app.search.KeyboardLayout;
import app.search.SuspendDispatchLambda;
import app.tasks.DispatchingSuspendLambda;
import app.ui2.ForwardAction;
import app.ui4.PendingResultGate;
import app.ui4.RendererBinding;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import com.dorvivik.feature.catalog.CatalogViewModel;
import com.dorvivik.feature.search.SearchViewModel;
import functions.Function0;
import lang.Unit;
import runtime.IndexStore;
import runtime.MutableState;
import v4.ActivationRouteKt;

import java.util.List;

public final class MultiAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public MultiAction(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
    @Override
    public final Object invoke() {
        switch (kind) {
        case 0: {
            ErrorAction action = (ErrorAction) first;
            RendererBinding binding = (RendererBinding) second;
            PantallaDeError error = (PantallaDeError) third;
            ActivationSuccessViewModel vm = (ActivationSuccessViewModel) fourth;
            Function0 onDone = (Function0) fifth;
            // REINICIAR_LA_APP sends the error id to the renderer under ACTIVACION and is skipped
            // when binding is null. Any other action resets activation through a ForwardAction
            // wrapping onDone.
            if (action == ErrorAction.REINICIAR_LA_APP) {
                if (binding != null) {
                    binding.renderer.invoke(AccountSource.ACTIVACION, error.getId());
                }
            } else {
                vm.resetActivation(new ForwardAction(5, onDone));
            }

            return Unit.INSTANCE;
        }
        case 1: {
            CoroutineScope scope = (CoroutineScope) first;
            MutableState progress = (MutableState) second;
            CatalogViewModel vm = (CatalogViewModel) third;
            CatalogItem2 item = (CatalogItem2) fourth;
            MutableState playAttempt = (MutableState) fifth;
            // progress becomes true before the coroutine is launched, so it is already set when
            // the launched work begins.
            progress.setValue(Boolean.TRUE);
            CoroutineBuilders.launch(scope, null, new DispatchingSuspendLambda(vm, item, playAttempt, null, 8), 3);
            break;
        }
        case 2: {
            SearchViewModel vm = (SearchViewModel) first;
            List history = (List) second;
            MutableState visible = (MutableState) third;
            CoroutineScope scope = (CoroutineScope) fourth;
            IndexStore index = (IndexStore) fifth;
            // History is cleared and the panel hidden before the gate lookup, which reads the
            // history list captured at construction, not the view model.
            vm.clearHistory();
            visible.setValue(Boolean.FALSE);
            // The index is KeyboardLayout.keyIndex of the last index of keyRows and 1. history
            // must be at least that long, or get throws IndexOutOfBoundsException.
            PendingResultGate state = (PendingResultGate) history.get(KeyboardLayout.keyIndex(ActivationRouteKt.lastIndex(KeyboardLayout.keyRows), 1));
            CoroutineBuilders.launch(scope, null, new SuspendDispatchLambda(state, history, index, null, 0), 3);
            break;
        }
        default: {
            // The default kind takes the gate directly from its first field instead of reading it
            // from history, and it has no view model to clear.
            PendingResultGate current = (PendingResultGate) first;
            MutableState visible = (MutableState) second;
            CoroutineScope scope = (CoroutineScope) third;
            List history = (List) fourth;
            IndexStore index = (IndexStore) fifth;
            visible.setValue(Boolean.FALSE);
            CoroutineBuilders.launch(scope, null, new SuspendDispatchLambda(current, history, index, null, 0), 3);
            break;
        }
    }
        return Unit.INSTANCE;
    }
}
