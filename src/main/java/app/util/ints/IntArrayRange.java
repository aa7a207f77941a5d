/*
 * Presents the slice array[from, to) of an int array as a fixed-size List of Integer without
 * copying. get and set read and write the shared array, so every range over that array sees the
 * changes. Searches, equality and hashing cover only the slice, and subList returns another view
 * over the same array with shifted bounds.
 */
package app.util.ints;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class IntArrayRange extends AbstractList implements RandomAccess, Serializable  {
    public final int[] array;
    public final int from;
    public final int to;

    /**
     * Note the argument order (from, to, array); size() is to - from.
     */
    public IntArrayRange(int from, int to, int[] array) {
        this.array = array;
        this.from = from;
        this.to = to;
    }

    @Override // java.util.List, java.util.Collection
    public final boolean contains(Object obj) {
        if (obj instanceof Integer) {
            int index = this.from;
            // r4.a_2.A receives the array, the value and the [from, to) bounds, and a result of -1
            // means the value was not found.
            return r4.a_2.A(this.array, ((Integer) obj).intValue(), index, this.to) != -1;
        }
        return false;
    }

    @Override // java.util.List
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IntArrayRange) {
            IntArrayRange range = (IntArrayRange) obj;
            int size = size();
            if (range.size() != size) {
                return false;
            }
            for (int idx = 0; idx < size; idx++) {
                // Elements are compared by offset from each range's own start, so [5, 6] at from 0
                // equals [5, 6] at from 3 in another array.
                if (this.array[this.from + idx] != range.array[range.from + idx]) {
                    return false;
                }
            }
            return true;
        }
        // Any other object falls back to AbstractList's element-by-element list comparison.
        return super.equals(obj);
    }

    @Override // java.util.List
    public final Object get(int i) {
        r4.a_2.h(i, size());
        int idx = this.from;
        // i is relative to the slice: with from 2, i = 1 reads array[3].
        return Integer.valueOf(this.array[i + idx]);
    }

    @Override // java.util.List
    public final int hashCode() {
        int from = this.from;
        int result = 1;
        for (int idx = from; idx < this.to; idx++) {
            // Uses the same 31-based hash a List of these Integers would produce: a one-element
            // slice holding 4 gives 1*31+4 = 35.
            result = (result * 31) + this.array[idx];
        }
        return result;
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof Integer) {
            int index = this.from;
            int match = r4.a_2.A(this.array, ((Integer) obj).intValue(), index, this.to);
            if (match >= 0) {
                // match is an absolute array index, so subtracting from gives the slice position:
                // match 5 with from 3 returns 2.
                return match - from;
            }
            return -1;
        }
        return -1;
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        return false;
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int value = ((Integer) obj).intValue();
        // Scans backwards from to - 1 down to from. Passing below from sets search to -1, which
        // means not found.
        int search = this.to - 1;
        while (true) {
            int i = this.from;
            if (search < i) {
                search = -1;
                break;
            }
            if (this.array[search] == value) {
                break;
            }
            search--;
        }
        if (search >= 0) {
            return search - from;
        }
        return -1;
    }

    @Override // java.util.List
    public final Object set(int i, Object obj) {
        int valueAt;
        Integer value = (Integer) obj;
        r4.a_2.h(i, size());
        int index = this.from;
        valueAt = this.array[index + i];
        value.getClass();
        // A null argument fails at getClass before the write. The Integer is unboxed into the
        // shared array, and the old element is returned boxed.
        this.array[index + i] = value;
        return valueAt;
    }

    @Override // java.util.Collection, java.util.List
    public final int size() {
        return this.to - this.from;
    }

    @Override // java.util.List
    public final List subList(int fromIndex, int toIndex) {
        r4.a_2.k(fromIndex, toIndex, size());
        // When fromIndex equals toIndex, the shared empty list is returned instead of a view.
        if (fromIndex == toIndex) {
            return Collections.EMPTY_LIST;
        }
        int idx = this.from;
        // The bounds shift by this.from: subList(1, 3) of a range that starts at 4 covers array[5,
        // 7).
        return new IntArrayRange(idx + fromIndex, idx + toIndex, this.array);
    }

    @Override // java.util.AbstractCollection, java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder(size() * 5);
        sb.append('[');
        sb.append(this.array[this.from]);
        // The loop starts after the first element, so separators fall only between values.
        for (int i = this.from + 1; i < this.to; i++) {
            sb.append(", ");
            sb.append(this.array[i]);
        }
        sb.append(']');
        return sb.toString();
    }
}
