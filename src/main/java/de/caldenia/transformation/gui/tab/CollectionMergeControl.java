/*
 * Builds the settings card for merging the active collection of networks into one. initializePanel
 * creates the option items with their defaults. setParameters copies their current values, the
 * active network set and the mediator into the CollectionMerge instance handed to the superclass,
 * and runAlgorithm then calls doTransformation on it. When link merging is on,
 * collectParameterWarnings scans every network in the active set and reports each one holding
 * directed or not fully confirmed links.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.NetworkTableOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.CollectionMerge;
import de.caldenia.visualization.layout.gui.tab.AbstractCollectionTaskCard;

import org.calderio.graphml.h.Edge;

/** this class is the tab-card for the merge collection algorithm.
 * 
 * There are settings to specify the way node and edge presence is stored, and to specify the suffixes used for each network-ID
 */ 
public class CollectionMergeControl extends AbstractCollectionTaskCard<CollectionMerge> {
	
	/**
	 * Table with one suffix text cell per network; its value goes unchanged to
	 * setSuffixNetworkMapping.
	 */
	private NetworkTableOptionItem<String, TextOptionItem> mappingTable;
	private DropdownOptionItem<String> nodeStorage;
	private DropdownOptionItem<String> edgeStorage;
	private TextOptionItem presenceName;
	private BooleanOptionItem mergeEdges;
	

	public CollectionMergeControl(String name, Mediator mediator) {
		super(name, mediator, new CollectionMerge());
	}

	@Override
	protected void initializePanel() {
		// Link merging starts switched on, so the link warnings below are active by default.
		mergeEdges = new BooleanOptionItem();
		mergeEdges.setValue(Boolean.valueOf(true));
		addOptionItem(mergeEdges, "merge links");
		presenceName = new TextOptionItem();
		presenceName.setValue("present in");
		addOptionItem(presenceName, "presence attribute");

		nodeStorage = new DropdownOptionItem<String>(new String[] { "list attribute", "separate attributes" });
		addOptionItem(nodeStorage, "store node presence as");
		edgeStorage = new DropdownOptionItem<String>(new String[] { "list attribute", "separate attributes" });
		addOptionItem(edgeStorage, "store link presence as");
		
		// The anonymous subclass fills each new suffix cell with the network's 1-based position in
		// the active set, found by reference comparison: the third network gets "3". A network
		// that is not in the set gets the text "phantom network" instead.
		mappingTable = new NetworkTableOptionItem<String, TextOptionItem>(null, "suffix", new TextOptionItem(false), mediator) {
			@Override
			protected String getDefaultValue(Network n) {
				//TODO: Is there a cleaner way to get the number?
				for(int i = 0; i < activeNetworkSet.getNetworkCount(); i++) {
					if(activeNetworkSet.getNetwork(i) == n) return ""+(i+1);
				}
				return "phantom network";
			}
		};
		addWideOptionItem(mappingTable, "suffixes");

	}

	@Override
	protected void setParameters() {
		algorithm.setMediator(mediator);
		algorithm.setCollection(getActiveNetworkSet());
		algorithm.setEdgeStorage(edgeStorage.getValue());
		algorithm.setNodeStorage(nodeStorage.getValue());
		algorithm.setPresenceName(presenceName.getValue());
		algorithm.setMergeEdges(mergeEdges.getValue());
		algorithm.setSuffixNetworkMapping(mappingTable.getValue());
	}

	@Override
	protected void collectParameterWarnings(
			AlgorithmParameterWarnings warnings) {
		// Without link merging no link attributes can be lost, so nothing is checked and no
		// warning is added.
		if(!mergeEdges.getValue()) return;
		for(Network n : getActiveNetworkSet().getNetworks()) {
			// One warning is added per affected network, so three such networks produce three
			// warnings.
			if(containsInvalidEdges(n)) warnings.addWarning("contains directed and/or unconfirmed links", null, n, "direction and confirmation may be lost when merging links");
		}
		
	}
	
	/**
	 * Stops at the first edge that is directed or whose confirmation value is not 3 and returns
	 * true; a network with no edges returns false.
	 */
	private boolean containsInvalidEdges(Network n) {
		for(Edge e : n.getGraph2D().getEdgeArray()) {
			// any confirmation value other than 3 counts as unconfirmed
			if(n.isDirected(e) || n.getConfirmation(e)!=3) return true;
		}
		return false;
	}

	@Override
	public void runAlgorithm() {
		algorithm.doTransformation();
	}

	@Override
	public boolean canWorkOnCopy() {
		return false;
	}

	@Override
	public boolean workOnCopyDefault() {
		return true;
	}

	@Override
	protected boolean doCreateCopyForAlgorithm() {
		return false;
	}
}
