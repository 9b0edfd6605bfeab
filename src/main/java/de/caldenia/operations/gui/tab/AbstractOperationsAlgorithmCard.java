/*
 * Base task card that holds one operation algorithm and an attribute scope, both fixed at
 * construction. Subclasses reach them, and the scope's attribute manager for a given network,
 * through final getters. setParameters is final, so subclasses must pass inputs to the algorithm
 * in their own run code. The inner option item suggests result names from the distinct attributes
 * of that scope across the network set.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeNameHistoryOptionItem;
import de.caldenia.gui.tabs.option.HistoryOptionItem;
import de.caldenia.operations.algorithms.OperationAlgorithm;

import java.util.HashSet;

public abstract class AbstractOperationsAlgorithmCard<G, T extends OperationAlgorithm> extends AbstractAlgorithmTaskCard {
	
	private final T m_algo;
	private final AttributeStructure.AttributeScope m_scope;
	
	public AbstractOperationsAlgorithmCard(String name, Mediator mediator, AttributeStructure.AttributeScope scope, T algo) {
		super(name, mediator);
		m_scope = scope;
		m_algo = algo;
	}
	
	/**
	 * Intentionally empty; no parameters are set here.
	 */
	@Override
	protected final void setParameters(Network network) {
	}
	
	@Override
	public final String getApplyText() {
		return "apply operation";
	}
	
	protected final T getAlgo() {
		return m_algo;
	}
	
	protected final AttributeStructure.AttributeScope getScope() {
		return m_scope;
	}
	
	protected final AttributeValueManager<G,Attribute<G>> getAttributeManager(Network network) {
		// AttributeFactory returns an untyped manager, so it goes through a raw cast to the item
		// type G; the cast is unchecked.
		return (AttributeValueManager) AttributeFactory.getAttributeManager(network, m_scope);
	}
	

	protected class ScopedNamedHistoryOptionItem extends AttributeNameHistoryOptionItem {
		public ScopedNamedHistoryOptionItem(HistoryOptionItem.HistoryManager manager) {
			super(manager);
		}

		/**
		 * Reads the enclosing card's m_scope, so this item only exists bound to a card instance.
		 */
		@Override
		protected void getAttributeNames(NetworkSet networks,
				HashSet<String> targetSet) {
			targetSet.addAll(networks.getDistinctAttributes(m_scope));
		}
	}
}
