/*
 * Sorts table rows with the null-tolerant comparator on every column, so empty cells sort first.
 */
package de.caldenia.selection.gui;

import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class NullableTableSorter extends TableRowSorter<TableModel>{

	private final NullableNaturalComparator<?> comparator = new NullableNaturalComparator<Comparable>();
	
	public NullableTableSorter(TableModel dtm) {
		super(dtm);
	}

	@Override
	public Comparator<?> getComparator(int column) {
		return comparator;
	}

	/**
	 * Returning false makes the sorter compare the cell objects themselves rather than their
	 * string forms.
	 */
	@Override
	protected boolean useToString(int column) {
		return false;
	}

}
