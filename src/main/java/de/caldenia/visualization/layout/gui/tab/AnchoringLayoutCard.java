/*
 * Turns the choices on a settings card into configuration for an anchoring layouter that lays out
 * a collection of networks. initializePanel builds the option items, and it must run before
 * setParameters or toggleOptionItemsEnabled read them. toggleOptionItemsEnabled enables only the
 * items that matter for the current "initialize by" and "anchor to" choices. setParameters maps
 * each chosen label to the layouter's enum options. The labels in the arrays are the only strings
 * these mappings recognise.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;
import de.caldenia.visualization.layout.stress.dynamic.AggregationGraphLayouter;
import de.caldenia.visualization.layout.stress.dynamic.AnchoringLayouter;
import de.caldenia.visualization.layout.stress.dynamic.CollectionLayouter;

public class AnchoringLayoutCard<T extends AnchoringLayouter> extends CollectionLayoutCard<T> {

	private static final String WEIGHT_SUM = "sum";
	private static final String WEIGHT_MEAN = "mean";
	private static final String WEIGHT_MAX = "max";

	private static final String CONSECUTIVE = "consecutive";
	private static final String REFERENCE = "reference";
	private static final String AGGREGATION = "aggregation";
	private static final String REGSTRESS = "regular stress";

	private static final String AS_IS = "as is";
	
	private static final String AGG_WEIGHT_LOCAL = "local";
	private static final String AGG_WEIGHT_MEAN = "mean";
	
	private static final String STABILITY = "stability";
	/**
	 * Default for the stability factor item, shown when the card is first built.
	 */
	private static final double STABLITY_VALUE = 0.3;

	private static final String INIT_BY_LABEL = "initialize by";
	private static final String ANCHOR_TO_LABEL = "anchor to";
	private static final String REFERENCE_NETWORK = "reference network";

	/**
	 * Only initialization offers "regular stress"; anchoring can target aggregation, a reference
	 * network or the consecutive network.
	 */
	private static final String[] REFERENCE_TYPES_INIT = { AGGREGATION,  REFERENCE, CONSECUTIVE, REGSTRESS };
	private static final String[] REFERENCE_TYPES_ANCHOR = { AGGREGATION, REFERENCE, CONSECUTIVE };
	private static final String[] INIT_FIRST_BY_TYPES = {AS_IS, AGGREGATION, REGSTRESS};
	private static final String AGG_WEIGHT = "weighting (aggregation graph)";
	private static final String[] AGG_WEIGHT_TYPES = {AGG_WEIGHT_MEAN, AGG_WEIGHT_LOCAL};

	private static final String WEIGHT_OPTION = "anchor weights";
	private static final String[] WEIGHT_OPTIONS = { WEIGHT_MAX, WEIGHT_MEAN, WEIGHT_SUM };

	private DropdownOptionItem<String> initByBox, anchorToBox, anchorWeightBox, aggWeightBox;
	private ReferenceNetworkOptionItem referenceNetworkBox;
	private FactorOptionItem stability;
	private DropdownOptionItem<String> initFirstBox;

	public AnchoringLayoutCard(String title, Mediator mediator, T layouter) {
		super(title, mediator, layouter);
	}

	/**
	 * Pushes the stability factor, both strategies, the anchor weighting and the chosen reference
	 * network into the layouter. The network is passed even when the reference box is disabled.
	 */
	@Override
	public void setParameters() {
		algorithm.setStability(stability.getValue());

		setInitByType();
		setAnchorToType();

		setAnchorWeightType();
		
		Network value = referenceNetworkBox.getValue();
		algorithm.setReferenceNetwork(value);
	}

	/**
	 * A label outside WEIGHT_OPTIONS hits the default branch and leaves the layouter's weight type
	 * unchanged.
	 */
	private void setAnchorWeightType() {
		switch (anchorWeightBox.getValue()) {
		case AnchoringLayoutCard.WEIGHT_MAX:
			algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.MAX);
			break;
		case AnchoringLayoutCard.WEIGHT_MEAN:
			algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.MEAN);
			break;
		case AnchoringLayoutCard.WEIGHT_SUM:
			algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.SUM);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the "initialize by" label to INITIALIZE_BY_OPTION; a label that matches nothing leaves
	 * the setting unchanged. Aggregation also sets the aggregation weighting: the "mean" entry
	 * selects MEAN_AND_VARIANCE and any other entry selects MEAN. For example, "consecutive" with
	 * the first network set to "regular stress" gives CONSECUTIVE plus
	 * INITIALIZE_FIRST_BY_OPTION.REGSTRESS.
	 */
	private void setInitByType() {
		String value = initByBox.getValue();
		if (value.equals(AnchoringLayoutCard.AGGREGATION)) {
			algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.AGGREGATE);
			if(aggWeightBox.getValue().equals(AnchoringLayoutCard.AGG_WEIGHT_MEAN))
				algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE);
			else
				algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN);
		} else if (value.equals(AnchoringLayoutCard.REFERENCE)) {
			algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.REFERENCE);
		} else if (value.equals(AnchoringLayoutCard.CONSECUTIVE)) {
			algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.CONSECUTIVE);
			// How the first network is laid out matters only for consecutive initialization.
			String initFirstValue = initFirstBox.getValue();
			if (initFirstValue.equals(AnchoringLayoutCard.AS_IS)) {
				algorithm.setInitializeFirstBy(CollectionLayouter.INITIALIZE_FIRST_BY_OPTION.AS_IS);
			} else if (initFirstValue.equals(AnchoringLayoutCard.AGGREGATION)) {
				algorithm.setInitializeFirstBy(CollectionLayouter.INITIALIZE_FIRST_BY_OPTION.AGGREGATE);
			} else if (initFirstValue.equals(AnchoringLayoutCard.REGSTRESS)) {
				algorithm.setInitializeFirstBy(CollectionLayouter.INITIALIZE_FIRST_BY_OPTION.REGSTRESS);
			}
		} else if (value.equals(AnchoringLayoutCard.REGSTRESS)) {
			algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.REGSTRESS);
		}

	}

	/**
	 * Runs after setInitByType and reads the same aggWeightBox, so both write the same aggregation
	 * weighting. There is no regular-stress branch here because REFERENCE_TYPES_ANCHOR has no such
	 * entry.
	 */
	private void setAnchorToType() {
		String value = anchorToBox.getValue();
		if (value.equals(AnchoringLayoutCard.AGGREGATION)) {
			algorithm.setAnchorTo(AnchoringLayouter.ANCHOR_TO_OPTION.AGGREGATE);
			if(aggWeightBox.getValue().equals(AnchoringLayoutCard.AGG_WEIGHT_MEAN))
				algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE);
			else
				algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN);
		} else if (value.equals(AnchoringLayoutCard.REFERENCE)) {
			algorithm.setAnchorTo(AnchoringLayouter.ANCHOR_TO_OPTION.REFERENCE);
		} else if (value.equals(AnchoringLayoutCard.CONSECUTIVE)) {
			algorithm.setAnchorTo(AnchoringLayouter.ANCHOR_TO_OPTION.CONSECUTIVE);
		}
	}

	@Override
	protected void initializePanel() {

		stability = new FactorOptionItem(STABLITY_VALUE);
		addOptionItem(stability, STABILITY);

		initByBox = new DropdownOptionItem<>(REFERENCE_TYPES_INIT);
		addOptionItem(initByBox, INIT_BY_LABEL);

		anchorToBox = new DropdownOptionItem<>(REFERENCE_TYPES_ANCHOR);
		addOptionItem(anchorToBox, ANCHOR_TO_LABEL);

		referenceNetworkBox = new ReferenceNetworkOptionItem();
		addOptionItem(referenceNetworkBox, REFERENCE_NETWORK);

		// These three items are always created, because setParameters reads their values even when
		// they are not added to the panel. Outside DEVEL_MODE they keep their initial selections.
		initFirstBox = new DropdownOptionItem<>(INIT_FIRST_BY_TYPES);
		anchorWeightBox = new DropdownOptionItem<>(WEIGHT_OPTIONS);
		aggWeightBox = new DropdownOptionItem<>(AGG_WEIGHT_TYPES);
		
		if (Mediator.DEVEL_MODE) {
			addOptionItem(initFirstBox, "first network initialization");
			addOptionItem(anchorWeightBox, WEIGHT_OPTION);
			addOptionItem(aggWeightBox, AGG_WEIGHT);
		}

		// Consecutive is the preset initialization, so the reference network box starts disabled.
		initByBox.setValue(CONSECUTIVE);
		referenceNetworkBox.setEnabled(false);
		
		// Marks the two dropdowns whose values toggleOptionItemsEnabled reads.
		this.affectsOthers(initByBox);
		this.affectsOthers(anchorToBox);
	}
	
	/**
	 * The inherited showAggGraphBox and aggWeightBox are enabled only when either strategy uses
	 * aggregation. The reference box is enabled only when either uses the reference network. The
	 * first-network box is enabled only for consecutive initialization.
	 */
	@Override
	protected void toggleOptionItemsEnabled() {
		String initByValue = initByBox.getValue();
		String anchorToValue = anchorToBox.getValue();
		
		if(initByValue.equals(AGGREGATION) || anchorToValue.equals(AGGREGATION)) {
			showAggGraphBox.setEnabled(true);
			aggWeightBox.setEnabled(true);
		}else {
			showAggGraphBox.setEnabled(false);
			aggWeightBox.setEnabled(false);			
		}
		
		if(initByValue.equals(AnchoringLayoutCard.REFERENCE) || anchorToValue.equals(AnchoringLayoutCard.REFERENCE)) {
			referenceNetworkBox.setEnabled(true);
		}else {
			referenceNetworkBox.setEnabled(false);
		}
		
		if(initByValue.equals(AnchoringLayoutCard.CONSECUTIVE)) {
			initFirstBox.setEnabled(true);
		}else {
			initFirstBox.setEnabled(false);
		}
	}

	@Override
	public String getURL() {
		return "Dynamic_layout";
	}

}
