/*
 * Abstract base with no members of its own, joining ViewModelComponent, Hilt's ViewModel factory
 * entry point and the generated-component marker into one type.
 */
package com.dorvivik.app;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelComponentBase
    implements
        ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        GeneratedComponent {}
