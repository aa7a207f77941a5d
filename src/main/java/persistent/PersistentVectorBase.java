/*
 * Base for the persistent list types, where membership is decided by indexOf and every iterator,
 * plain or list, starts from listIterator(0). Changes are expressed as abstract methods that
 * return another list, and withAll adds a whole collection through one builder.
 */
package persistent;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Read-only list base of the persistent list types. Lookups and iteration go through
 * {@code indexOf} and {@code listIterator(int)}; the structural operations return new lists.
 */
public abstract class PersistentVectorBase extends d8.e_2 implements List, Collection, p8.a_2 {
	@Override public final boolean contains(Object element) {
		return indexOf(element) != -1;
	}

	@Override public final boolean containsAll(Collection elements) {
		Iterable it = elements;
		if (it instanceof Collection) {
			// An empty argument returns true at once; otherwise the loop stops at the first
			// element not found.
			if (((Collection) it).isEmpty()) return true;
		}
		for (Object item : it) if (!contains(item)) return false;
		return true;
	}

	public PersistentVectorBase withAll(Collection elements) {
		// The whole collection goes into one builder and is built once, rather than one plus call
		// and one new list per element.
		PersistentVectorBuilder b = builder();
		b.addAll(elements);
		return b.build();
	}

	@Override public final Iterator iterator() { return listIterator(0); }
	@Override public final ListIterator listIterator() { return listIterator(0); }
	/**
	 * The bounds and this list are handed to n0.a_2 as they stand.
	 */
	@Override public final List subList(int fromIndex, int toIndex) { return new n0.a_2(this, fromIndex, toIndex); }

	public abstract PersistentVectorBase withSet(int i, Object element);

	public abstract PersistentVectorBase plus(Object element);

	public abstract PersistentVectorBuilder builder();

	public abstract PersistentVectorBase filtered(Predicate predicate);

	public abstract PersistentVectorBase withoutIndex(int i);

	public abstract PersistentVectorBase withInsert(int i, Object element);

	public PersistentVectorBase() {
		super(0);
	}
}
