/*
 * Card for SparsificationUnionMST. It collects the edge weight, a result attribute name, a
 * threshold type with its parameters and optional cluster labels. The threshold type dropdown
 * affects the other items: toggleOptionItemsEnabled enables only the parameter the chosen type
 * reads. setParameters passes every value regardless of type and resolves the weight and cluster
 * attributes in each processed network.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.transformation.network.SparsificationUnionMST;

import org.calderio.graphml.h.Node;

public class SparsificationUnionMSTCard extends AbstractTransformationControl<SparsificationUnionMST> {
	
	EdgeAttributeComboBox mEdgeWeight;
	AttributeNameOptionItem mResultAtt;
	DropdownOptionItem<SparsificationUnionMST.ThresholdType> mThresholdType;
	DoubleOptionItem mThresholdValue;
	IntegerOptionItem mNumBins;
	PercentageOptionItem mPercentEdges;
	AttributeStructureComboBox<Attribute<Node>> clusterAttribute;
	
	public SparsificationUnionMSTCard(String xmlName, Mediator mediator, SparsificationUnionMST mst, boolean createCopyForAlgorithm) {
		super(xmlName, mediator, mst, createCopyForAlgorithm);
	}

	@Override
	protected void setParameters(Network network) {
		
		// Resolved per network, so the same combo choice works on each network processed.
		algo.setEdgeWeight((AttributeInterface) mEdgeWeight.getValue().getAttribute(network));
		algo.setResultName(mResultAtt.getValue());
		algo.setThresholdType(mThresholdType.getValue());
		algo.setThresholdValue(mThresholdValue.getValue());
		algo.setNumBins( mNumBins.getValue() );
		// Receives the percentage item's value, a fraction between 0 and 1 (default 0.1).
		algo.setNumEdges( mPercentEdges.getValue() );
		// When the combo reports a uniform value, the algorithm gets no cluster attribute (null);
		// otherwise the node attribute with the chosen name is looked up in this network.
		if (clusterAttribute.isValueUniform()) {
			algo.setClusterAttribute(null);
		} else {
			algo.setClusterAttribute((AttributeInterface) network.getNodeAttributeManager().getAttribute(clusterAttribute.getValue().getName()));
		}
	}

	@Override
	protected void initializePanel() {
			
		mEdgeWeight = CollectionComboBoxFactory.getEdgeWeightComboBox();
		addOptionItem(mEdgeWeight, "edge weight");
		
		mResultAtt = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
		// Default name of the edge attribute the result is written to.
		mResultAtt.setValue("backbone");
		addOptionItem(mResultAtt, "result name");
		
		addHeading("sparsification parameters");
		mThresholdType = new DropdownOptionItem<SparsificationUnionMST.ThresholdType>(SparsificationUnionMST.ThresholdType.values());
		addOptionItem(mThresholdType, "threshold");
		affectsOthers(mThresholdType);
		
		// Default threshold 0.5, used only by the Manual type.
		mThresholdValue = new DoubleOptionItem(0.5d, 0.1d);
		addOptionItem(mThresholdValue, "value");
		
		// Bin count defaults to 5 and must be at least 2.
		mNumBins = new IntegerOptionItem(5, 2, Integer.MAX_VALUE);
		addOptionItem(mNumBins, "num bins");
		
		// Default 0.1, bounded to the range 0 to 1.
		mPercentEdges = new PercentageOptionItem(0.1d, 0d, 1d);
		addOptionItem(mPercentEdges, "100-quantile");
		
		clusterAttribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, true, AttributeStructure.AttributeCategory.All);
        addOptionItem(clusterAttribute, "cluster labels");
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		// Runs the superclass logic first, then sets the enabled state of the three threshold
		// fields.
		super.toggleOptionItemsEnabled();
		// Each type enables only the field it reads: Mean reads none, Bins the bin count, Manual
		// the value and Quantile100 the percentage.
		switch(mThresholdType.getValue()) {
		case Mean:
			mThresholdValue.setEnabled(false);
			mNumBins.setEnabled(false);
			mPercentEdges.setEnabled(false);
			break;
		case Bins:
			mThresholdValue.setEnabled(false);
			mNumBins.setEnabled(true);
			mPercentEdges.setEnabled(false);
			break;
		case Manual:
			mThresholdValue.setEnabled(true);
			mNumBins.setEnabled(false);
			mPercentEdges.setEnabled(false);
			break;
		case Quantile100:
			mThresholdValue.setEnabled(false);
			mNumBins.setEnabled(false);
			mPercentEdges.setEnabled(true);
			break;
		default: 
			// Reached only for a threshold type that has no case here.
			throw new IllegalArgumentException();
		}
			
	}
}
