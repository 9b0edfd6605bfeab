/*
 * Task card that takes a List-category attribute of the chosen scope and a name prefix, then runs
 * ListToAttribute. initializePanel builds the input box and prefix field, and setParameters copies
 * the source attribute and the normalised prefix into the algorithm. runAlgorithm asks before
 * overwriting any existing attribute named prefix followed by digits, then runs the algorithm and
 * records the prefix in the history.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.AttributeNameHistoryOptionItem;
import de.caldenia.gui.tabs.option.HistoryOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.operations.algorithms.ListToAttribute;

import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ListToAttributeCard <GraphItem> extends AbstractAlgorithmTaskCard{

	private final ListToAttribute<GraphItem> m_algo;
	private final AttributeStructure.AttributeScope m_scope;
	
	private static final String RESULT_ATTRIBUTE = "result attribute";
	private static final String INPUT_ATTRIBUTE = "attribute";
	private final HistoryOptionItem.HistoryManager m_historyManager;
	
	private ScopedPrefixHistoryOptionItem m_resultAttributeField;
	private AttributeStructureComboBox<Attribute<GraphItem>> m_inputAttributeBox;

	public ListToAttributeCard(String cardName, Mediator mediator, HistoryOptionItem.HistoryManager historyManager, AttributeStructure.AttributeScope scope) {
		super(cardName, mediator);
		m_scope = scope; 
		
		m_algo = new ListToAttribute<GraphItem>();
		m_historyManager = historyManager;
	}
	

	@Override
	protected void initializePanel() {
		m_inputAttributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(m_scope, false, AttributeStructure.AttributeCategory.List);
		addOptionItem(m_inputAttributeBox, INPUT_ATTRIBUTE);
		
		m_resultAttributeField = new ScopedPrefixHistoryOptionItem(m_historyManager);
		addOptionItem(m_resultAttributeField, RESULT_ATTRIBUTE);
	}


	@Override
	protected final void setParameters(Network network) {
		m_algo.setSrcAttrInterface(m_inputAttributeBox.getValue().getAttribute(network));
		m_algo.setNamePrefix(m_resultAttributeField.getValue());
	}
	
	@Override
	public void runAlgorithm(Network network) {
		// If the user declines, nothing runs and the history stays unchanged.
		if (overwriteAttribute()) {
			m_algo.runOperation();
			m_resultAttributeField.addCurrentValueToHistory();
		}
	}
	
	protected final boolean overwriteAttribute() {
		// The dialog shows the prefix with "$i" appended as the name pattern. A dialog result of 0
		// counts as consent; any other result cancels.
		if ((m_resultAttributeField.isConflicting(m_resultAttributeField.getValue()))
				&& (mediator.getWindow().createOptionDialog(
						Collections.singletonList(m_resultAttributeField.getValue() + "$i")) != 0)) {
			return false;
		} else {
			return true;
		}
	}

	private class ScopedPrefixHistoryOptionItem extends
			AttributeNameHistoryOptionItem {
		
		private static final String WARNING_MSG = "an attribute with this name might already exists";

		public ScopedPrefixHistoryOptionItem(HistoryOptionItem.HistoryManager manager) {
			super(manager);
		}

		@Override
		protected void getAttributeNames(NetworkSet networks,
				HashSet<String> targetSet) {
			targetSet.addAll(networks.getDistinctAttributes(m_scope));
		}

		@Override
		public boolean isConflicting(String value, HashSet<String> existingNames) {
			if (value != null) {
				// Example: "score" becomes prefix "score_", which matches "score_1" and "score_12"
				// but not "score_" or "score_a". Pattern.quote keeps regex characters in the name
				// literal.
				String pattern = "^" + Pattern.quote(getFormattedPrefix(value)) + "\\d+$";
				for (String name : existingNames) {
					if (name.matches(pattern)) {
						return true;
					}
				}
			} 
			// A null value never conflicts.
			return false;
		}
		
		@Override
		public String getValue() {
			// Returns the normalised prefix, so setParameters and the overwrite check both see the
			// form ending in a single underscore.
			return getFormattedPrefix(super.getValue());
		}

		private String getFormattedPrefix(String value) {
			if (value == null) {
				return null;
			} else {
				// Collapses any trailing underscores into exactly one: "abc" and "abc__" both
				// become "abc_".
				return value.replaceFirst("_*$", "_");
			}
		}
		
		@Override
		protected String getWarningText() {
			return WARNING_MSG;
		}
	}
}
