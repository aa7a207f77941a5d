/*
 * A Hilt builder that makes the activity-retained component under the application component. A
 * saved-state holder must be set first; build then checks it and creates the component from the
 * application component.
 */
package app.ui;

import com.dorvivik.app.ActivityRetainedComponentImpl;
import com.dorvivik.app.HiltAppComponent;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

/** Builds the activity-retained component under the application component. */
public final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
  public final HiltAppComponent singletonImpl;
  public final int kind;
  public SavedStateHandleHolder savedStateHandleHolder;

  public ActivityRetainedComponentBuilderImpl(HiltAppComponent singletonImpl, int kind) {
    this.singletonImpl = singletonImpl;
    this.kind = kind;
  }

  @Override
  public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
    // A null holder is rejected here at once, so it fails at this call and not at build time.
    this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
    return this;
  }

  @Override
  public ActivityRetainedComponent build() {
    // Build throws unless savedStateHandleHolder was called first on this builder.
    Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
    return new ActivityRetainedComponentImpl(singletonImpl);
  }
}
