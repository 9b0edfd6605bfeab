package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.operations.algorithms.manipulations.ParametrisedSimpleArithmeticOperation;

/**
 * {@link SingleIOOperationAlgorithmCard} to control {@link ParametrisedSimpleArithmeticOperation}s
 * 
 * @param <G>
 *            the graph item type
 */
public final class SingleIOIntParametrisedOperationAlgorithmCard<G> extends
		SingleIOOperationAlgorithmCard<G, ParametrisedSimpleArithmeticOperation<G>> {

	/**
	 * Label of the integer field, "number of digits" for the rounding cards.
	 */
	private final String m_parameterFieldName;
	private IntegerOptionItem m_integerField;

	/**
	 * Creates a new {@link SingleIOIntParametrisedOperationAlgorithmCard} for the given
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
	 * @param parameterFieldName
	 *            the label for the {@link IntegerOptionItem}
	 */
	public SingleIOIntParametrisedOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope,
			ParametrisedSimpleArithmeticOperation<G> operation,
			AttributeCategory category, String parameterFieldName) {
		super(name, mediator, manager, scope, operation, category);
		m_parameterFieldName = parameterFieldName;
	}

	@Override
	protected void addAdditionalParameters2Panel() {
		// Starts at 2 and accepts the full int range, negative values included.
		m_integerField = new IntegerOptionItem(2, Integer.MIN_VALUE, Integer.MAX_VALUE);
		addOptionItem(m_integerField, m_parameterFieldName);
	}

	@Override
	protected void setAdditionalParameters2Algo() {
		// intValue() unboxes the field value, so the field must hold a number when the card runs.
		getAlgo().setParameter(m_integerField.getValue().intValue());
	}
}
