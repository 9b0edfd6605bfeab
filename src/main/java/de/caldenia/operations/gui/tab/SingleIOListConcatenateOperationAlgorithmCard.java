package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.operations.algorithms.listConverter.TextListToTextOperation;

/**
 * {@link SingleIOOperationAlgorithmCard} to concatenate the values of a list attribute.
 * 
 * @param <G>
 *            the graph item type
 */
public final class SingleIOListConcatenateOperationAlgorithmCard<G> extends
		SingleIOOperationAlgorithmCard<G, TextListToTextOperation<G>> {

	private TextOptionItem m_delimiter;
	private static final String DELIMITER = "delimiter";

	/**
	 * Creates a new {@link SingleIOListConcatenateOperationAlgorithmCard} for the given
	 * algorithm, mediator, history manager and parameters
	 * 
	 * @param name
	 *            the card name
	 * @param mediator
	 *            the {@link Mediator}
	 * @param manager
	 *            the history manager for the parameter boxes
	 * @param scope
	 *            the {@link AttributeScope}
	 * @param operation
	 *            the algorithm
	 * @param category
	 *            the input {@link AttributeCategory}
	 */
	public SingleIOListConcatenateOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope,
			TextListToTextOperation<G> operation, AttributeCategory category) {
		super(name, mediator, manager, scope, operation, category);

	}

	@Override
	protected void addAdditionalParameters2Panel() {

		// Plain text field, initialised with a single space below.
		m_delimiter = new TextOptionItem();
		// A single space is the initial delimiter unless the user changes it.
		m_delimiter.setValue(" ");
		addOptionItem(m_delimiter, DELIMITER);

	}

	@Override
	protected void setAdditionalParameters2Algo() {
		// The delimiter is passed unchanged, so an empty field passes an empty delimiter.
		getAlgo().setDelimiter(m_delimiter.getValue());
	}
}
