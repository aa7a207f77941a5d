/*
 * List iterator over either an array slice or one element, picked by the constructor used;
 * position and bounds come from the inherited index, hasNext and hasPrevious.
 */
package persistent;

import java.util.NoSuchElementException;

public final class ArrayIterator extends ListIteratorBase {

	// 0: iterates over an array; 1: over a single element
	public final int kind;
	public final Object value;

	public ArrayIterator(Object[] array, int offset, int count) {
		super(offset, count);

		this.kind = 0;
		this.value = array;
	}

	/**
	 * Single-element mode: next and previous always return the same element and only move index by
	 * one.
	 */
	public ArrayIterator(Object element, int end) {
		super(end, 1);

		this.kind = 1;
		this.value = element;
	}

	@Override
	public final Object next() {
		switch (kind) {
			case 0:
				if (!this.hasNext()) throw new NoSuchElementException();
				// Post-increment returns the current slot and then advances, while previous
				// pre-decrements, so next followed by previous yields the same element twice.
				return ((Object[]) value)[index++];

			default:
				if (!this.hasNext()) throw new NoSuchElementException();
				// The index still has to move so that hasNext and hasPrevious change after the
				// call.
				index++;
				return value;
		}
	}

	@Override
	public final Object previous() {
		switch (kind) {
			case 0:
				if (!this.hasPrevious()) throw new NoSuchElementException();
				return ((Object[]) value)[--index];

			default:
				if (!this.hasPrevious()) throw new NoSuchElementException();
				index--;
				return value;
		}
	}
}
