/*
 * Builds view-scoped Hilt components from a stored View, and also hides the soft keyboard for that
 * view. The view must be set, through the constructor, view() or view_2(), before build() or
 * build_2(). Both build methods check it and then return a new ViewAndServiceComponentImpl.
 */
package com.dorvivik.app;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.internal.Preconditions;

public class ViewComponentBuilderImpl implements ViewComponentBuilderBase {
    public View view;

    public ViewComponentBuilderImpl(View view) {
        this.view = view;
    }

    /**
     * Returns without doing anything when no view is set. Otherwise it asks the
     * INPUT_METHOD_SERVICE manager to hide the keyboard for the view's window, with flags 0.
     */
    public void hideSoftInput() {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
    }


    @Override
    public ViewComponentBuilder view(View view) {
        // Rejects null with NullPointerException, so a setter call never clears a view that
        // build() relies on.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }

    @Override
    public ViewComponent build() {
        // Throws IllegalStateException while view is still null. The view is not passed into the
        // new component.
        Preconditions.checkBuilderRequirement(this.view, View.class);
        return new ViewAndServiceComponentImpl();
    }

    public ViewComponentBuilderImpl view_2(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
    }

    public ViewWithFragmentComponent build_2() {
        Preconditions.checkBuilderRequirement(this.view, View.class);
        return new ViewAndServiceComponentImpl();
    }

    /**
     * Leaves view null, so hideSoftInput does nothing and both build methods throw until a view is
     * set.
     */
    public ViewComponentBuilderImpl() {}
}
