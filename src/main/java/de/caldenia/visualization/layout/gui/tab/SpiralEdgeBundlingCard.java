/*
 * Builds the option panel for spiral edge bundling and copies its values into the algorithm before
 * each run. `initializePanel` creates the items and registers most of them with `affectsOthers`.
 * `setParameters` reads every item and turns degree entries into radians for the algorithm.
 * `toggleOptionItemsEnabled` enables or disables dependent items from the current choices. When
 * the real-time box is ticked and the active network set is the dummy set, it also reruns the
 * algorithm.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.ActiveNetworkDummySet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.UniformAttributeFactory;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.edgebundling.spiral.SpiralEdgeBundling;
import de.caldenia.visualization.layout.edgebundling.spiral.SpiralEdgeBundling.PriorityTypes;

import org.calderio.graphml.h.Edge;

public class SpiralEdgeBundlingCard<T extends SpiralEdgeBundling> extends AbstractLayoutAlgorithmCard<T> {
	
	private DoubleOptionItem rootCurvatureK;
	private BooleanOptionItem optimizeLength;
	private DoubleOptionItem defaultTargetAngle;
	private DoubleOptionItem maxBundleAngle;
	private BooleanOptionItem limitCurvature;
	private DoubleOptionItem maxCurvatureAngle;
	private DoubleOptionItem baselineDirection;
	private BooleanOptionItem baselineLimitActivation;
	private BooleanOptionItem realtimeReaction;
	private EdgeAttributeComboBox priorityAttribute;
	private EdgeAttributeComboBox edgeWidthAttribute;
	private DoubleOptionItem edgeWidthSingleUnit;
	/**
	 * Marker choice in the edge width combo box. `setParameters` compares the selection to this
	 * instance by identity to switch bundle shifting off.
	 */
	private AttributeFactory<AttributeInterface<Edge>>  edgeWidthAttributeDisabled;
	private DropdownOptionItem<PriorityTypes> priorityType;
	private IntegerOptionItem randomSeed;
	private BooleanOptionItem postPoneLight;
	private DoubleOptionItem minCurvatureAngle;
	private BooleanOptionItem m_crossingFree;
	private BooleanOptionItem m_bypassObstacles;
	private DoubleOptionItem m_bypassObstaclesWidth;

	public SpiralEdgeBundlingCard(String title, Mediator mediator, T algorithm) {
		super(title, mediator, algorithm);
	}
	
	@Override
	public void prepare(Network network) {
		super.prepare(network);
		hider.unhideAll();
	}

	@Override
	protected void setParameters(Network network) {
		
		algorithm.setNetwork(network);
		// Degrees become radians as x·2π/360, so the default 60° range gives π/3 ≈ 1.047.
		algorithm.setMaxBundleAngle(maxBundleAngle.getValue()*2*Math.PI / 360);
		double straightAngle = 89;
		double rootCurvature = rootCurvatureK.getValue();
		// Keeps the root spiral angle at least 3° away from zero. Any value in (-3, 3) snaps to
		// ±3, and 0 itself goes to +3, so the `rootCurvature != 0` test below always passes.
		if( rootCurvature >= 0 && rootCurvature < 3){
			rootCurvature = 3;
		}
		if( rootCurvature < 0 && rootCurvature > -3){
			rootCurvature = -3;
		}
		// The angle is replaced by its complement with the sign kept. For example, 23 gives 90−23
		// = 67° (≈1.169 rad), −10 gives −(90−10) = −80°, and −89 gives −1°.
		if(rootCurvature < 0 )
			straightAngle = -(90 + rootCurvature);
		else if (rootCurvature > 0 )
			straightAngle = 90 - rootCurvature  ;

		System.out.println("straightAngle:" +straightAngle);
		if(rootCurvature != 0)
			algorithm.setRootCurvatureK(straightAngle*2*Math.PI / 360);
		
		algorithm.setOptimizeLength(optimizeLength.getValue());
		algorithm.setDefaultTargetAngle(defaultTargetAngle.getValue()*2*Math.PI / 360);
		algorithm.setLimitCurvature(limitCurvature.getValue());
		algorithm.setMaxCurvatureAngle(convertToRad(maxCurvatureAngle.getValue()));
		algorithm.setMinCurvatureAngle(convertToRad(minCurvatureAngle.getValue()));
		
		// Choosing the marker entry turns shifting off and passes a null attribute. Any other
		// entry, including the uniform factory added in `initializePanel`, turns shifting on and
		// hands the selected factory itself to the algorithm.
		if( edgeWidthAttribute.getValue() == edgeWidthAttributeDisabled){
			algorithm.setShiftBundles(false);
			algorithm.setEdgeWidthAttribute(null);
		}else{
			algorithm.setShiftBundles(true);
			algorithm.setEdgeWidthAttribute(edgeWidthAttribute.getValue());
		}
		// The baseline value goes through unconverted, in degrees, unlike the other angles here.
		algorithm.setBaselineLimit(baselineDirection.getValue());
		algorithm.setBaselineLimitActivated(baselineLimitActivation.getValue());
		
		algorithm.setPriorityType(priorityType.getValue());
		algorithm.setPriorityAttribute(priorityAttribute.getValue());
		algorithm.setPostponeLight(postPoneLight.getValue());
		algorithm.setRandomSeed(randomSeed.getValue());
		
		algorithm.setEdgeWidthSingleUnit(edgeWidthSingleUnit.getValue());
		
		algorithm.setCrossingFree(m_crossingFree.getValue());
		algorithm.setBypassObstacles(m_bypassObstacles.getValue());
		algorithm.setMinObstacleDistance(m_bypassObstaclesWidth.getValue());
		
	}
	
	/**
	 * Uses the same formula as the inline conversions in `setParameters`: 90 becomes π/2 and −45
	 * becomes −π/4.
	 */
	protected double convertToRad(double degrees)
	{
		return degrees*2*Math.PI / 360;
	}

	/**
	 * Creates each item, gives it a label and passes most of them to `affectsOthers`. The
	 * real-time checkbox is not passed, and neither is `limitCurvature` nor `m_bypassObstacles`
	 * until their dependent items have been added.
	 */
	@Override
	protected void initializePanel() {

		realtimeReaction = new BooleanOptionItem();
		realtimeReaction.setValue(false);
		this.addOptionItem(realtimeReaction, "real-time appl.");
		
		maxBundleAngle = new DoubleOptionItem(60,0,180,1,45,"°");
		this.addOptionItem(maxBundleAngle, "max bundle range");
	    affectsOthers(maxBundleAngle);
		
		rootCurvatureK = new DoubleOptionItem(23,-89,89,1,45,"°");
		this.addOptionItem(rootCurvatureK, "root spiral angle");
		affectsOthers(rootCurvatureK);
		
		limitCurvature = new BooleanOptionItem();
		addOptionItem(limitCurvature, "limit curvature");
		
		maxCurvatureAngle = new DoubleOptionItem(40,-89,89,1,10,"°");
		addOptionItem(maxCurvatureAngle, "max. curvature");
		
		affectsOthers(limitCurvature);
		affectsOthers(maxCurvatureAngle);
		
		minCurvatureAngle = new DoubleOptionItem(1,-89,89,1,10,"°");
		addOptionItem(minCurvatureAngle, "min curvature");
		
		affectsOthers(minCurvatureAngle);
		
		edgeWidthAttribute = new EdgeAttributeComboBox( false ,AttributeCategory.Number );
		
		// Returns null for any network, so it stands for "no width attribute" among the combo box
		// entries.
		edgeWidthAttributeDisabled = new AttributeFactory<AttributeInterface<Edge>>( "disabled", AttributeType.Integer, AttributeScope.EDGE){
			  @Override
	            public AttributeInterface<Edge> getAttribute(Network network) {
	                return null;
	            }      
		};
		edgeWidthAttribute.addExtraAttribute(edgeWidthAttributeDisabled);
		// Adds a uniform edge attribute as a second extra choice. Selecting it still turns bundle
		// shifting on.
		edgeWidthAttribute.addExtraAttribute(new  UniformAttributeFactory<>(AttributeScope.EDGE));
		
		
		addOptionItem(edgeWidthAttribute, "thick bundles");
		affectsOthers(edgeWidthAttribute);

		DoubleOptionItem minEdgeDist = new DoubleOptionItem( 2, 1);
		
		edgeWidthSingleUnit = new DoubleOptionItem( 2, 1);
		addOptionItem(edgeWidthSingleUnit, "single unit width");
		affectsOthers(edgeWidthSingleUnit);

		
		priorityType = new DropdownOptionItem<SpiralEdgeBundling.PriorityTypes>(PriorityTypes.values());
		// Created here but added to the panel only after the seed item. `toggleOptionItemsEnabled`
		// enables it solely for the Attribute priority type.
		priorityAttribute = new EdgeAttributeComboBox( true ,AttributeCategory.Simple );
		
		addOptionItem(priorityType, "priority type");
		// The priority type starts at Nearest, so the priority attribute and the seed begin
		// disabled once the toggles run.
		priorityType.setValue(PriorityTypes.Nearest);
		
		affectsOthers(priorityType);

		postPoneLight = new BooleanOptionItem("light postpone");
		addOptionItem(postPoneLight, "light postpone");
		postPoneLight.setValue(true);
		affectsOthers(postPoneLight);
		
		randomSeed = new IntegerOptionItem(42, Integer.MIN_VALUE, Integer.MAX_VALUE);
		addOptionItem(randomSeed, "seed");
		affectsOthers(randomSeed);
		
		
		addOptionItem(priorityAttribute, "priority attribute");
		affectsOthers(priorityAttribute);
		
		m_crossingFree = new BooleanOptionItem();
		addOptionItem( m_crossingFree, "crossing free");
		affectsOthers(m_crossingFree);
		
		m_bypassObstacles = new BooleanOptionItem();
		addOptionItem(m_bypassObstacles, "bypass obstacles");
		m_bypassObstaclesWidth = new DoubleOptionItem( 4, 1);
		addOptionItem(m_bypassObstaclesWidth, "min distance");
		affectsOthers(m_bypassObstaclesWidth);
		affectsOthers(m_bypassObstacles);
		
		
		addHeading("--- not maintained ---");
		
		baselineLimitActivation = new BooleanOptionItem();
		addOptionItem(baselineLimitActivation, "<html>limit direction<br>to baseline</html>");
		affectsOthers( baselineLimitActivation);
		
		baselineDirection = new DoubleOptionItem(90,0,180,1,10,"°");
		// The baseline limit is switched on by default, so the baseline angle starts enabled.
		baselineLimitActivation.setValue(true);
		addOptionItem(baselineDirection, "<html>max. baseline angle</html>");
		affectsOthers( baselineDirection);
		

		optimizeLength = new BooleanOptionItem();
		optimizeLength.setValue(false);
		this.addOptionItem( optimizeLength, "optimize length");
		affectsOthers( optimizeLength);
		
		defaultTargetAngle = new DoubleOptionItem(21,0,180,1,45,"°");
		this.addOptionItem(defaultTargetAngle, "branch. point");
		affectsOthers( defaultTargetAngle );
	
		// Both obstacle bypassing and crossing-free routing default to on. The minimum distance
		// item therefore starts enabled.
		m_bypassObstacles.setValue(true);
		m_crossingFree.setValue( true);

	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		
		// Every pair is null-checked before use, so this method does nothing for items that have
		// not been created yet.
		if ( (optimizeLength != null) && (defaultTargetAngle != null) ) {
			if (  optimizeLength.getValue()) {
				defaultTargetAngle.setEnabled(false);
			}
			else {
				defaultTargetAngle.setEnabled(true);
			}
		}
		
		if ( ( baselineDirection != null ) && ( baselineLimitActivation != null )) {
			baselineDirection.setEnabled( baselineLimitActivation.getValue());
		}
		
		if ( priorityType != null ) {
			// The priority attribute is enabled only for the Attribute type, and the seed only for
			// Random. Any other type disables both.
			if ( priorityType.getValue() == PriorityTypes.Attribute) {
				priorityAttribute.setEnabled(true);
			}
			else {
				priorityAttribute.setEnabled(false);
			}
			if ( priorityType.getValue() == PriorityTypes.Random) {
				randomSeed.setEnabled( true);
			}
			else {
				randomSeed.setEnabled( false);
			}
		}
		
		if ( (m_bypassObstacles != null  ) && ( m_bypassObstaclesWidth != null)) {
			if ( ! m_bypassObstacles.getValue()  ) {
				m_bypassObstaclesWidth.setEnabled(false);
			}
			else {
				m_bypassObstaclesWidth.setEnabled( true);
			}
		}
		
		// The automatic rerun happens only when the active set is the dummy set for this mediator
		// and real-time is on. Otherwise the method stops after updating the enabled states.
		if (getActiveNetworkSet() != ActiveNetworkDummySet.getInstance(mediator)) {
			return;
		}
		if(realtimeReaction.getValue()) doRunAlgorithm();
		
	}

}
