/*
 * Adds an edge weight option to the group clustering control and hands the selected attribute for
 * the given network to the lambda set algorithm before a run.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.LambdaSetClustering;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;

public class LambdaSetClusteringControl extends GroupClusteringControl<LambdaSetClustering> {
	
	private EdgeAttributeComboBox edgeWeightComboBox;
	
	public LambdaSetClusteringControl(String name, Mediator m, LambdaSetClustering algo) {
		super(name, m, algo);
	}
	
	@Override
	protected void initializePanel() {
		super.initializePanel();
		addEdgeWeightComboBox();
	}
	
	private void addEdgeWeightComboBox() {
		edgeWeightComboBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
		addOptionItem(edgeWeightComboBox, "edge weight");
	}

	@Override
	public void setParameters(Network network) {
		// Passes the resolved attribute object itself rather than its data map, and does no
		// uniform check, unlike the label propagation control.
		getAlgo().setEdgeWeight(edgeWeightComboBox.getValue().getAttribute(network));
	}
	

}
