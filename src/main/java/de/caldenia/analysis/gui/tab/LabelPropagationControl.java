/*
 * Extends the group clustering control with three options for the label propagation algorithm and
 * copies their values into it before a run. initializePanel builds the option widgets after the
 * inherited ones, and setParameters later reads them. setParameters therefore relies on
 * initializePanel having run, since the widget fields are assigned only there.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.LabelPropagation;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;

/**
 * Control for {@link LabelPropagation} algorithm.
 */
public class LabelPropagationControl extends GroupClusteringControl<LabelPropagation> {
	
	private NodeAttributeComboBox m_clusteringComboBox;
	private EdgeAttributeComboBox m_edgeWeightsComboBox;
	private BooleanOptionItem m_bOptionItem;
	
	public LabelPropagationControl(String name, Mediator mediator) {
		super(name, mediator, new LabelPropagation());
	}
	
	@Override
	protected void initializePanel() {
		super.initializePanel();
		addEdgeWeightComboBox();
	}
	
	/**
	 * Adds three options in this order: initial clustering taken from a node attribute, edge
	 * weights, and a degree-ordered flag.
	 */
	private void addEdgeWeightComboBox(){
		m_clusteringComboBox = CollectionComboBoxFactory.getNodeWeightComboBox();
		addOptionItem(m_clusteringComboBox, "initial clustering");
		m_edgeWeightsComboBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
		addOptionItem(m_edgeWeightsComboBox, "edge weights");
		m_bOptionItem = new BooleanOptionItem();
		// Checked by default, so degree ordering is on unless the user clears it.
		m_bOptionItem.setValue(true);
		addOptionItem(m_bOptionItem,"degree ordered");
	}
	
	@Override
	public void setParameters(Network network) {
		getAlgo().isDegreeOrdered(m_bOptionItem.getValue());
		// A uniform selection passes null instead of a data map. Otherwise the selected attribute
		// is resolved against this network and its data map is passed.
		if (m_clusteringComboBox.isValueUniform()) {
			getAlgo().setClustering(null);
		} else {
			getAlgo().setClustering(m_clusteringComboBox.getValue().getAttribute(network).getDataMap());
		}
		// Same rule for edge weights: null when uniform, otherwise the chosen attribute's data map
		// for this network.
		if (m_edgeWeightsComboBox.isValueUniform()) {
			getAlgo().setEdgeWeights(null);
		} else {
			getAlgo().setEdgeWeights(m_edgeWeightsComboBox.getValue().getAttribute(network).getDataMap());
		}
	}
	
	@Override
	public String getHelpText() {
		return "Blondel";
	}

}
