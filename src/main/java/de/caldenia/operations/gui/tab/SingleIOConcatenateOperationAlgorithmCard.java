package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.operations.algorithms.manipulations.ConcatenateOperation;

/**
 * A {@link SingleIOOperationAlgorithmCard} to control concatenate the values of input
 * attributes.
 * 
 * @param <G>
 *            the graph item type
 */
public final class SingleIOConcatenateOperationAlgorithmCard<G> extends
		SingleIOOperationAlgorithmCard<G, ConcatenateOperation<G>> {
	private TextOptionItem m_prefix;
	private TextOptionItem m_postfix;
	private static final String PREFIX = "prefix";
	private static final String POSTFIX = "postfix";

	/**
	 * Creates a new {@link SingleIOConcatenateOperationAlgorithmCard} for the given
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
	public SingleIOConcatenateOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope,
			ConcatenateOperation<G> operation, AttributeCategory category) {
		super(name, mediator, manager, scope, operation, category);
	}

	/**
	 * Called from the base initializePanel after the input box and the shared options, so prefix
	 * and postfix appear last.
	 */
	@Override
	protected void addAdditionalParameters2Panel() {
		// Neither field gets an initial value, unlike the delimiter card.
		m_prefix = new TextOptionItem(true);
		addOptionItem(m_prefix, PREFIX);
		m_postfix = new TextOptionItem(true);
		addOptionItem(m_postfix, POSTFIX);

	}

	@Override
	protected void setAdditionalParameters2Algo() {
		// Both values are read again on every run, so edits between runs take effect.
		getAlgo().setPrefix(m_prefix.getValue());
		getAlgo().setPostfix(m_postfix.getValue());
	}
}
