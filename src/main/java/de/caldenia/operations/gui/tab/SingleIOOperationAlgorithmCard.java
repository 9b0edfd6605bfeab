package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * A {@code SingleIOOperationAlgorithmCard} to control a {@link SingleInputOperationAlgorithm}
 * 
 * @param <G>
 *            the item type
 * @param <T>
 *            the ingoing {@link SingleInputOperationAlgorithm}
 */
public class SingleIOOperationAlgorithmCard<G, T extends SingleInputOperationAlgorithm<G>>
		extends AbstractSingleOutputOperationsAlgorithmCard<G, T> {

	// box to choose the input attribute
	private AttributeStructureComboBox<Attribute<G>> m_inputAttributeBox;

	/**
	 * Created only when the algorithm keeps sign; otherwise it stays null and must not be read.
	 */
	private BooleanOptionItem m_booleanOptionItem;
	private final AttributeCategory m_inputCategory;

	// static attributes
	private static final String INPUT_ATTRIBUTE = "attribute";

	/**
	 * Creates a new {@link SingleIOOperationAlgorithmCard} for the given algorithm,
	 * mediator, history manager and parameters
	 * 
	 * @param name
	 *            the card name
	 * @param mediator
	 *            the {@link Mediator}
	 * @param manager
	 *            the history manager for the parameter boxes
	 * @param scope
	 *            the {@link AttributeScope}
	 * @param algorithm
	 *            the algorithm
	 * @param inputCategory
	 *            the input {@link AttributeCategory}
	 */
	public SingleIOOperationAlgorithmCard(String name, Mediator mediator,
			HistoryManager manager, AttributeScope scope, T algorithm,
			AttributeCategory inputCategory) {
		super(name, mediator, manager, scope, algorithm);
		m_inputCategory = inputCategory;

	}

	/**
	 * The steps run in order: confirm overwrite, push parameters, bind input and output, compute,
	 * create the attribute, then release the temporary map.
	 */
	@Override
	public final void runAlgorithm(Network nw) {
		// If overwriting an existing result is not confirmed, nothing runs and history is
		// untouched.
		if (!overwriteAttribute(nw)) {
			return;
		}
		setAdditionalParameters2Algo();
		String inputName = m_inputAttributeBox.getValue().toString();
		String resultName = m_resultAttributeField.getValue();
		m_resultAttributeField.addCurrentValueToHistory();
		// The input's description is read before the result is created, because a result with the
		// same name can replace the input attribute.
		String description = m_inputAttributeBox.getValue().getAttribute(nw)
				.getDescription();
		getAlgo().setSrcAttrInterface(m_inputAttributeBox.getValue().getAttribute(nw));
		// Results are first written into this temporary DummyAttribute; createAttribute then
		// builds the real attribute from it.
		DummyAttribute resultAttributeInterface = createResultAttributeInterface(nw);
		getAlgo().setTargetMap(resultAttributeInterface);
		// Same guard as in initializePanel; without it m_booleanOptionItem is null.
		if (getAlgo().keepsSign()) {
			getAlgo().keepSign(m_booleanOptionItem.getValue());
		}
		// apply operation
		getAlgo().applyOperation();

		// create new attribute in active network
		Attribute<G> resultAttribute = (Attribute<G>) getAttributeManager(nw).createAttribute(resultName,
				getAlgo().getTargetAttributeType(), getAlgo().getDefaultValue(),
				resultAttributeInterface);
		// decide if description should be appended
		appendDescription(inputName, resultName, description, resultAttribute);
		// Disposed only after createAttribute has used it as the value source.
		resultAttributeInterface.dispose();
	}

	protected void setAdditionalParameters2Algo() {
	}

	/**
	 * When the result replaces the input attribute (same name), the input's description is carried
	 * over; subclasses may override this.
	 */
	protected void appendDescription(String inputName, String resultName,
			String description, Attribute<G> at) {
		// is overridden, when description should be appended
		if (inputName.equals(resultName)) {
			// override input attribute
			at.setDescription(description);
		}
	}

	/**
	 * Final, so every subclass gets the same layout: input box, base options, optional "keep
	 * sign", then subclass parameters.
	 */
	@Override
	protected final void initializePanel() {
		// init input attribute selection box
		m_inputAttributeBox = getCommonAttributeBox(m_inputCategory);

		addOptionItem(m_inputAttributeBox, INPUT_ATTRIBUTE);

		super.initializePanel();

		// optional boolean options
		if (getAlgo().keepsSign()) {
			m_booleanOptionItem = new BooleanOptionItem();
			addOptionItem(m_booleanOptionItem, "keep sign");
		}
		addAdditionalParameters2Panel();
	}

	/**
	 * Hook for subclasses; any field it creates is read later in setAdditionalParameters2Algo.
	 */
	protected void addAdditionalParameters2Panel() {
		// method is to be overridden in case of additional parameters
	}
}
