/*
 * Presents several collections as one iterable sequence, visiting them in order and skipping empty
 * ones. Each iterator walks the outer collection lazily and keeps the inner iterator on the next
 * element to return.
 */
package de.caldenia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class FlatCollection<T> implements Iterable<T> {

	protected Collection<Collection<T>> colls;

	public FlatCollection(Collection<Collection<T>> colls) {
		this.colls = colls;
	}

	public FlatCollection(Collection<T>... colls) {

		this.colls = new LinkedList<Collection<T>>();

		for (int i = 0; i < colls.length; i++) {
			this.colls.add(colls[i]);
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new FlatIterator();
	}

	private class FlatIterator implements Iterator<T> {
		Iterator<Collection<T>> collIt;
		Iterator<T> itemIt;
		/**
		 * Holds the inner iterator that produced the last element, because itemIt may already have
		 * moved to the next collection when remove is called.
		 */
		Iterator<T> lastIt;
		Collection<T> coll;

		public FlatIterator() {
			collIt = colls.iterator();

			useNextCollection();
		}

		private void useNextCollection() {
			while (collIt.hasNext()) {
				coll = collIt.next();
				itemIt = coll.iterator();
				if (itemIt.hasNext()) {
					return;
				}
			}
			// Null marks exhaustion, and next then returns null rather than throwing.
			itemIt = null;
		}

		@Override
		public boolean hasNext() {
			return itemIt != null && itemIt.hasNext();
		}

		@Override
		public T next() {
			if (itemIt == null) {
				return null;
			} else {
				lastIt = itemIt;
				T toReturn = itemIt.next();
				if (!itemIt.hasNext()) {
					useNextCollection();
				}
				return toReturn;
			}
		}

		@Override
		public void remove() {
			lastIt.remove();
		}

	}

}
