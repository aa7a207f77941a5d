/*
 * List iterator over a persistent vector held as a trie of full 32-slot blocks plus a tail array.
 * Forward steps drain the TrieIterator first and then read the tail, and backward steps leave the
 * tail before re-entering the trie, keeping index in step with both.
 */
package persistent;

import java.util.NoSuchElementException;

public final class PersistentVectorIterator extends ListIteratorBase {
	public final Object[] tail;
	public final TrieIterator trieIterator;

	public PersistentVectorIterator(int index, int size, int shift, Object[] root, Object[] tail) {
		super(index, size);

		this.tail = tail;

		// Elements before the last 32-element block are in the trie, the rest in the tail.
		final int trieSize = (size - 1) & ~0x1f;
		// Example: size 70 gives 69 & ~31 = 64, so elements 0 to 63 are in the trie and 64 to 69
		// in the tail, and a start at 66 clamps to 64. Size 32 gives 0, so a single full block
		// sits wholly in the tail.
		final int trieIndex = index > trieSize ? trieSize : index;

		trieIterator = new TrieIterator(root, trieIndex, trieSize, shift);
	}

	@Override
	public final Object next() {
		if (!hasNext()) throw new NoSuchElementException();

		if (trieIterator.hasNext()) {
			++index;
			return trieIterator.next();
		} else {
			// Tail offset is index minus trie size; with a trie of 64, index 65 reads tail[1].
			return tail[(index++) - trieIterator.size];
		}
	}

	@Override
	public final Object previous() {
		if (!hasPrevious()) throw new NoSuchElementException();

		// While index is above the trie size, the previous element is still in the tail.
		if (index > trieIterator.size) {
			return tail[--index - trieIterator.size];
		} else {
			--index;
			return trieIterator.previous();
		}
	}
}
