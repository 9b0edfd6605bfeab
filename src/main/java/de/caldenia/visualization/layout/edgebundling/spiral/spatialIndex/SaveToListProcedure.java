package de.caldenia.visualization.layout.edgebundling.spiral.spatialIndex;

import gnu.trove.TIntProcedure;

import java.util.ArrayList;
import java.util.List;

/**
 * This TIntProcedure collects all values given to the execute() and stores them
 * in an internal list. Use the clear()-method to remove all entries.
 */

public class SaveToListProcedure implements TIntProcedure {
	private final List<Integer> ids = new ArrayList<Integer>();

	public SaveToListProcedure() {

	}

	/**
	 * Clears the internal list.
	 */
	public void clear() {
		this.ids.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gnu.trove.TIntProcedure#execute(int)
	 */
	@Override
	public boolean execute(int id) {
		this.ids.add(id);
		// Returning true lets the search go on, so every id is collected.
		return true;
	}

	/**
	 * Returns all values given to the procedure via the execute-method. The
	 * values will be deleted from the internal list when the clear()-method is
	 * called.
	 */
	public List<Integer> getIds() {
		// This is the live list, not a copy, so clear() also empties what callers hold.
		return this.ids;
	}

}
