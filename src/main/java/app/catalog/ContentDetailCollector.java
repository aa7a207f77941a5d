/*
 * Feeds values emitted by a flow into a ContentDetailViewModel. In mode 0, each emitted Pair only
 * triggers anotarEnPantalla. In other modes, each emitted Long is written into the view model's
 * _uiState as a new ContentDetailUiState copy. emit makes no suspending call and returns Unit
 * directly.
 */
package app.catalog;

import com.dorvivik.feature.catalog.ContentDetailViewModel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ContentDetailCollector implements FlowCollector {
    public final int mode;
    public final ContentDetailViewModel viewModel;

    public ContentDetailCollector(ContentDetailViewModel contentDetailViewModel, int mode) {
        this.mode = mode;
        this.viewModel = contentDetailViewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                // The cast throws if anything other than a Pair arrives. The pair's contents are
                // never read.
                Pair pair = (Pair) obj;
                this.viewModel.anotarEnPantalla();
                return Unit.INSTANCE;
            default:
                Long emitted = (Long) obj;
                d9.m0_2 uiState = this.viewModel._uiState;
                // Retry until the state update is applied atomically
                while (true) {
                    d9.f1_2 stateFlow = (d9.f1_2) uiState;
                    Object value = stateFlow.getValue();
                    ContentDetailUiState contentDetailUiState = (ContentDetailUiState) value;
                    // The emitted Long is the second argument of copy. The loop exits only when h
                    // returns true. Otherwise it re-reads the current value and rebuilds the copy
                    // from it, so the write is always based on the latest state it saw.
                    if (stateFlow.h(value, ContentDetailUiState.copy(contentDetailUiState, emitted, false, null, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, 0, null, 0, 0L, 0L, false, 0L, 0L, false, null, -2, 127))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}
