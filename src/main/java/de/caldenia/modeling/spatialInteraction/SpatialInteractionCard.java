/*
 * Builds a settings panel for a spatial interaction algorithm and copies its values into that
 * algorithm before a run. initializePanel creates attribute pickers and numeric and boolean
 * options with defaults. It also wires listeners that enable dependent options only while their
 * switch is on and keep the edge count at least 1. setParameters reads the options for the given
 * network and calls the matching setters, and runAlgorithm starts the algorithm on that network.
 * The algorithm instance comes from the constructor and is reused, so settings not pushed in one
 * run keep earlier values.
 */
package de.caldenia.modeling.spatialInteraction;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.DyadAttributeComboBox;
import de.caldenia.gui.util.MemorizableNodeAttributeComboBox;

/**
 * Card to configure and run a spatial interaction algorithm.
 */
public class SpatialInteractionCard<T extends AbstractSpatialInteraction> extends AbstractAlgorithmTaskCard {
	
	/**
	 * Shared across runs; setParameters overwrites only some of its settings each time, depending
	 * on which switches are on.
	 */
	private final T algo;
	
	//input attributes section
	private DyadAttributeComboBox distanceComboBox;
	private MemorizableNodeAttributeComboBox nodeInfluenceComboBox;
	private MemorizableNodeAttributeComboBox nodeFlowComboBox;
	
	//Spatial Interaction section
	private DoubleOptionItem alphaItem;
	private DoubleOptionItem betaItem;
	private DoubleOptionItem kItem; 
	private DoubleOptionItem epsilonItem;
	
	private DoubleOptionItem terminationConditionItem;
	
	private BooleanOptionItem extendedSpatialInteraction;
	private MemorizableNodeAttributeComboBox extendedInflowVertices;
	private DoubleOptionItem extendedInflowFactor;	
	
	//drawing edges section
	private BooleanOptionItem drawOutgoingEdges;
	private BooleanOptionItem drawIncomingEdges;
	private BooleanOptionItem outgoingExcludeTerminal;
	private BooleanOptionItem incomingExcludeTerminal;
	
	private BooleanOptionItem limitIteration;
	private IntegerOptionItem iterationLimit;
	
	private BooleanOptionItem useFirstTC;
	
	private IntegerOptionItem numberOfEdges;

	
	public SpatialInteractionCard(String name, Mediator mediator, T algo) {
		super(name, mediator);
		this.algo = algo;
	}

	/**
	 * (non-Javadoc)
	 * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#initializePanel()
	 */
	@Override
	protected void initializePanel() {	
		
		//choose input attributes
		this.distanceComboBox = new DyadAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
		addOptionItem(this.distanceComboBox, "distance");

		this.nodeInfluenceComboBox = new MemorizableNodeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
		addOptionItem(this.nodeInfluenceComboBox, "site influence");
		
		this.nodeFlowComboBox = new MemorizableNodeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
		addOptionItem(this.nodeFlowComboBox, "site flow");
		
		// In SpatialInteraction alpha is the exponent on influence and beta the distance decay
		// rate; epsilon is the influence step size and K the inflow-to-influence ratio influences
		// settle toward.
		this.alphaItem = new DoubleOptionItem(1.05, 0.01);
		addOptionItem(this.alphaItem, "alpha");
		
		this.betaItem = new DoubleOptionItem(0.15, 0.01);
		addOptionItem(this.betaItem, "beta");
		
		this.epsilonItem = new DoubleOptionItem(0.01, 0.01);
		addOptionItem(this.epsilonItem, "epsilon");
		
		this.kItem = new DoubleOptionItem(1, 0.2);
		addOptionItem(this.kItem, "K");		
		
		// Off by default, so the run stops on the total inflow versus total influence comparison
		// rather than the two relative-change tests.
		this.useFirstTC = new BooleanOptionItem();
		this.useFirstTC.setValue(false);
		addOptionItem(this.useFirstTC, "use terminating condtition 1");
		
		// Threshold for whichever terminating condition is selected; in SpatialInteraction it must
		// hold for 100 consecutive iterations.
		this.terminationConditionItem = new DoubleOptionItem(0.001, 0.1);
		addOptionItem(this.terminationConditionItem, "terminating");
		
		this.extendedSpatialInteraction = new BooleanOptionItem();
		this.extendedSpatialInteraction.setValue(false);
		// Makes the marked-site picker and factor G usable only while the extension is on; both
		// start disabled to match the default off.
		this.extendedSpatialInteraction.addValueChangeListener(new ValueChangeListener() {
			
			@Override
			public void valueChanged(boolean newValue) {
				extendedInflowVertices.setEnabled(SpatialInteractionCard.this.extendedSpatialInteraction.getValue());
				extendedInflowFactor.setEnabled(SpatialInteractionCard.this.extendedSpatialInteraction.getValue());;		
			}
		});
		addOptionItem(this.extendedSpatialInteraction, "use extended spatial interaction");
		
		this.extendedInflowVertices = new MemorizableNodeAttributeComboBox(false, AttributeStructure.AttributeCategory.Binary);
		this.extendedInflowVertices.setEnabled(false);
		addOptionItem(this.extendedInflowVertices, "sites");
		
		// G defaults to 0, which leaves marked sites' inflow unchanged even with the extension on.
		this.extendedInflowFactor = new DoubleOptionItem(0, 0.1);
		this.extendedInflowFactor.setEnabled(false);
		addOptionItem(this.extendedInflowFactor, "G");
		
		this.drawOutgoingEdges = new BooleanOptionItem();
		this.drawOutgoingEdges.setValue(true);
		addOptionItem(this.drawOutgoingEdges, "draw outgoing links");
		
		// Not disabled here because outgoing links are drawn by default; the listener below
		// toggles it and the edge count together with that switch.
		this.outgoingExcludeTerminal = new BooleanOptionItem();
		this.outgoingExcludeTerminal.setValue(false);
		this.drawOutgoingEdges.addValueChangeListener(new ValueChangeListener() {
			
			@Override
			public void valueChanged(boolean arg0) {
				outgoingExcludeTerminal.setEnabled(drawOutgoingEdges.getValue());	
				// The edge count is needed when either direction is drawn, hence the OR of both
				// switches.
				numberOfEdges.setEnabled(drawOutgoingEdges.getValue() | drawIncomingEdges.getValue());
			}
		});
		addOptionItem(this.outgoingExcludeTerminal, "exclude terminal sites");
		
		this.drawIncomingEdges = new BooleanOptionItem();
		this.drawIncomingEdges.setValue(false);
		addOptionItem(this.drawIncomingEdges, "draw incoming links");
		
		this.incomingExcludeTerminal = new BooleanOptionItem();
		this.incomingExcludeTerminal.setValue(false);
		// Disabled from the start because incoming links are off by default.
		this.incomingExcludeTerminal.setEnabled(false);
		drawIncomingEdges.addValueChangeListener(new ValueChangeListener() {
			
			@Override
			public void valueChanged(boolean arg0) {
				incomingExcludeTerminal.setEnabled(drawIncomingEdges.getValue());		
				numberOfEdges.setEnabled(drawOutgoingEdges.getValue() | drawIncomingEdges.getValue());
			}
		});
		addOptionItem(this.incomingExcludeTerminal, "exclude terminal sites");
		
		this.numberOfEdges = new IntegerOptionItem(1);
		this.numberOfEdges.addValueChangeListener( new ValueChangeListener() {		
			@Override
			public void valueChanged(boolean arg0) {
				// Clamps values below 1 back to 1, since the algorithm sizes its per-site top
				// lists by this count and reads the last slot.
				if(numberOfEdges.getValue() < 1) {
					numberOfEdges.setValue(1);
				}
			}
		});
		addOptionItem(this.numberOfEdges, "number of edges");
		
		this.limitIteration = new BooleanOptionItem();
		this.limitIteration.setValue(false);
		this.limitIteration.addValueChangeListener(new ValueChangeListener() {	
			@Override
			public void valueChanged(boolean newValue) {
				iterationLimit.setEnabled(limitIteration.getValue());
			}
		});
		addOptionItem(this.limitIteration, "limit iterations");

		this.iterationLimit = new IntegerOptionItem(10000);
		// Default of 10000 passes, only used once limiting is switched on.
		this.iterationLimit.setEnabled(false);
			
		addOptionItem(this.iterationLimit, "iterations");
			
	}

	/**
	 * (non-Javadoc)
	 * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#setParameters(de.caldenia.base.Network)
	 */
	@Override
	protected void setParameters(Network network) {
		// With no network nothing is passed to the algorithm.
		if(network != null) {
			
			
			this.algo.setDistances(this.distanceComboBox.getValue().getAttribute(network));
			this.algo.setNodeInfluence((Attribute) this.nodeInfluenceComboBox.getValue().getAttribute(network));
			this.algo.setNodeFlow((AttributeInterface) this.nodeFlowComboBox.getValue().getAttribute(network));
			this.algo.setAlpha(this.alphaItem.getValue());
			this.algo.setBeta(this.betaItem.getValue());
			this.algo.setEpsilon(this.epsilonItem.getValue());
			this.algo.setK(this.kItem.getValue());
			this.algo.setTerminatingCondition(this.terminationConditionItem.getValue());
			this.algo.setExtendedSpatialInteraction(this.extendedSpatialInteraction.getValue());
			// The marked-site attribute and G are pushed only when the extension is on, which is
			// also the only case where SpatialInteraction reads them.
			if(this.extendedSpatialInteraction.getValue() == true) {
				this.algo.setExtendedInflowVertices((AttributeInterface) this.extendedInflowVertices.getValue().getAttribute(network));
				this.algo.setExtendedInflowFactor(this.extendedInflowFactor.getValue());
			}
			this.algo.setDrawOutgoingEdges(this.drawOutgoingEdges.getValue());
			this.algo.setDrawIncomingEdges(this.drawIncomingEdges.getValue());
			// Exclusion flags and edge count are pushed only for directions being drawn, matching
			// where SpatialInteraction reads them.
			if(this.drawOutgoingEdges.getValue() == true) {
				this.algo.setOutgoingExcludeTerminal(this.outgoingExcludeTerminal.getValue());
				this.algo.setNumberOfEdges(this.numberOfEdges.getValue());
			}
			if(this.drawIncomingEdges.getValue() == true) {
				this.algo.setIncomingExcludeTerminal(this.incomingExcludeTerminal.getValue());
				this.algo.setNumberOfEdges(this.numberOfEdges.getValue());
			}
			this.algo.setLimitIterations(this.limitIteration.getValue());
			// The limit is pushed only when limiting is on, since the iteration loop ignores it
			// otherwise.
			if(this.limitIteration.getValue() == true) {
				this.algo.setIterationLimit(this.iterationLimit.getValue());
			}
			this.algo.setUseFirstTC(this.useFirstTC.getValue());
		}
	}
	
	@Override
	public void runAlgorithm(Network network) {
		// Hands the network to the algorithm together with a fixed label for this run.
		this.algo.doTransformation(network, "Spatial Interaction");
	}

}
