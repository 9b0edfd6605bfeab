/*
 * Wraps an item cursor so that only elements passing accept are visited. Subclasses narrow accept,
 * which by default passes all elements.
 */
package de.caldenia.util;

import org.calderio.graphml.h.ItemCursor;

/**
 * Filter Cursor which only stresses elements who pass the accept function.
 */

public class FilterListCursor implements ItemCursor {

	protected ItemCursor cursor;
	/**
	 * Supplied by the caller and returned unchanged by size(); cursorSize() gives the wrapped
	 * cursor's own size.
	 */
	private int size;

	public FilterListCursor(ItemCursor cursor, int size) {
		this(cursor, size, 1);
	}

	public FilterListCursor(ItemCursor cursor, int size, int direction) {
		this(true, cursor, size);

		if (ok() && !accept(current())) {
			if (direction >= 0) {
				next();
			} else {
				prev();
			}
		}
	}

	@Override
	public boolean ok() {
		return cursor.ok();
	}

	public int cursorSize() {
		return cursor.size();
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void next() {
		// Steps at least once, then keeps stepping until it reaches an accepted element or the
		// end, where ok() turns false.
		do {
			cursor.next();
		} while (cursor.ok() && !accept(current()));
	}

	@Override
	public void prev() {
		do {
			cursor.prev();
		} while (cursor.ok() && !accept(current()));
	}

	@Override
	public Object current() {
		return cursor.current();
	}

	@Override
	public void toFirst() {
		cursor.toFirst();
		if (cursor.ok() && !accept(current())) {
			next();
		}
	}

	@Override
	public void toLast() {
		cursor.toLast();
		if (cursor.ok() && !accept(current())) {
			prev();
		}
	}

	protected boolean accept(Object obj) {
		return true;
	}

	/**
	 * Skips the initial filtering, so subclasses can set their own fields before accept is first
	 * called.
	 */
	protected FilterListCursor(boolean b, ItemCursor cursor, int size) {
		this.cursor = cursor;
		this.size = size;
	}
}
