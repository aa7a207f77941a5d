/*
 * ViewGroup subclass that opts out of layout. It reports no children, measures to 0 by 0, ignores
 * layout and invalidation requests, and offers a drawChild overload that unwraps a ColorHolder
 * into the drawing target that the superclass drawChild expects.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import graphics.ColorModelHelper;
import graphics.ColorHolder;

public abstract class NoLayoutViewGroup extends ViewGroup {
    public final void drawChild(ColorHolder dyn, View view, long j) {
        super.drawChild(ColorModelHelper.unwrap(dyn), view, j);
    }

    @Override // android.view.ViewGroup
    public int getChildCount() {
        // Reports zero even when children are attached, so ViewGroup code that loops by count sees
        // none.
        return 0;
    }

    @Override // android.view.View
    public final void forceLayout() {
    }

    @Override // android.view.ViewParent
    public final ViewParent invalidateChildInParent(int[] iArr, Rect rect) {
        // Returning null stops the invalidation from travelling further up the parent chain.
        return null;
    }

    @Override // android.view.View
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
    }

    @Override // android.view.View, android.view.ViewParent
    public final void requestLayout() {
    }

    public NoLayoutViewGroup(Context context) {
        super(context);
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        setMeasuredDimension(0, 0);
    }
}
