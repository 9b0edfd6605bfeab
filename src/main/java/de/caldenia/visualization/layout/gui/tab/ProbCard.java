/*
 * Configures and launches a layouter that works on a whole network collection rather than on one
 * network. initializePanel builds the general, interpolation and weight option items, and
 * setParameters copies their values into the algorithm. runAlgorithm then supplies the active
 * collection's networks and attribute name before calling doLayout. prepare clears the previous
 * layout after the parent's preparation, and canWorkOnCopy reports that the task may run on a
 * copy.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.DyadAttributeComboBox;
import de.caldenia.visualization.layout.stress2.DynamicProbLayouter;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

public final class ProbCard<T extends DynamicProbLayouter> extends AbstractCollectionTaskCard<T> {

	private static final String WEIGHT_LINE_SUM_ANCHORING = "line sum anchoring";
	private static final String WEIGHT_MEAN_ANCHORING = "mean anchoring";
	private static final String USE_INVERSE_WEIGHTS = "use inverse weights";
	private static final String STABILITY = "stability";
	private static final String NUMBER_OF_ITER = "iterations";

	private static final String WEIGHT_OPTION = "weight type";

	private static final String DISTANCE_MATRIX = "distance matrix";
	private static final String WEIGHT_MATRIX = "weight matrix";
	private static final String INTERPOLATE_MIN_MAX = "interpolate min-max";
	private static final String MIN_VALUE = "length for min value";
	private static final String MAX_VALUE = "length for max value";
	private static final String EDGE_LENGTH = "edge length";

	private static final String[] WEIGHT_OPTIONS = { WEIGHT_MEAN_ANCHORING, WEIGHT_LINE_SUM_ANCHORING };

	private final static int INITIAL_EDGE_LENGTH = 200;
	private static final int MAX_INTER_VALUE = 200;
	private static final int MIN_INTER_VALUE = 100;
	private static final int INITIAL_MAX_ITERATIONS = 250;

	private static final double STABLITY_VALUE = 0.3;

	private DropdownOptionItem<String> weightBox;
	private IntegerOptionItem iterationsField;
	private LengthOptionItem edgeLength;

	private FactorOptionItem stability;

	private DyadAttributeComboBox dyadDistBox;
	private DyadAttributeComboBox dyadWeightBox;

	private BooleanOptionItem useInverseWeights, interpolate;
	private LengthOptionItem minInterField, maxInterField;

	public ProbCard(String title, Mediator mediator, T alg) {

		super(title, mediator, alg);

	}

	/**
	 * Adds components to the control panel of this algorithm.
	 */
	@Override
	protected void initializePanel() {

		// General Config
		iterationsField = new IterationsOptionItem(INITIAL_MAX_ITERATIONS);
		// Items are added in panel order: general settings first, then interpolation, then
		// weights.
		addOptionItem(iterationsField, NUMBER_OF_ITER);

		edgeLength = new LengthOptionItem((double) INITIAL_EDGE_LENGTH);
		addOptionItem(edgeLength, EDGE_LENGTH);

		stability = new FactorOptionItem(STABLITY_VALUE);
		addOptionItem(stability, STABILITY);

		dyadDistBox = new DyadAttributeComboBox(AttributeStructure.AttributeCategory.All);
		addOptionItem(dyadDistBox, DISTANCE_MATRIX);

		// Interpolation
		interpolate = new BooleanOptionItem();
		addOptionItem(interpolate, INTERPOLATE_MIN_MAX);

		minInterField = new LengthOptionItem((double) MIN_INTER_VALUE);
		addOptionItem(minInterField, MIN_VALUE);

		maxInterField = new LengthOptionItem((double) MAX_INTER_VALUE);
		addOptionItem(maxInterField, MAX_VALUE);

		// Weights
		useInverseWeights = new BooleanOptionItem();
		addOptionItem(useInverseWeights, USE_INVERSE_WEIGHTS);

		dyadWeightBox = new DyadAttributeComboBox(AttributeStructure.AttributeCategory.All);
		addOptionItem(dyadWeightBox, WEIGHT_MATRIX);

		// The weight-type dropdown is always created because setWeightType reads it on every run,
		// but it is added to the panel only in developer mode. Otherwise it keeps the value it was
		// built with.
		weightBox = new DropdownOptionItem<String>(WEIGHT_OPTIONS);

		if (Mediator.DEVEL_MODE) {
			addOptionItem(weightBox, WEIGHT_OPTION);
		}
	}

	@Override
	public void prepare() {

		super.prepare();
		removeOldLayout();
	}

	/**
	 * Set parameters to the layout algorithm.
	 */
	@Override
	protected void setParameters() {

		algorithm.setEdgeLength(edgeLength.getValue().doubleValue());
		algorithm.setNumberOfIterations(iterationsField.getValue());
		algorithm.setStability(stability.getValue().doubleValue());

		setWeightType();
		// Only the name of the chosen dyad attribute is passed, not the attribute itself.
		algorithm.setDist_Attr(dyadDistBox.getValue().getName());

		// A weight attribute name is passed only when inverse weights are off. When that box is
		// ticked, setWeight_Attr is not called at all.
		if (!useInverseWeights.getValue()) {
			algorithm.setWeight_Attr(dyadWeightBox.getValue().getName());
		}

		// Interpolation is switched on or off here, and the min and max lengths below are passed
		// either way.
		algorithm.useInterpolation(interpolate.getValue());

		double tempValue;

		double minValue = minInterField.getValue().doubleValue();
		double maxValue = maxInterField.getValue().doubleValue();

		// Keeps the interpolation range ordered. For example, min 250 and max 100 are swapped and
		// passed as (100, 250), while equal values pass unchanged.
		if (maxValue < minValue) {
			tempValue = maxValue;
			maxValue = minValue;
			minValue = tempValue;
		}

		algorithm.setInterpolationValues(minValue, maxValue);
	}

	private void setWeightType() {

		// Mean anchoring maps to MEAN. Any other selection, which here can only be line sum
		// anchoring, maps to LINE_SUM.
		if (weightBox.getValue().equals(WEIGHT_MEAN_ANCHORING)) {
			algorithm.setWeightType(TermManager.WEIGHT_TYPE.MEAN);
		} else {
			algorithm.setWeightType(TermManager.WEIGHT_TYPE.LINE_SUM);
		}
	}

	@Override
	public void runAlgorithm() {
		// The collection is read at run time, so the layout uses whichever network set is active
		// when the run starts.
		NetworkCollection networkSet = getActiveNetworkSet();
		algorithm.setNetworkCollection(networkSet.getNetworks());
		algorithm.setAttrName(networkSet.getAttribute());

		algorithm.doLayout();
	}

	@Override
	public boolean canWorkOnCopy() {
		return true;
	}
}
