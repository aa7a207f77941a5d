/*
 * Collects a SavedStateHandle and a ViewModelLifecycle for one ViewModel, then creates a
 * HiltViewModelMapProvider tied to the application and retained components given to the
 * constructor. Both setters must be called before build(). Each setter rejects null and returns
 * this for chaining.
 */
package com.dorvivik.app;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewModelComponentBuilderImpl implements HiltViewModelComponentBuilder {
    public final HiltAppComponent appComponent;

    public final ActivityRetainedComponentImpl retainedComponent;

    /**
     * Null until savedStateHandle() is called, and build() checks it first.
     */
    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    public ViewModelComponentBuilderImpl(
            HiltAppComponent appComponent,
            ActivityRetainedComponentImpl retainedComponent) {
        this.appComponent = appComponent;
        this.retainedComponent = retainedComponent;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle){
        this.savedStateHandle=Preconditions.checkNotNull(savedStateHandle);
        return this;
    }


    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle){
        this.viewModelLifecycle=Preconditions.checkNotNull(viewModelLifecycle);
        return this;
    }

    @Override
    public ViewModelComponent build() {
        Preconditions.checkBuilderRequirement(savedStateHandle,SavedStateHandle.class);
        // If either setter was skipped, build() throws IllegalStateException naming the missing
        // type. The builder can be built more than once, and each call creates a new provider from
        // the same fields.
        Preconditions.checkBuilderRequirement(viewModelLifecycle,ViewModelLifecycle.class);
        return new HiltViewModelMapProvider(appComponent, retainedComponent, savedStateHandle);
    }
}
