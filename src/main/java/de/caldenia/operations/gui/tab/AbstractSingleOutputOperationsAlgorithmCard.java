package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.HistoryOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.operations.algorithms.OperationAlgorithm;

import java.util.Collections;

/**
 * This task card is for any operation algorithm that directly 
 * produces one single output attribute. The card itself provides functionalty
 * to create this attribute and handles validising the output.
 * 
 * It is designed such that it can be used for algorithms on a single or multiple input
 * attributes, although input and output attribute are not the same.
 * 
 *
 * @param <G> the graph item type (node, edge)
 * @param <T> The algorithm
 */
public abstract class AbstractSingleOutputOperationsAlgorithmCard<G, T extends OperationAlgorithm<G>> extends AbstractOperationsAlgorithmCard<G, T> {

	/*
	 * Accessible to subclasses 
	 */
	protected AbstractOperationsAlgorithmCard<G,T>.ScopedNamedHistoryOptionItem m_resultAttributeField;
	protected final HistoryOptionItem.HistoryManager m_historyManager;

	private static final String RESULT_ATTRIBUTE = "result attribute";
	
	public AbstractSingleOutputOperationsAlgorithmCard(String cardName, Mediator mm, HistoryOptionItem.HistoryManager historyManager, AttributeStructure.AttributeScope scope, T algo) {
		super(cardName, mm, scope, algo);
		m_historyManager = historyManager;
	}

	@Override
	protected void initializePanel() {
		// The field starts with the card name, so an untouched run writes an attribute named after
		// the operation.
		m_resultAttributeField = new ScopedNamedHistoryOptionItem(m_historyManager);
		m_resultAttributeField.setValue(getCardName());
		addOptionItem(m_resultAttributeField, RESULT_ATTRIBUTE);
	}

	/**
	 * Each call creates a new dummy attribute in the card's scope; the caller owns it and disposes
	 * it after use.
	 */
	protected final DummyAttribute<G, Object> createResultAttributeInterface(Network network) {
		return ((AttributeValueManager) AttributeFactory.getAttributeManager(network, getScope())).createDummyAttribute();
	}
	
	protected final AttributeStructureComboBox<Attribute<G>> getCommonAttributeBox(AttributeStructure.AttributeCategory category) {
		return CollectionComboBoxFactory.getComboBoxForAttributeScope(getScope(), false, category);
	}

	/**
	 * Checks whether the attribute defined in the result attribute field
	 * already exists. If so, prompts the user to confirm the danger of 
	 * overwriting an already existing attribute.
	 * 
	 * @param network
	 *            used to compute the currently available attributes and
	 *            for the confirmation dialog
	 * @return true if the attribute name well defined (no damage of already
	 *         existing data) false otherwise
	 */
	protected final boolean overwriteAttribute(Network network) {
		boolean attrExists = false;
		String resultAttr = m_resultAttributeField.getValue();
		// Names are compared exactly, so a name differing only in case counts as new.
		for (AttributeStructure as : getAttributeManager(network).getAttributes()) {
			if (as.getName().equals(resultAttr)) {
				attrExists = true; 
				break;
			}
		}
		// The dialog appears only when the name exists; any answer other than 0 cancels, while a
		// new name always proceeds.
		if ((attrExists)
				&& (mediator.getWindow().createOptionDialog(
						mediator.getBundle(network), 
						Collections.singletonList(resultAttr)) != 0)) {
			return false;
		} else {
			return true;
		}
	}
}
