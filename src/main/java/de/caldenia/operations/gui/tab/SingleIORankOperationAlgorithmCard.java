/*
 * Adds an ordering dropdown to the single-attribute operation card for a RankOperation. The base
 * card's initializePanel creates the dropdown through addAdditionalParameters2Panel, and its
 * runAlgorithm calls setAdditionalParameters2Algo before the operation is applied, so the chosen
 * ordering reaches sortAscending on every run.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.operations.algorithms.RankOperation;

/**
 * A {@link SingleIOOperationAlgorithmCard} to control a {@link RankOperation} with a
 * selectable ordering.
 * 
 * @param <G>
 *            the graph item type
 */
public final class SingleIORankOperationAlgorithmCard<G> extends SingleIOOperationAlgorithmCard<G, RankOperation<G>>{

	/**
	 * Stays null until the panel is initialized, so setAdditionalParameters2Algo relies on
	 * initializePanel having run first.
	 */
	private DropdownOptionItem<Ordering> m_dropDownOptionItem;
	/**
	 * Each constant pairs the label shown in the dropdown, returned by toString, with the flag
	 * that is passed to sortAscending.
	 */
	private enum Ordering {
		ASCENDING("ascending",true),
		DESCENDING("descending", false);
		private final String m_name;
		private final boolean m_ascending;
		private Ordering(String name, boolean ascending) {
			this.m_name = name;
			this.m_ascending = ascending;
		}
		
		boolean ascendingOrdering() {
			return m_ascending;
		}
		@Override
		public String toString() {
			return m_name;
		}
	}
	
	private final String m_parameterFieldName;
	


	public SingleIORankOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope,
			RankOperation<G> operation, AttributeCategory category,
			String parameterFieldName) {
		super(name, mediator, manager, scope, operation, category);
		m_parameterFieldName = parameterFieldName;

	}

	
	@Override
	protected void addAdditionalParameters2Panel() {
		// The dropdown lists the enum constants in declaration order, ascending first.
		m_dropDownOptionItem = new DropdownOptionItem<Ordering>(Ordering.values());
		addOptionItem(m_dropDownOptionItem, m_parameterFieldName);
	}
	
	@Override
	protected void setAdditionalParameters2Algo() {
		// The chosen entry is turned into a boolean, for example DESCENDING gives false for
		// sortAscending.
		getAlgo().sortAscending(m_dropDownOptionItem.getValue().ascendingOrdering());
	}
}
