package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.operations.algorithms.manipulations.ParametrisedSimpleArithmeticOperation;

/**
 * A {@link SingleIOOperationAlgorithmCard} to control numerical operations with a
 * decimal parameter.
 * 
 * @param <G>
 *            the graph item type
 */
public final class SingleIODblParametrisedOperationAlgorithmCard<G> extends
		SingleIOOperationAlgorithmCard<G, ParametrisedSimpleArithmeticOperation<G>> {

	private final String m_parameterFieldName;
	private DoubleOptionItem m_doubleField;
	/**
	 * Step size of the spinner on the parameter field.
	 */
	private static final double TICK_SIZE = 0.1;
	/**
	 * Initial field value, for example 0 for "add" and 1 for "scale".
	 */
	private final double m_devVal;

	/**
	 * Creates a new {@link SingleIODblParametrisedOperationAlgorithmCard} for the given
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
	 *            the label on the {@link DoubleOptionItem}
	 * @param defaultVal
	 *            the default value for the {@link DoubleOptionItem}
	 */
	public SingleIODblParametrisedOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope,
			ParametrisedSimpleArithmeticOperation<G> operation,
			AttributeCategory category, String parameterFieldName, double defaultVal) {
		// These fields are read only when the panel is built; if the base constructor built it,
		// m_devVal would still be 0.0 and the label null.
		super(name, mediator, manager, scope, operation, category);
		m_parameterFieldName = parameterFieldName;
		m_devVal = defaultVal;

	}

	@Override
	protected void addAdditionalParameters2Panel() {
		// The bounds are the infinities, so any double, including infinite values, is accepted.
		m_doubleField = new DoubleOptionItem(m_devVal, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, TICK_SIZE);
		addOptionItem(m_doubleField, m_parameterFieldName);
	}

	@Override
	protected void setAdditionalParameters2Algo() {
		// Read on each run, so the current field value is used.
		getAlgo().setParameter(m_doubleField.getValue());
	}
}
