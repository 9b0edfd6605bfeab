/*
 * Selection whose new items are the candidates that pass all of its filters. The filter list and
 * the apply mode are supplied from outside through setters, and both start as null, so they must
 * be set before applyToNetwork runs.
 */
package de.caldenia.selection;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ComplexSelection<GraphItem> extends Selection<GraphItem> {

	private List<ComplexSelectionFilter<GraphItem>> filters;
	private ApplyMode applyMode;
	
	public ComplexSelection(AttributeStructure.AttributeScope scope) {
		super(scope);
	}

	@Override
	protected List<GraphItem> getNewSelectedItems(Network n, Set<GraphItem> candidateItems) {
		List<GraphItem> newSelected = new LinkedList<GraphItem>();

		// Every filter is prepared for the network before any item is tested. The finally block
		// cleans up every filter even if a prepare or accept throws.
		try {
			for (ComplexSelectionFilter<GraphItem> f : filters) {
				f.prepare(n);
			}

			// An item is added only if every filter accepts it; the first rejection skips to the
			// next candidate. With an empty filter list, every candidate is selected.
			FILTER_LOOP: for (GraphItem gi : candidateItems) {
				for (ComplexSelectionFilter<GraphItem> f : filters) {
					if (!f.accept(gi)) {
						continue FILTER_LOOP;
					}
				}
				newSelected.add(gi);
			}

		} finally {
			for (ComplexSelectionFilter<GraphItem> f : filters) {
				f.cleanup(n);
			}
		}

		return newSelected;
	}

	public List<ComplexSelectionFilter<GraphItem>> getFilters() {
		return filters;
	}
	
	public void setFilters(List<ComplexSelectionFilter<GraphItem>> filters) {
		this.filters = filters;
	}

	@Override
	public ApplyMode getApplyMode() {
		return applyMode;
	}
	
	public void setApplyMode(ApplyMode applyMode) {
		this.applyMode = applyMode;
	}
	
}
