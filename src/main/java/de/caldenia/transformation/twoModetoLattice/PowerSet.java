/*
 * Produces every subset of a copied element list, one per call to next(). A boolean array acts as
 * a little-endian binary counter: the subset is built from the current bits, and then the counter
 * is incremented. For n elements that gives 2^n subsets, the empty one first and the full set
 * last. Each iterator has its own counter.
 */
package de.caldenia.transformation.twoModetoLattice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterates over all subsets of a set (the empty set first), one new set per step. The subsets
 * are produced lazily, counting a binary number whose digits say which elements are in.
 */
public class PowerSet<T> implements Iterable<Set<T>> {

	private final List<T> elements;

	public PowerSet(Set<T> set) {
		// The copy fixes an order, so in[i] always refers to elements.get(i). Later changes to the
		// given set have no effect.
		elements = new ArrayList<T>(set);
	}

	@Override
	public Iterator<Set<T>> iterator() {
		return new Iterator<Set<T>>() {

			// All false at the start, so the first subset is empty. With no elements, the empty
			// set is returned once and then iteration ends.
			private final boolean[] in = new boolean[elements.size()];
			private boolean done = false;

			@Override
			public boolean hasNext() {
				return !done;
			}

			@Override
			public Set<T> next() {
				if (done) {
					throw new NoSuchElementException();
				}
				// The subset is read from the bits before incrementing. A new HashSet is returned
				// each time, so callers may keep or change it.
				Set<T> subset = new HashSet<T>();
				for (int i = 0; i < in.length; i++) {
					if (in[i]) {
						subset.add(elements.get(i));
					}
				}
				// count up: clear the trailing ones, set the first zero
				int i = 0;
				// Example: [true, true, false] becomes [false, false, true], that is, 3 counts up
				// to 4.
				while (i < in.length && in[i]) {
					in[i++] = false;
				}
				// All bits were set, so the full set has just been returned and iteration is over.
				if (i == in.length) {
					done = true;
				} else {
					in[i] = true;
				}
				return subset;
			}
		};
	}
}
