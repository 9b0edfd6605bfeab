/*
 * Options card for PivotMDS offering the pivot count and a choice between one uniform link length
 * and edge costs from an edge attribute, plus a scale-to-view flag in devel mode. setParameters
 * reads the panel and configures the algorithm for the given network. toggleOptionItemsEnabled
 * enables only the widgets that belong to the chosen scheme, with linkLengthScheme registered
 * through affectsOthers.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.PivotMDS;

/**
 * This is the GUI for {@link PivotMDS}
 * 
 *
 * @param <T> the PivotMDS type
 */
public final class MDSCard<T extends PivotMDS> extends AbstractLayoutAlgorithmCard<T>{
	
	/**
	 * At least 3 pivots are allowed; both the pivot count and the link length start at 200.
	 */
	private static final int MIN_NUMBER_OF_PIVOTS = 3;
	private static final int INITIAL_EDGE_LENGTH = 200;
	private static final int INITIAL_NUMBER_OF_PIVOTS = 200;
	private static final String NUM_PIVOTS_LABEL = "number of pivots";
	private static final String EDGE_LENGTH_LABEL = "link length";
	private static final String ATTRIBUTE_LABEL = "attribute";
	private static final String UNIFORM_OPTION = "uniform";
	private static final String ATTRIBUTE_OPTION = "attribute value";
	private static final String EDGE_LENGTH_SCHEME = "link length scheme";
	
	
	private DropdownOptionItem<String> linkLengthScheme;
	private EdgeAttributeComboBox attribute;
	private MultipleLimitDoubleOptionItem edgeLength;
	private IntegerOptionItem pivots;
	private BooleanOptionItem scaleToView;
	
	
	public MDSCard(String title, Mediator mediator, T algorithm) {
		super(title, mediator, algorithm);
	}
	
	@Override
	protected void setParameters(Network network) {
		// Uniform scheme: a fixed edge length and no edge costs; setScale is not called in this
		// branch.
		if(linkLengthScheme.getValue().equals(UNIFORM_OPTION)){
			algorithm.setEdgeLength(edgeLength.getValue());
			algorithm.setEdgeCosts((AttributeInterface)null);
		} else {
			// Attribute scheme: costs come from the chosen edge attribute resolved against the
			// network, and the edge length field is not read.
			algorithm.setEdgeCosts((AttributeInterface) attribute.getValue().getAttribute(network));
                        // scaleToView exists only in devel mode, so outside it scaling is switched
                        // off with zero sizes; when it is on, the window height is passed before
                        // the width.
                        if(scaleToView!=null && scaleToView.getValue()){
                            algorithm.setScale(true,mediator.getWindow().getHeight(),mediator.getWindow().getWidth());
                        }else{
                            algorithm.setScale(false,0,0);
                        }
		}
		
		// The pivot count is set under either scheme.
		algorithm.setNumberOfPivots(pivots.getValue());
	}

	@Override
	protected void initializePanel() {
		pivots = new IntegerOptionItem(INITIAL_NUMBER_OF_PIVOTS, MIN_NUMBER_OF_PIVOTS, Integer.MAX_VALUE, 100, 1000, 100);
		addOptionItem(pivots, NUM_PIVOTS_LABEL);
		
		linkLengthScheme = new DropdownOptionItem<String>(new String[]{UNIFORM_OPTION, ATTRIBUTE_OPTION});
		addOptionItem(linkLengthScheme, EDGE_LENGTH_SCHEME);
		affectsOthers(linkLengthScheme);
		
		edgeLength = new LengthOptionItem(INITIAL_EDGE_LENGTH);
		addOptionItem(edgeLength, EDGE_LENGTH_LABEL);
		
		attribute = CollectionComboBoxFactory.getEdgeWeightComboBox();
		addOptionItem(attribute, ATTRIBUTE_LABEL);
                
                // The scale flag starts checked.
                if(Mediator.DEVEL_MODE){
                    this.scaleToView=new BooleanOptionItem();
                    this.scaleToView.setValue(true);
                    addOptionItem(this.scaleToView,"scale to view");
                }
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		// The uniform scheme enables only the length field; the attribute scheme enables the
		// attribute box and re-checks the scale flag each time it is chosen. The DEVEL_MODE guards
		// match the one that creates scaleToView, so it is not touched when it was never created.
		if(linkLengthScheme.getValue().equals(UNIFORM_OPTION)){
			edgeLength.setEnabled(true);
			attribute.setEnabled(false);
                        if(Mediator.DEVEL_MODE){
                        this.scaleToView.setEnabled(false);
                        
                        }
		} else if(linkLengthScheme.getValue().equals(ATTRIBUTE_OPTION)){
			edgeLength.setEnabled(false);
			attribute.setEnabled(true);
                        if(Mediator.DEVEL_MODE){
                        this.scaleToView.setValue(true);
                            this.scaleToView.setEnabled(true);
                        }
		}
                
		
	}

}
