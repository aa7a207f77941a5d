/*
 * Collects path drawing commands into a list in call order. Each drawing method appends one
 * command object, closePath appends a shared singleton, and addItem and addSpread append arbitrary
 * values. As a PathCommandSink it hands out the same list through sourceIterator, so consumers
 * read commands in the order they were added. The list-taking constructor keeps the caller's list
 * rather than a copy, so changes made from either side are visible to both.
 */
package app.path;

import grouping.PathCommandSink;

import vector.PathClose;
import vector.PathCurve;
import vector.PathMove;
import vector.PathLine;
import vector.PathQuad;
import vector.PathSmoothCurve;
import vector.PathHorizontal;
import vector.PathRelativeMove;
import vector.PathQuadSmooth;
import vector.PathVertical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class PathBuilder implements PathCommandSink {
    /**
     * Command list kept in insertion order; no method here removes or reorders entries.
     */
    public final ArrayList items;

    public PathBuilder(int i) {
        this.items = new ArrayList(i);
    }

    public final void addItem(Object obj) {
        this.items.add(obj);
    }

    /**
     * Flattens a container into the list. Arrays, Collections, other Iterables and Iterators are
     * added element by element in their own order, null is ignored, and any other type throws
     * UnsupportedOperationException. For example, a three-element array grows the list by three,
     * and an empty array leaves it unchanged.
     */
    public final void addSpread(Object obj) {
        if (obj == null) {
            return;
        }
        boolean z = obj instanceof Object[];
        ArrayList arrayList = this.items;
        if (z) {
            Object[] objArr = (Object[]) obj;
            if (objArr.length > 0) {
                // Reserves room once, so adding a large array does not grow the backing store
                // repeatedly.
                arrayList.ensureCapacity(arrayList.size() + objArr.length);
                Collections.addAll(arrayList, objArr);
                return;
            }
            return;
        }
        // Checked before Iterable so that Collections take the bulk addAll path; other Iterables
        // fall through to the manual loop.
        if (obj instanceof Collection) {
            arrayList.addAll((Collection) obj);
            return;
        }
        if (obj instanceof Iterable) {
            Iterator it = ((Iterable) obj).iterator();
            while (it.hasNext()) {
                arrayList.add(it.next());
            }
        } else {
            if (!(obj instanceof Iterator)) {
                throw new UnsupportedOperationException("Don't know how to spread " + obj.getClass());
            }
            Iterator it2 = (Iterator) obj;
            while (it2.hasNext()) {
                arrayList.add(it2.next());
            }
        }
    }

    public final void closePath() {
        this.items.add(PathClose.INSTANCE);
    }

    public final void cubicTo(float f, float f2, float f3, float f4, float f5, float f6) {
        this.items.add(new PathCurve(f, f2, f3, f4, f5, f6));
    }

    public final void horizontalTo(float f) {
        this.items.add(new PathHorizontal(f));
    }

    public final void lineTo(float f, float f2) {
        this.items.add(new PathLine(f, f2));
    }

    @Override
    public final Object keyOf(Object obj) {
        // Casts the key straight to String, so a non-String argument throws ClassCastException.
        return (String) obj;
    }

    public final void moveTo(float f, float f2) {
        this.items.add(new PathMove(f, f2));
    }

    public final void moveToRelative(float f, float f2) {
        this.items.add(new PathRelativeMove(f, f2));
    }

    public final void quadTo(float f, float f2, float f3, float f4) {
        this.items.add(new PathQuad(f, f2, f3, f4));
    }

    public final void quadToSmooth(float f, float f2, float f3, float f4) {
        this.items.add(new PathQuadSmooth(f, f2, f3, f4));
    }

    public final void smoothCubicTo(float f, float f2, float f3, float f4, float f5, float f6) {
        this.items.add(new PathSmoothCurve(f, f2, f3, f4, f5, f6));
    }

    @Override
    public final Iterator sourceIterator() {
        return this.items.iterator();
    }

    public final void verticalTo(float f) {
        this.items.add(new PathVertical(f));
    }

    public PathBuilder() {
        // Default initial capacity is 32 commands; the list still grows past that.
        this.items = new ArrayList(32);
    }

    public PathBuilder(ArrayList arrayList) {
        this.items = arrayList;
    }
}
