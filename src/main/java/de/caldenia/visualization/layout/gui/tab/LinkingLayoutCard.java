/*
 * Options card for layouters that link a collection of networks, built on the collection layout
 * card. initializePanel creates every option item and must run before setParameters, which reads
 * them all and copies their values into the algorithm. Variance, shift and the only-initialize
 * flag are created in every mode but shown only in devel mode, so outside it setParameters still
 * sends their initial values.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.visualization.layout.stress.dynamic.CollectionLayouter;
import de.caldenia.visualization.layout.stress.dynamic.LinkingLayouter;

/**
 * The panel for a GUI that handles layouting algorithms, which link
 * several networks together.
 * 
 *
 * @param <T> the LinkingLayouter type
 */
public class LinkingLayoutCard<T extends LinkingLayouter> extends CollectionLayoutCard<T> {
	
	private static final String LINK_CONSTANT = "constant";
	private static final String LINK_GAUSSIAN = "gaussian";
	private static final String LINK_1WINDOW = "1-window";

	/**
	 * Labels offered in the linking type dropdown; each must match a branch in setLinkingType,
	 * since an unmatched label leaves the algorithm's linking type untouched.
	 */
	private static final String[] LINKING_TYPES = new String[]{
		LINK_1WINDOW
		,LINK_GAUSSIAN
		,LINK_CONSTANT
	};

	private static final String LINKING_TYPE_LABEL = "<html>linking type</html>";

	private static final String LINKING_VARIANCE_LABEL = "variance";
	private static final String LINKING_SHIFT_LABEL = "shift";


	private static final String DO_INIT_ONLY = "<html>only initialize</html>";

	private static final String AGGREGATION = "aggregation";
	private static final String REGSTRESS = "regular stress";
	/**
	 * setInitByType tests only for AGGREGATION, so any other value, REGSTRESS included, selects
	 * REGSTRESS.
	 */
	private static final String[] REFERENCE_TYPES_INIT = new String[]{
		AGGREGATION
		,REGSTRESS
	};
	private static final String INIT_BY_LABEL = "initialize by";
	
	
	private static final String STABILITY = "stability";
	/**
	 * Initial value of the stability factor, later sent through setStability.
	 */
	private static final double STABLITY_VALUE = 0.3;
	
	private DropdownOptionItem<String> initByBox;
	private DropdownOptionItem<String> linkTypeBox;
	private MultipleLimitDoubleOptionItem linkingVarianceField;
	private MultipleLimitDoubleOptionItem linkingShiftField;
	private FactorOptionItem stability;
	private BooleanOptionItem onlyInitializationBox;

	public LinkingLayoutCard(String name, Mediator m, T alg) {
		super(name, m, alg);
	}
	
	/**
	 * This method sets the parameters to it's current values in the GUI.
	 */
	@Override
	public void setParameters() {
		((LinkingLayouter) algorithm).setStability(stability.getValue());
		// Initialization and linking type are mapped from dropdown strings to the layouter's
		// enums; Gaussian variance and shift are sent after them whatever linking type is chosen.
		setInitByType();
		setLinkingType();
		((LinkingLayouter) algorithm).setGaussianVariance(this.linkingVarianceField.getValue());
		((LinkingLayouter) algorithm).setGaussianShift(this.linkingShiftField.getValue());
		((LinkingLayouter) algorithm).setDoInitializationOnly(this.onlyInitializationBox.getValue());
	}

	private void setInitByType() {
		if (this.initByBox.getValue().equals(AGGREGATION)) {
			((LinkingLayouter) algorithm).setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.AGGREGATE);
		} else {
			((LinkingLayouter) algorithm).setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.REGSTRESS);
		}
	}

	/**
	 * Compares the selected string with the three labels: for example "gaussian" leads to
	 * LINKING_TYPE.GAUSSIAN, and a value matching none makes no call.
	 */
	private void setLinkingType() {
		String linkingType = this.linkTypeBox.getValue();

		if (linkingType.equals(LINK_1WINDOW)) {
			((LinkingLayouter) algorithm).setLinkingType(LinkingLayouter.LINKING_TYPE.WINDOW1);
		} else if (linkingType.equals(LINK_GAUSSIAN)) {
			((LinkingLayouter) algorithm).setLinkingType(LinkingLayouter.LINKING_TYPE.GAUSSIAN);
		} else if (linkingType.equals(LINK_CONSTANT)) {
			((LinkingLayouter) algorithm).setLinkingType(LinkingLayouter.LINKING_TYPE.CONSTANT);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void initializePanel() {
		this.stability = new FactorOptionItem(STABLITY_VALUE);
		this.addOptionItem(stability, STABILITY);
		
		this.initByBox = new DropdownOptionItem<String>(REFERENCE_TYPES_INIT);
		this.addOptionItem(initByBox, INIT_BY_LABEL);

		linkTypeBox = new DropdownOptionItem<String>(LINKING_TYPES);
		this.addOptionItem(linkTypeBox, LINKING_TYPE_LABEL);

		// Variance starts at 1.0 and is bounded below by 0, while the shift field below starts at
		// 0.0 with no bound either way.
		linkingVarianceField = new MultipleLimitDoubleOptionItem(
				1.0, 0, Double.POSITIVE_INFINITY, 0, 10, 0.1, 1.0);

		linkingShiftField = new MultipleLimitDoubleOptionItem(
				0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, -10, 10, 0.1, 1.0);
		
		onlyInitializationBox = new BooleanOptionItem();

		// Only in devel mode do these three fields appear on the panel.
		if (Mediator.DEVEL_MODE) {
			this.addOptionItem(onlyInitializationBox, DO_INIT_ONLY);
			this.addOptionItem(linkingVarianceField, LINKING_VARIANCE_LABEL);
			this.addOptionItem(linkingShiftField, LINKING_SHIFT_LABEL);
		}
	}
}
