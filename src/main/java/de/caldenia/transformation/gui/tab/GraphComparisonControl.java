/*
 * Task card that configures a GraphComparison run, either on two networks picked from the active
 * collection or on all consecutive networks in it. initializePanel builds the options, and the
 * mode dropdown drives toggleOptionItemsEnabled, which enables the two network pickers only in
 * two-network mode. setParameters copies the options into the shared algorithm and records the
 * mode and picked networks in fields. runAlgorithm reads those fields, so setParameters must run
 * first. In consecutive mode the networks it returns are put into a newly created collection.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.GraphComparison;
import de.caldenia.visualization.layout.gui.tab.AbstractCollectionTaskCard;

import java.util.List;

import org.calderio.graphml.h.Edge;

public class GraphComparisonControl extends AbstractCollectionTaskCard<GraphComparison> {
	/**
	 * Dropdown labels that also serve as the mode values; the mode checks below compare the
	 * dropdown value to these exact instances with ==.
	 */
	private static final String TWO_NETWORKS = "two selected networks";
	private static final String ALL_CONSECUTIVE = "all consecutive networks";
	
	private TextOptionItem presenceName;
	private BooleanOptionItem mergeEdges;
	private TextOptionItem firstName;
	private TextOptionItem secondName;
	private DropdownOptionItem<String> mode;
	private ReferenceNetworkOptionItem firstNet;
	private ReferenceNetworkOptionItem secondNet;
	/**
	 * Snapshot of the two picked networks, taken by setParameters and cleared by runAlgorithm once
	 * the comparison ends.
	 */
	private Network net1, net2;
	/**
	 * True when setParameters saw two-network mode; it selects the branch taken in runAlgorithm.
	 */
	private boolean compare2;

	public GraphComparisonControl(String title, Mediator mediator) {
		super(title, mediator, new GraphComparison());
	}

	@Override
	protected void initializePanel() {
		mode = new DropdownOptionItem<String>(new String[]{TWO_NETWORKS, ALL_CONSECUTIVE});
		addOptionItem(mode, "compare");
		affectsOthers(mode);
		
		firstNet = new ReferenceNetworkOptionItem();
		addOptionItem(firstNet, "first network");
		
		secondNet = new ReferenceNetworkOptionItem();
		addOptionItem(secondNet, "second network");
		
		mergeEdges = new BooleanOptionItem();
		mergeEdges.setValue(true);
		addOptionItem(mergeEdges, "merge links");
		
		presenceName = new TextOptionItem();
		presenceName.setValue("presence");
		addOptionItem(presenceName, "presence attribute");
		
		firstName = new TextOptionItem();
		firstName.setValue("first network");
		addOptionItem(firstName, "<html>suffix for attributes<br>from first network");
		
		secondName = new TextOptionItem();
		secondName.setValue("second network");
		addOptionItem(secondName, "<html>suffix for attributes<br>from second network");
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		// The identity check matches only because the dropdown was built from this same constant
		// instance.
		boolean enabled = mode.getValue()==TWO_NETWORKS;
		firstNet.setEnabled(enabled);
		secondNet.setEnabled(enabled);
	}

	@Override
	public boolean canExecute(boolean complain) {
		// In two-network mode execution also needs two different network objects in the pickers;
		// in consecutive mode only the superclass check applies.
		return super.canExecute(complain) && (!(mode.getValue()==TWO_NETWORKS) || firstNet.getValue()!=secondNet.getValue());
	}

	@Override
	protected void setParameters() {
		algorithm.setMediator(mediator);
		algorithm.setCollection(getActiveNetworkSet());
		algorithm.setPresenceName(presenceName.getValue());
		algorithm.setMergeEdges(mergeEdges.getValue());
		algorithm.setFirstName(firstName.getValue());
		algorithm.setSecondName(secondName.getValue());
		compare2 = (mode.getValue()==TWO_NETWORKS);
		if (compare2) {
			net1 = firstNet.getValue();
			net2 = secondNet.getValue();
		}
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings) {
		// Links are checked only when merging is on, because only merging can lose direction and
		// confirmation.
		if (!mergeEdges.getValue()) return;
		for (Network net : getActiveNetworkSet().getNetworks()) {
			if (containsInvalidEdges(net)) {
				warnings.addWarning("contains directed and/or unconfirmed links", null, net,
						"direction and confirmation may be lost when merging links");
			}
		}
	}

	/**
	 * Returns true at the first edge that is directed or whose confirmation differs from 3; a
	 * graph with no edges yields false.
	 */
	private boolean containsInvalidEdges(Network net) {
		for (Edge e : net.getGraph2D().getEdgeArray()) {
			if (net.isDirected(e) || net.getConfirmation(e)!=3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void runAlgorithm() {
		if (compare2) {
			try {
				algorithm.doCompareNetworks(net1, net2);
			} finally {
				// Runs even if the comparison throws, so the card holds no network references
				// after a run.
				net1 = net2 = null;
			}
		} else {
			NetworkCollection collection = getActiveNetworkSet();
			List<Network> nets = algorithm.doCompareConsecutive();
			NetworkCollectionManager ncm = mediator.getNetworkCollectionManager();
			// The result collection is created and registered before it is filled; its name is
			// derived from the active collection's name.
			NetworkCollection result = ncm.createNetworkCollection(Mediator.getNextNetworkName(collection.getName()));
			try {
				result.setAttribute(collection.getAttribute());
				for (Network net : nets) {
					result.addNetwork(net);
				}
			} catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
				LOGGER.error("cannot create copy of collection");
				LOGGER.debug(e);
				ncm.removeNetworkCollection(result);
			}
		}
	}

	@Override
	public boolean canWorkOnCopy() {
		// The comparison always runs on the original networks; no copy is created.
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
