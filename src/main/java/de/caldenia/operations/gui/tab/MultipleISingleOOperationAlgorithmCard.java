/*
 * Task card for operations that merge several input attributes into one new attribute. The user
 * picks the inputs, filtered by the chosen scope and category, and a result name. runAlgorithm
 * first confirms any overwrite, then resolves each chosen entry to an attribute on the network. It
 * hands these, with a fresh dummy attribute, to the algorithm and applies it. Finally it builds a
 * real attribute from the dummy using the algorithm's type and default, disposes the dummy and
 * records the name.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.HistoryOptionItem;
import de.caldenia.gui.util.MultiAttributeStructureList;
import de.caldenia.operations.algorithms.MultipleInputOperationAlgorithm;

import java.util.LinkedList;
import java.util.List;

public final class MultipleISingleOOperationAlgorithmCard<G, T extends MultipleInputOperationAlgorithm<G>> extends AbstractSingleOutputOperationsAlgorithmCard<G, T> {
	
	private MultiAttributeStructureList<Attribute<G>> m_multiAttributeStructureList;
	/**
	 * The initial value All is always replaced by the constructor argument.
	 */
	private AttributeStructure.AttributeCategory inputCategory = AttributeStructure.AttributeCategory.All;
	private static final String ATTRIBUTES_TO_MERGE = "attributes to merge";
	
	@SuppressWarnings("unchecked")
	public MultipleISingleOOperationAlgorithmCard(String cardName, Mediator mediator, HistoryOptionItem.HistoryManager historyManager, AttributeStructure.AttributeScope scope, T algo, AttributeStructure.AttributeCategory inputCategory) {
		super(cardName, mediator, historyManager, scope, algo);
		this.inputCategory = inputCategory; 
	}
	
	@Override
	public void runAlgorithm(Network network) {
		// Declining the overwrite leaves the network untouched.
		if (!overwriteAttribute(network)) return;
		
		List<AttributeFactory<Attribute<G>>> inputFactories = m_multiAttributeStructureList.getValue();
		List<Attribute<G>> inputAttributes = new LinkedList<Attribute<G>>();

		for (AttributeFactory<Attribute<G>> factory : inputFactories) {
			// The LinkedList keeps the order shown in the selection list, so the algorithm
			// receives the inputs in that order.
			inputAttributes.add(factory.getAttribute(network));
		}
		getAlgo().setSourceAttrInterfaceList(inputAttributes);
		
	    DummyAttribute<G,Object> resultAttr = createResultAttributeInterface(network);
		
		getAlgo().setTargetMap(resultAttr);
		getAlgo().applyOperation();
	
		
		// create new attribute on the network, based on the attribute interface from the algorithm
		getAttributeManager(network).createAttribute(m_resultAttributeField.getValue(), getAlgo().getTargetAttributeType(), getAlgo().getDefaultValue(), resultAttr);
		
		// Disposed only after createAttribute has taken its values.
		resultAttr.dispose(); 
		m_resultAttributeField.addCurrentValueToHistory();
	}

	@Override
	protected void initializePanel() {
		m_multiAttributeStructureList = new MultiAttributeStructureList<Attribute<G>>(getScope(), false, inputCategory);
		addOptionItem(m_multiAttributeStructureList, ATTRIBUTES_TO_MERGE);
		// The input list is added before the superclass adds the result field, so the inputs
		// appear first on the card.
		super.initializePanel();
	}
}
