/*
 * Receives emitted values and folds each one into the view model's _state by building an
 * InitialLoadState copy from the value currently held. The branch set at construction decides what
 * is expected: 0 takes a List, and every other value takes a Long. Every branch retries its update
 * until h accepts it.
 */
package app.catalog.sync;

import com.dorvivik.feature.splash.InitialLoadViewModel;

import d9.f1_2;
import d9.m0_2;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class ViewModelCollector implements d9.j_2 {
  /**
   * 0 handles a List; 1 and all other values handle a Long through identical code.
   */
  public final int branch;

  public final InitialLoadViewModel viewModel;

  public ViewModelCollector(InitialLoadViewModel initialLoadViewModel, int branch) {
    this.branch = branch;
    this.viewModel = initialLoadViewModel;
  }

  @Override
  public final Object emit(Object obj, Continuation continuation) {
    f1_2 mutableStateFlow;
    Object value;
    InitialLoadState initialLoadStateCopy;
    m0_2 stateFlow;
    InitialLoadState initialLoadState;
    switch (this.branch) {
      case 0:
        // A value that is not a List throws ClassCastException here, before the state is read.
        List items = (List) obj;
        stateFlow =
            this.viewModel
                ._state;
        // Each pass rereads the current value and rebuilds the copy from it, so a rejected attempt
        // never reuses an older snapshot. The loop ends only when h returns true for the pair.
        do {
          mutableStateFlow = (f1_2) stateFlow;
          Object current = mutableStateFlow.getValue();
          initialLoadState = (InitialLoadState) current;
          // Passes the current wall-clock time as the second value and the result of c_2.C on the
          // emitted list as the last one. The trailing 2045 is passed to copy as is.
          initialLoadStateCopy =
              InitialLoadState.copy(
                  initialLoadState,
                  null,
                  System.currentTimeMillis(),
                  null,
                  null,
                  false,
                  false,
                  false,
                  null,
                  false,
                  null,
                  android.support.v4.media.session.c_2.C(items, false),
                  2045);
          // value is the same object the copy was built from, and it becomes the first argument
          // given to h.
          value = current;
        } while (!mutableStateFlow.h(value, initialLoadStateCopy));
        return c8.z_2.a;
      case 1:
        Long l = (Long) obj;
        stateFlow =
            this.viewModel
                ._state;
        do {
          mutableStateFlow = (f1_2) stateFlow;
          value = mutableStateFlow.getValue();
          initialLoadState = (InitialLoadState) value;
          // Puts the emitted Long in the tenth value position and passes 3071 to copy. A null Long
          // is handed on unchanged because nothing checks it first.
          initialLoadStateCopy =
              InitialLoadState.copy(
                  initialLoadState, null, 0L, null, null, false, false, false, null, false, l, null,
                  3071);
        } while (!mutableStateFlow.h(value, initialLoadStateCopy));
        return c8.z_2.a;
      // This is the same code as case 1, so every branch other than 0 and 1 behaves exactly like
      // 1.
      default:
        Long emittedValue = (Long) obj;
        stateFlow =
            this.viewModel
                ._state;
        do {
          mutableStateFlow = (f1_2) stateFlow;
          value = mutableStateFlow.getValue();
          initialLoadState = (InitialLoadState) value;
          initialLoadStateCopy =
              InitialLoadState.copy(
                  initialLoadState, null, 0L, null, null, false, false, false, null, false, emittedValue, null,
                  3071);
        } while (!mutableStateFlow.h(value, initialLoadStateCopy));
        return c8.z_2.a;
    }
  }
}
