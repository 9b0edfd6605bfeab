/*
 * Offers the recursive clustering as a task card and starts it on a network. initializePanel
 * builds the options and wires listeners, so the level count is editable only when the limit is
 * checked and the link attribute only when layout weights are off. runAlgorithm turns the chosen
 * Type into a sampler and takes edge weights either from node positions or from the chosen
 * attribute. It then passes both, with the cluster and level counts, to
 * HierarchyRecursiveClustering.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.label.NodeLayout;

public class RecursiveKSPCard extends AbstractAlgorithmTaskCard {

	private IntegerOptionItem m_numClusters;
	private IntegerOptionItem m_numLevels;
	private EdgeAttributeComboBox m_EdgeWeight;
	private BooleanOptionItem m_levelLimit;
	private BooleanOptionItem m_layoutWeights;

	private enum Type {

		KMEANS_LAYOUT, KMEANS_SHORTESTPATH, RANDOM, MIN_MAX;

		@Override
		public String toString() {
			// These strings are the labels shown in the sampler dropdown; the default branch is
			// unreachable for the four constants.
			switch (this) {
			case KMEANS_LAYOUT:
				return "kmeans with layout distances";
			case KMEANS_SHORTESTPATH:
				return "kmeans with shortest paths";
			case MIN_MAX:
				return "maximum of minimal distances";
			case RANDOM:
				return "random";

			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private DropdownOptionItem<Type> m_SamplerType;

	public RecursiveKSPCard(Mediator mediator) {
		super("recursive k shortest paths", mediator);
	}

	@Override
	protected void initializePanel() {
		// Default of 5 clusters, with at least 2.
		m_numClusters = new IntegerOptionItem(5, 2, Integer.MAX_VALUE);
		addOptionItem(m_numClusters, "number of cluster");

		m_levelLimit = new BooleanOptionItem("yes");
		m_levelLimit.setValue(false);
		m_levelLimit.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean optionInitiated) {
				if (m_levelLimit.getValue()) {
					m_numLevels.setEnabled(true);
				} else {
					m_numLevels.setEnabled(false);
				}
			}
		});
		addOptionItem(m_levelLimit, "limit maximum count of levels ", true);

		m_numLevels = new IntegerOptionItem(1, 1, Integer.MAX_VALUE);
		// Disabled at start to match the unchecked level limit, since the listener only reacts to
		// later changes.
		m_numLevels.setEnabled(false);
		addOptionItem(m_numLevels, "maximum number of levels");

		m_SamplerType = new DropdownOptionItem<Type>(Type.values());
		addOptionItem(m_SamplerType, "Center Sampler:");
		affectsOthers(m_SamplerType);

		m_layoutWeights = new BooleanOptionItem("layout weights");
		m_layoutWeights.setValue(true);
		m_layoutWeights.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean optionInitiated) {
				if (m_layoutWeights.getValue()) {
					m_EdgeWeight.setEnabled(false);
				} else {
					m_EdgeWeight.setEnabled(true);
				}
			}
		});
		addOptionItem(m_layoutWeights, "select weights", true);
		m_EdgeWeight = new EdgeAttributeComboBox(false,
				AttributeStructure.AttributeCategory.Number);
		// Starts disabled because layout weights start checked.
		m_EdgeWeight.setEnabled(false);
		addOptionItem(m_EdgeWeight, "link weight");

	}

	@Override
	public boolean acceptNetworkSet(NetworkSet networks) {
		return true;
	}

	@Override
	protected void setParameters(Network network) {

	}

	@Override
	public void runAlgorithm(Network network) {
		int numberOfClusters = m_numClusters.getValue();
		int maxLevels;
		if (m_levelLimit.getValue()) {
			maxLevels = m_numLevels.getValue();
		} else {
			// Without a limit, the largest int is passed as the level cap.
			maxLevels = Integer.MAX_VALUE;
		}

		Type type = m_SamplerType.getValue();
		CenterSampler sampler = null;

		// Any type other than the three tested ones, which is RANDOM, falls to the random sampler.
		if (type.equals(Type.KMEANS_LAYOUT)) {
			sampler = (CenterSampler) (new KMeansLayoutCenterSampler());
		} else if (type.equals(Type.KMEANS_SHORTESTPATH)) {
			sampler = (CenterSampler) (new KMeansShortestPathCenterSampler());
		} else if (type.equals(Type.MIN_MAX)) {
			sampler = (CenterSampler) (new MinMaxCenterSampler());
		} else {
			sampler = (CenterSampler) (new RandomCenterSampler());
		}

		if (m_layoutWeights.getValue()) {
			// Creates a decimal attribute named layoutWeight on the network and fills it for every
			// edge.
			AttributeInterface<Edge> edgeWeight = (network
					.getEdgeAttributeManager().createAttribute("layoutWeight",
							AttributeStructure.AttributeType.Decimal));

			for (Edge e : network.getGraph2D().getEdgeArray()) {
				NodeLayout sourceNodeLayout = network.getGraph2D().getLayout(
						e.source());
				NodeLayout targetNodeLayout = network.getGraph2D().getLayout(
						e.target());
				// The weight is the Euclidean distance between endpoint positions; endpoints at
				// (0,0) and (3,4) give sqrt(9 + 16) = 5.
				edgeWeight.setDouble(e, Math.sqrt(Math.pow(
						sourceNodeLayout.getX() - targetNodeLayout.getX(), 2)
						+ Math
								.pow(sourceNodeLayout.getY()
										- targetNodeLayout.getY(), 2)));
			}
			new HierarchyRecursiveClustering().main(network, sampler,
					edgeWeight, numberOfClusters, maxLevels);
		} else {

			// The selected attribute is resolved against the network being run on.
			AttributeInterface<Edge> edgeWeight = (m_EdgeWeight
					.getValue().getAttribute(network));

			new HierarchyRecursiveClustering().main(network, sampler,
					edgeWeight, numberOfClusters, maxLevels);
		}

	}

	@Override
	public boolean canWorkOnCopy() {
		// Declares that the card can run on a copy of the network.
		return true;
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		super.toggleOptionItemsEnabled();
	}

	@Override
	public String getHelpText() {
		return "";
	}

}
