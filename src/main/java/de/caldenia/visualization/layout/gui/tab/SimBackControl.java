/*
 * Builds the options panel for the SimBack backbone layout, copies the chosen values into the
 * SimBack instance before a run, and runs its doLayout on the network. initializePanel creates
 * every option item. toggleOptionItemsEnabled enables or disables dependent items from the current
 * checkbox values. setParameters reads each item back into the algorithm, resolving the edge
 * attribute selections against the network passed in. A button fills the manual threshold from a
 * clustering coefficient backbone analysis of the first network in the active set.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackbone;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.layout.backboneDevel.SimBack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.calderio.graphml.h.Edge;

/**
 * UI for the SimBack algorithm.
 */
public class SimBackControl extends AbstractVisualizationAlgoCard<SimBack> {
	/**
	 * Edge weight selection; setParameters reports a ranking as provided only when this box holds
	 * a non-uniform value.
	 */
	private EdgeAttributeComboBox weightBox;
	private BooleanOptionItem parameterized;
	private IntegerOptionItem minOverlap;
	private IntegerOptionItem maxRanking;
	private BooleanOptionItem restricted;
	private BooleanOptionItem useEgoAsAlter;
	private BooleanOptionItem doLayout;
	private BooleanOptionItem removeEdges;
	private BooleanOptionItem untilConvergence;

	/**
	 * Factor and delta are editable only while this is checked, yet all three values are forwarded
	 * on every call to setParameters.
	 */
	BooleanOptionItem approxUnionMst;
	DoubleOptionItem approxFactor;
	DoubleOptionItem approxDelta;

	AttributeStructureComboBox<Attribute<Edge>> considerEdges;
	BooleanOptionItem mstOnRedundancy;

	/**
	 * When average is checked the manual threshold is disabled; the button below writes its
	 * computed value into threshold.
	 */
	BooleanOptionItem automaticThreshold;
	DoubleOptionItem threshold;
	JButton calculateThreshold;

	public SimBackControl(String name, Mediator mediator, SimBack layouter) {
		super(name, mediator, layouter);
	}

	@Override
	public void setParameters(Network network) {
		// The combo boxes hold attribute descriptions, so each is resolved to the concrete
		// attribute of this network before being handed over; the raw casts drop the generic
		// element type.
		algorithm.setEdgesToConsider((Attribute) considerEdges.getValue().getAttribute(network));

		algorithm.setMinOverlap(minOverlap.getValue());
		algorithm.setMaxRanking(maxRanking.getValue());
		algorithm.setRestricted(restricted.getValue());
		algorithm.setUseEgoAsAlter(useEgoAsAlter.getValue());
		algorithm.setParameterized(parameterized.getValue());

		algorithm.setEdgeWeight((AttributeInterface) weightBox.getValue().getAttribute(network));
		// A uniform weight choice leaves the algorithm without a ranking; any other weight
		// attribute counts as a provided ranking.
		algorithm.setRankingProvided(!weightBox.isValueUniform());
		algorithm.setMediator(mediator);
		algorithm.setDoLayout(doLayout.getValue());
		algorithm.setRemoveEdges(removeEdges.getValue());
		algorithm.setUntilConvergence(untilConvergence.getValue());
		algorithm.setMstOnRedundancy(mstOnRedundancy.getValue());

		// Both values are passed whatever the panel currently enables, so the algorithm gets the
		// manual threshold even while average is checked.
		algorithm.setAutoThreshold(automaticThreshold.getValue());
		algorithm.setThreshold(threshold.getValue());

		algorithm.setApproxUnionMst(approxUnionMst.getValue());
		algorithm.setApproxFactor(approxFactor.getValue());
		algorithm.setApproxDelta(approxDelta.getValue());

	}

	@Override
	protected void initializePanel() {
		removeEdges = new BooleanOptionItem();
		addOptionItem(removeEdges, "remove edges");
		removeEdges.setValue(false);

		{
			// Only binary edge attributes are offered as the subset of edges to consider.
			considerEdges = CollectionComboBoxFactory.getComboBoxForAttributeScope(de.caldenia.attributes.AttributeStructure.AttributeScope.EDGE, true,
					AttributeStructure.AttributeCategory.Binary);
			addOptionItem(considerEdges, "consid. Edges");

			weightBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
			addOptionItem(weightBox, "link strength");
		}

		untilConvergence = new BooleanOptionItem();
		untilConvergence.setValue(true);
		addOptionItem(untilConvergence, "until convergence");

		doLayout = new BooleanOptionItem();
		doLayout.setValue(true);
		addOptionItem(doLayout, "layout");

		mstOnRedundancy = new BooleanOptionItem();
		addOptionItem(mstOnRedundancy, "MST on Redundancy");
		// Registered because toggleOptionItemsEnabled reads it to disable both threshold items.
		affectsOthers(mstOnRedundancy);



		{
			automaticThreshold = new BooleanOptionItem();
			threshold = new DoubleOptionItem(0.5, 0.1);
			calculateThreshold = new JButton("calculate threshold");
			calculateThreshold.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					NetworkSet networks = getActiveNetworkSet();
					// With an empty network set the button does nothing.
					if (networks.getNetworkCount() > 0) {
						Network network = networks.getNetwork(0);

						ClusteringCoefficientBackbone ccBB = new ClusteringCoefficientBackbone();
						// The analysis runs only to obtain a threshold, with saving to an
						// attribute turned off.
						ccBB.setSaveToAttr(false);
						ccBB.setNetwork(network);

						// The dialog lists attribute names, and its returned index selects the
						// attribute at the same position here, because names is filled in this
						// array's order.
						Object[] edgesAttr = network.getEdgeAttributeManager().getAttributes().toArray();

						String[] names = new String[edgesAttr.length];

						for (int i = 0; i < edgesAttr.length; i++) {
							names[i] = ((AttributeInterface) edgesAttr[i]).getName();
						}

						int choice = JOptionPane
								.showOptionDialog(null, "choose an edge attribute to sort by",
										"edge attribute", JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.PLAIN_MESSAGE, null, names, names[0]);
						// dialog closed without a choice
						if (choice < 0) {
							return;
						}
						ccBB.setEdgeAttribute((AttributeInterface) edgesAttr[choice]);
						ccBB.doAnalysis();

						// The qualified this reaches the enclosing card's field from inside the
						// anonymous listener; only the manual value changes, and average stays as
						// it was.
						SimBackControl.this.threshold.setValue(ccBB.getSelectedThreshold());
					}
				}
			});

			addHeading("threshold");

			addOptionItem(automaticThreshold, "average");
			addOptionItem(threshold, "manual");

			// The button is wrapped in an option item so it can be added to the panel next to the
			// other items.
			DummyCaldeniaOptionItem dummyCaldeniaOptionItem = new DummyCaldeniaOptionItem(calculateThreshold);
			dummyCaldeniaOptionItem.setEnabled(true);
			addDummyOptionItem(dummyCaldeniaOptionItem);

			// Registered because toggleOptionItemsEnabled reads it to enable or disable the manual
			// threshold.
			affectsOthers(automaticThreshold);
		}

		{
			addHeading("old option");

			parameterized = new BooleanOptionItem();
			affectsOthers(parameterized);
			addOptionItem(parameterized, "parametric");

			minOverlap = new IntegerOptionItem(5, 0, 100);
			addOptionItem(minOverlap, "min overlap");
			maxRanking = new IntegerOptionItem(10, 0, 100);
			addOptionItem(maxRanking, "max ranking");

			restricted = new BooleanOptionItem();
			restricted.setValue(true);
			addOptionItem(restricted, "conditioned");

			useEgoAsAlter = new BooleanOptionItem();
			useEgoAsAlter.setValue(true);
			addOptionItem(useEgoAsAlter, "identified");

			// These run after the items are added, so parameterized and useEgoAsAlter both start
			// false, overriding the true given to useEgoAsAlter above.
			parameterized.setValue(false);
			useEgoAsAlter.setValue(false);

		}

		approxUnionMst = new BooleanOptionItem();
		addOptionItem(approxUnionMst, "Delta UnionMST");
		affectsOthers(approxUnionMst);

		approxFactor = new DoubleOptionItem(1.0, 0.1);
		addOptionItem(approxFactor, "factor");

		approxDelta = new DoubleOptionItem(0.1, 0.1);
		addOptionItem(approxDelta, "delta");

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// Min overlap, max ranking and conditioned are editable only in parametric mode;
		// identified is not touched here.
		if (parameterized.getValue()) {
			maxRanking.setEnabled(true);
			minOverlap.setEnabled(true);
			restricted.setEnabled(true);

		} else {
			maxRanking.setEnabled(false);
			minOverlap.setEnabled(false);
			restricted.setEnabled(false);

		}

		if (mstOnRedundancy.getValue()) {
			automaticThreshold.setEnabled(false);
			threshold.setEnabled(false);

		} else {
			automaticThreshold.setEnabled(true);
			threshold.setEnabled(true);

		}

		// This runs after the redundancy block, so it sets threshold's final state: with MST on
		// redundancy checked and average unchecked, threshold ends up enabled again.
		if (automaticThreshold.getValue()) {
			threshold.setEnabled(false);

		} else {
			threshold.setEnabled(true);
		}

		if (approxUnionMst.getValue()) {
			approxFactor.setEnabled(true);
			approxDelta.setEnabled(true);

		} else {
			approxFactor.setEnabled(false);
			approxDelta.setEnabled(false);
		}



	}

	@Override
	public void runAlgorithm(Network network) {
		algorithm.doLayout(network);
	}

}
