/*
 * Colors and sizes the nodes and edges of the active collection's snapshot graphs to show how a
 * weighted objective function over the selected effects scores each actor and each tie. Each
 * public action first refreshes effect names and parameters from the effect table, then sets a
 * display flag and either draws its view or undoes it. Scores come from an observed 0/1 adjacency
 * matrix, which goes with the effect names to a statistics counter, and the counts are weighted by
 * the parameter values. The change and tie-fit views build one merged network per consecutive
 * snapshot pair, store the pair in shared fields, then draw into the merged copy. Throughout, node
 * indices are assumed to line up across snapshots.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.Effect;
import de.caldenia.rSiena.EffectsWrapper;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.gui.EffectTableModel;
import de.caldenia.rSiena.gui.MessagesAndDialogs;
import de.caldenia.rSiena.gui.SienaDialog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JTable;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Size;

public class ObjectiveFunctionVisualizer {

	/**
	 * Snapshots read by every view, fetched once from the connector when the visualizer is built.
	 */
	private final NetworkCollection m_collection;

	/**
	 * These hold the current consecutive pair and its merged copy. The show loops set them right
	 * before each visualizeMergedNetwork or visualizeTieFit call, and those methods read them
	 * without checks.
	 */
	private Network m_firstNetwork;
	private Network m_secondNetwork;
	private Network m_mergedNetwork;

	/**
	 * Selected effect short names and their parameter values, index-aligned: m_theta[i] weights
	 * statistic i in calculateObjectiveFunction.
	 */
	private String[] m_effects;
	private double[] m_theta;

	/**
	 * storeGraphics saves fill colors and sizes here so restoreGraphics can undo the objective
	 * coloring. Entries are only ever put, so a later store overwrites each node's entry.
	 */
	private final Map<Node, Color> colorMap = new HashMap<Node, Color>();
	private final Map<Node, Size> sizeMap = new HashMap<Node, Size>();

	/**
	 * Null means not built. Each list is built lazily with one merged network per consecutive
	 * snapshot pair and is disposed as a whole.
	 */
	private ArrayList<Network> mergedNetworks = null;
	private ArrayList<Network> tieFitmergedNetworks = null;
	private boolean m_showChanges = false;

	private boolean m_showObjectives = false;

	private boolean m_showTieFit;

	/**
	 * Fill colors for scores at or above the reference value (the mean or zero) and for scores
	 * below it.
	 */
	public static final Color POSITIVE_COLOR = new Color(79, 179, 79);
	public static final Color NEGATIVE_COLOR = new Color(223, 98, 98);

	/**
	 * Name of the dyad attribute created by createObservedAttribute.
	 */
	private static String OBS = "observed";

	public ObjectiveFunctionVisualizer() {

		m_collection = SienaConnector.getInstance().getActiveNetworkCollection();
	}

	/**
	 * Redraws whichever of the objective and change views is switched on, since each show method
	 * returns at once if its flag is off. The tie-fit view is not refreshed here.
	 */
	public void updateModelVisualizations() {
		updateEffectAndParameters();
		showObjectives();
		showObjectiveChanges();
	}

	/**
	 * Storing must come before drawing, because showObjectives overwrites fill color and size and
	 * restoreGraphics can only bring back what was stored.
	 */
	public void objectiveAction(boolean isSelected) {
		updateEffectAndParameters();
		setShowObjectives(isSelected);
		if (m_showObjectives) {
			storeGraphics();
			showObjectives();
		} else {
			restoreGraphics();
		}
	}

	/**
	 * Switching off disposes all merged windows, and switching on again rebuilds them from the
	 * current snapshots.
	 */
	public void changeAction(boolean isSelected) {
		updateEffectAndParameters();
		setShowChanges(isSelected);
		if (m_showChanges) {
			showObjectiveChanges();
		} else {
			destroyMergedNetworks();
		}
	}

	/**
	 * Tie fit keeps its own merged list, so it can be open alongside the change view.
	 */
	public void tieFitAction(boolean isSelected) {
		updateEffectAndParameters();
		setShowTieFit(isSelected);
		if (isSelected) {
			showTieModelFit();
		} else {
			destroyTieFitMergedNetworks();
		}
	}

	private void storeGraphics() {
		for (Network n : m_collection.getNetworks()) {
			NodeCursor nc = n.getGraph2D().nodes();

			while (nc.ok()) {
				Node v = nc.node();
				colorMap.put(v, n.getGraph2D().getRealizer(v).getFillColor());
				sizeMap.put(v, n.getGraph2D().getSize(v));
				nc.next();
			}
		}
	}

	/**
	 * Nodes missing from the saved maps keep their current look, and each network's views are
	 * refreshed after its nodes.
	 */
	private void restoreGraphics() {

		for (Network n : m_collection.getNetworks()) {
			NodeCursor nc = n.getGraph2D().nodes();

			while (nc.ok()) {
				Node v = nc.node();
				if (colorMap.containsKey(v)) {
					n.getGraph2D().getRealizer(v).setFillColor(colorMap.get(v));
				}
				if (sizeMap.containsKey(v)) {
					n.getGraph2D().setSize(v, sizeMap.get(v));
				}
				nc.next();
			}

			n.getGraph2D().updateViews();
		}
	}

	private void showObjectives() {

		if (!m_showObjectives) {
			return;
		}

		// The error is shown to the user and then rethrown, so the caller still sees the failure.
		try {
			visualizeSnapshots();
		} catch (IllegalArgumentException ex) {
			MessagesAndDialogs.showErrorMessage(ex.getMessage(), "Model visualization error");
			throw ex;
		}

		updateViews();
	}

	private void showObjectiveChanges() {

		if (!m_showChanges) {
			return;
		}

		// For n snapshots this builds n-1 merged networks: 3 snapshots give the pairs (0,1) and
		// (1,2). They are built only once, and later calls redraw into the same copies.
		if (mergedNetworks == null) {
			mergedNetworks = new ArrayList<Network>(m_collection.getNetworks().size() - 1);
			for (int i = 1; i < m_collection.getNetworks().size(); i++) {
				Network mergedNetwork = createMergedNetwork(m_collection.getNetworks().get(i - 1), m_collection.getNetworks().get(i));
				mergedNetworks.add(mergedNetwork);
			}
		}

		for (int i = 0; i < m_collection.getNetworks().size() - 1; i++) {
			setFirstNetwork(m_collection.getNetwork(i));
			setSecondNetwork(m_collection.getNetwork(i + 1));
			setMergedNetwork(mergedNetworks.get(i));

			try {
				visualizeMergedNetwork();
			} catch (IllegalArgumentException ex) {
				// Disposing everything on failure makes the next call rebuild the merged list from
				// scratch.
				destroyMergedNetworks();
				MessagesAndDialogs.showErrorMessage(ex.getMessage(), "Model visualization error");
				throw ex;
			}
			mergedNetworks.get(i).getGraph2D().updateViews();
		}
	}

	private void destroyMergedNetworks() {

		if (mergedNetworks != null) {
			for (Network net : mergedNetworks) {
				Mediator.getInstance().disposeNetwork(net);
			}
		}

		mergedNetworks = null;
	}

	private void destroyTieFitMergedNetworks() {

		if (tieFitmergedNetworks != null) {
			for (Network net : tieFitmergedNetworks) {
				Mediator.getInstance().disposeNetwork(net);
			}
		}

		tieFitmergedNetworks = null;
	}

	private void showTieModelFit() {

		if (!m_showTieFit) {
			return;
		}

		if (tieFitmergedNetworks == null) {
			tieFitmergedNetworks = new ArrayList<Network>(
					m_collection.getNetworkCount() - 1);
			for (int i = 1; i < m_collection.getNetworkCount(); i++) {
				Network mergedNetwork = createMergedNetwork(m_collection.getNetwork(i - 1), m_collection.getNetwork(i));
				tieFitmergedNetworks.add(mergedNetwork);
			}
		}

		for (int i = 0; i < m_collection.getNetworkCount() - 1; i++) {
			setFirstNetwork(m_collection.getNetwork(i));
			setSecondNetwork(m_collection.getNetwork(i + 1));
			setMergedNetwork(tieFitmergedNetworks.get(i));

			try {
				visualizeTieFit();
			} catch (IllegalArgumentException ex) {
				destroyTieFitMergedNetworks();
				MessagesAndDialogs.showErrorMessage(ex.getMessage(), "Model visualization error");
				throw ex;
			}
			tieFitmergedNetworks.get(i).getGraph2D().updateViews();
		}
	}

	/**
	 * Opens a new network window via doNew and takes the then-active network as the copy, so doNew
	 * must make the new network active. Nodes are copied in the first snapshot's cursor order, and
	 * edges are then matched by node index, so both snapshots must list the same actors in the
	 * same index order.
	 */
	private Network createMergedNetwork(Network firstNetwork,
			Network secondNetwork) {
		Mediator.getInstance().getWindow().doNew();
		Network mergedNetwork = Mediator.getInstance().getActiveNetwork();

		NodeCursor nc = firstNetwork.getGraph2D().nodes();
		while (nc.ok()) {
			Node v = nc.node();
			mergedNetwork.getGraph2D().createNode(new ShapeNodeRealizer(
					firstNetwork.getGraph2D().getRealizer(v)));
			nc.next();
		}

		Node[] nodes1 = firstNetwork.getGraph2D().getNodeArray();
		Node[] nodes2 = secondNetwork.getGraph2D().getNodeArray();
		Node[] mnodes = mergedNetwork.getGraph2D().getNodeArray();

		DummyAttribute dummyAttribute = mergedNetwork.getEdgeAttributeManager()
				.createDummyAttribute();
		EdgeCursor ec = firstNetwork.getGraph2D().edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			Edge me = mergedNetwork.createEdge(
					mnodes[e.source().index()],
					mnodes[e.target().index()], true);
			// A tie of the first snapshot that is missing from the second is drawn dashed and
			// marked with type 1.
			if (nodes2[e.source().index()].getEdge(nodes2[e.target()
					.index()]) == null) {
				mergedNetwork.getGraph2D().getRealizer(me).setLineType(
						LineType.DASHED_1);
				dummyAttribute.setDouble(me, 1d);
			}
			ec.next();
		}
		ec = secondNetwork.getGraph2D().edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			// Ties only in the second snapshot are added dash-dotted with type 2. Ties in both
			// stay solid and take the Edge Type default of 0.
			if (nodes1[e.source().index()].getEdge(nodes1[e.target()
					.index()]) == null) {
				Edge me = mergedNetwork.createEdge(mnodes[e.source()
						.index()], mnodes[e.target().index()], true);
				mergedNetwork.getGraph2D().getRealizer(me).setLineType(
						LineType.DASHED_DOTTED_2);
				dummyAttribute.setDouble(me, 2d);
			}
			ec.next();
		}

		// Creates the decimal Edge Type attribute from the dummy's values with default 0, then
		// disposes the dummy.
		mergedNetwork.getEdgeAttributeManager()
				.createAttribute("Edge Type",
						AttributeStructure.AttributeType.Decimal, 0d, dummyAttribute);
		dummyAttribute.dispose();

		Mediator.getInstance().getBundle(mergedNetwork).getDrawer().redraw();
		mergedNetwork.getGraph2D().fitGraph2DView();

		return mergedNetwork;
	}

	private void updateViews() {
		for (Network n : m_collection.getNetworks()) {
			n.getGraph2D().updateViews();
		}
	}

	/**
	 * Pushes the effect table into the effects wrapper and rebuilds m_effects and m_theta only
	 * when the wrapper reports a change. Otherwise the previous arrays stay in use.
	 */
	private void updateEffectAndParameters() {
		EffectsWrapper ew = SienaConnector.getInstance()
				.getEffectsWrapper();
		boolean changed = false;

		JTable et = SienaDialog.getInstance().getEffectTable();

		if (et.getModel().getRowCount() > 0) {
			changed = ew.changeEffects(((EffectTableModel) et.getModel())
					.getAllEffects());
		}
		if (changed) {
			ArrayList<Effect> effects = ew.getCopyOfEffects();
			LinkedList<Integer> selectedIndices = ew.getSelectedIndices();

			m_effects = ew.getShortNamesOfSelectedEffects();
			m_theta = new double[m_effects.length];
			int i = 0;

			// Walks the selected effects in order. A name is the hint cut one character before the
			// first "|": for "density |x", indexOf is 8 and the name is "density". Only a match
			// with the next expected short name fills m_theta[i] and advances i, which keeps the
			// values in m_effects order.
			for (Integer j : selectedIndices) {
				String h = effects.get(j).getHint();
				String name = h.substring(0, h.indexOf("|") - 1);
				if (m_effects[i].equals(name)) {
					m_theta[i] = effects.get(j).getValue();
					i++;
				}
			}
		}
	}

	private void setShowObjectives(boolean vis) {
		m_showObjectives = vis;
	}

	@SuppressWarnings("unused")
	private boolean getShowObjectives() {
		return m_showObjectives;
	}

	private void setShowChanges(boolean vis) {
		m_showChanges = vis;
	}

	private void setShowTieFit(boolean vis) {
		m_showTieFit = vis;
	}

	@SuppressWarnings("unused")
	private boolean getShowChanges() {
		return m_showChanges;
	}

	private void setFirstNetwork(Network network) {
		m_firstNetwork = network;
	}

	private void setSecondNetwork(Network network) {
		m_secondNetwork = network;
	}

	private void setMergedNetwork(Network network) {
		m_mergedNetwork = network;
	}

	/**
	 * Scores every node of every snapshot, then colors nodes at or above the pooled mean with
	 * POSITIVE_COLOR and the others with NEGATIVE_COLOR, sized by distance from the mean. The mean
	 * and scale are shared across all snapshots.
	 */
	public void visualizeSnapshots() {

		if (m_collection.isEmpty()) {
			return;
		}

		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double sum = 0d;
		double count = 0d;
		Map<Node, Double> map = new HashMap<Node, Double>();
		for (Network n : m_collection.getNetworks()) {
			double[][] matrix = createObservedAttribute(n)
					.getDoubleMatrix();
			int[][] adjMatrix = new int[matrix.length][matrix[0].length];
			for (int i = 0; i < matrix.length; i++)
				for (int j = 0; j < matrix.length; j++)
					adjMatrix[i][j] = (int) matrix[i][j];

			// One counter per snapshot, and each node's statistics are looked up by its ID
			// position, the same index used for the matrix rows.
			RSienaStatisticsCounter stats = new RSienaStatisticsCounter(adjMatrix, m_effects);
			IDAttribute ida = n.getNodeAttributeManager().getIDAttribute();

			NodeCursor nc = n.getGraph2D().nodes();

			while (nc.ok()) {
				Node v = nc.node();
				double[] nodeStats = stats.countStatistics(ida.getPosition(v));
				double value = calculateObjectiveFunction(nodeStats);

				min = Math.min(min, value);
				max = Math.max(max, value);

				sum += value;
				count++;

				map.put(v, value);
				nc.next();
			}
		}

		double avg = sum / count;

		// sum of absolute deviations from the mean
		double varianceSum = 0d;

		// store deviations
		double[] diffs = new double[(int) count];
		int k = 0;

		// determine deviations
		for (Network n : m_collection.getNetworks()) {
			NodeCursor nc = n.getGraph2D().nodes();

			while (nc.ok()) {
				Node v = nc.node();
				diffs[k] = Math.abs(avg - map.get(v));
				k++;

				varianceSum += Math.abs(avg - map.get(v));
				nc.next();
			}
		}

		Arrays.sort(diffs);
		double medianDeviation = diffs[(int) (Math.round(count / 2f) + 1)];

		// With a zero scale nothing is recolored, which also keeps the division below away from
		// zero.
		if (medianDeviation > 0) {
			for (Network n : m_collection.getNetworks()) {
				NodeCursor nc = n.getGraph2D().nodes();
				while (nc.ok()) {
					Node v = nc.node();
					double value = map.get(v);

					// avg = the norm
					NodeRealizer vn = n.getGraph2D().getRealizer(v);
					if (value >= avg)
						vn.setFillColor(POSITIVE_COLOR);
					else
						vn.setFillColor(NEGATIVE_COLOR);

					// A node whose deviation equals the scale gets 10 + sqrt(900) = 40, and a node
					// exactly at the mean gets 10.
					double size = 10d
							+ Math.sqrt(900d * Math.abs(avg - value) / medianDeviation);

					vn.setSize(size, size);

					// Labels are hidden so they do not cover the resized nodes.
					vn.getLabel().setVisible(false);

					nc.next();
				}
			}
		}
	}

	/**
	 * Builds an n by n matrix with 1 at [source][target] for each edge, indexed by the nodes' ID
	 * positions, and stores it in a new decimal dyad attribute named observed. Parallel edges
	 * still give 1.
	 */
	private DyadAttribute createObservedAttribute(Network n) {
		AttributeStructureManager dam = n.getDyadAttributeManager();
		Graph2D graph2D = n.getGraph2D();

		DyadAttribute obsAtt = (DyadAttribute) dam.createAttribute(OBS,
				AttributeStructure.AttributeType.Decimal);
		double[][] obs = new double[graph2D.nodeCount()][graph2D
				.nodeCount()];
		IDAttribute idAttribute = n.getNodeAttributeManager()
				.getIDAttribute();

		EdgeMap activeEdges = graph2D.createEdgeMap();
		EdgeCursor edgeCursor = graph2D.edges();
		while (edgeCursor.ok()) {
			activeEdges.setBool(edgeCursor.edge(), true);
			obs[idAttribute.getPosition(edgeCursor.edge().source())][idAttribute
					.getPosition(edgeCursor.edge().target())] = 1;
			edgeCursor.next();
		}
		obsAtt.set(obs);
		return obsAtt;
	}

	/**
	 * Colors each merged node by the change in its score from the first to the second snapshot.
	 * POSITIVE_COLOR marks a rise or no change, and NEGATIVE_COLOR marks a fall.
	 */
	public void visualizeMergedNetwork() {

		Node[] firstNodes = m_firstNetwork.getGraph2D().getNodeArray();
		Node[] secondNodes = m_secondNetwork.getGraph2D().getNodeArray();

		Node[] nodes = m_mergedNetwork.getGraph2D().getNodeArray();

		if (nodes.length == 0) {
			return;
		}

		// objective function for first network

		double[][] matrix;
		matrix = createObservedAttribute(m_firstNetwork).getDoubleMatrix();
		int[][] adjMatrix = new int[matrix.length][matrix[0].length];
		for (int i = 0; i < matrix.length; i++)
			for (int j = 0; j < matrix.length; j++)
				adjMatrix[i][j] = (int) matrix[i][j];

		RSienaStatisticsCounter stats = new RSienaStatisticsCounter(adjMatrix, m_effects);
		IDAttribute ida = m_firstNetwork.getNodeAttributeManager().getIDAttribute();

		// objective function for second network

		double[][] matrix1 = createObservedAttribute(m_secondNetwork)
				.getDoubleMatrix();
		int[][] adjMatrix1 = new int[matrix1.length][matrix1[0].length];
		for (int i = 0; i < matrix1.length; i++)
			for (int j = 0; j < matrix1.length; j++)
				adjMatrix1[i][j] = (int) matrix1[i][j];

		RSienaStatisticsCounter stats1 = new RSienaStatisticsCounter(adjMatrix1, m_effects);
		IDAttribute ida1 = m_secondNetwork.getNodeAttributeManager().getIDAttribute();

		// lookup effect stats

		double sum = 0d;
		Map<Node, Double> map = new HashMap<Node, Double>();
		double[] diffs = new double[nodes.length];
		int i = 0;
		// Merged node n stands for the node with the same index in both snapshots.
		for (Node n : nodes) {
			// compare effects
			double[] nodeStats1 = stats.countStatistics(ida
					.getPosition(firstNodes[n.index()]));
			double value1 = calculateObjectiveFunction(nodeStats1);

			double[] nodeStats2 = stats1.countStatistics(ida1
					.getPosition(secondNodes[n.index()]));

			double value2 = calculateObjectiveFunction(nodeStats2);

			double diff = value2 - value1;
			map.put(n, diff);
			diffs[i] = Math.abs(diff);
			i++;

			sum += Math.abs(diff);
		}

		Arrays.sort(diffs);
		// The median of the absolute changes: with 5 nodes it is diffs[2], and with 4 nodes it is
		// the mean of diffs[1] and diffs[2].
		double median = diffs[nodes.length / 2];
		if (nodes.length % 2 == 0) {
			median = (median + diffs[(nodes.length / 2) - 1]) / 2.0;
		}

		if (median > 0) {
			for (Node n : nodes) {
				double value = map.get(n);
				NodeRealizer nr = m_mergedNetwork.getGraph2D()
						.getRealizer(n);

				if (value >= 0)
					nr.setFillColor(POSITIVE_COLOR);
				else
					nr.setFillColor(NEGATIVE_COLOR);

				// A change equal to the median gives sqrt(900) = 30, then 40 after the offset. A
				// zero change gives size 10 and a light gray fill instead.
				double size = Math.sqrt(900d * Math.abs(value) / median);

				if (size == 0) {
					nr.setFillColor(Color.lightGray);
				}
				size += 10d;

				nr.setSize(size, size);
			}
		}
	}

	/**
	 * Scores each possible tie by how much toggling it in the first snapshot would change its
	 * sender's objective score. It colors the merged edges by whether that change agrees with what
	 * happened in the second snapshot, then sets line width and style from the size of the change
	 * and the tie's history.
	 */
	public void visualizeTieFit() {

		Node[] firstNodes = m_firstNetwork.getGraph2D().getNodeArray();
		Node[] secondNodes = m_secondNetwork.getGraph2D().getNodeArray();

		Node[] nodes = m_mergedNetwork.getGraph2D().getNodeArray();

		Map<Edge, Double> diffMap = new HashMap<Edge, Double>();

		int nNodes = m_mergedNetwork.nodeCount();

		// objective function for first network
		double[][] matrix;
		matrix = createObservedAttribute(m_firstNetwork).getDoubleMatrix();
		int[][] adjMatrix = new int[matrix.length][matrix[0].length];
		for (int i = 0; i < matrix.length; i++)
			for (int j = 0; j < matrix.length; j++)
				adjMatrix[i][j] = (int) matrix[i][j];

		RSienaStatisticsCounter stats = new RSienaStatisticsCounter(adjMatrix, m_effects);
		IDAttribute ida = m_firstNetwork.getNodeAttributeManager().getIDAttribute();

		// lookup effect stats
		for (int i = 0; i < nNodes; i++) {
			double[] nodeStats = stats.countStatistics(ida
					.getPosition(firstNodes[i]));
			double baseObjectiveFunction = calculateObjectiveFunction(nodeStats);

			for (int j = 0; j < nNodes; j++) {
				if (i == j) {
					continue;
				}
				Edge e = firstNodes[i].getEdge(firstNodes[j]);
				Edge me = nodes[i].getEdge(nodes[j]);
				if (me == null) {
					me = m_mergedNetwork.createEdge(nodes[i], nodes[j], true);
				}
				EdgeRealizer er = m_mergedNetwork.getGraph2D().getRealizer(me);
				if (e != null) {
					// The tie leaves the graph and the matrix only for the recount and is put back
					// at once, so every pair is scored against the unchanged first snapshot.
					m_firstNetwork.getGraph2D().removeEdge(e);
					adjMatrix[ida.getPosition(firstNodes[i])][ida
							.getPosition(firstNodes[j])] = 0;
					RSienaStatisticsCounter statsWithoutEdge = new RSienaStatisticsCounter(adjMatrix, m_effects);
					nodeStats = statsWithoutEdge.countStatistics(ida
							.getPosition(firstNodes[i]));
					double objectiveFunctionWithoutEdge = calculateObjectiveFunction(nodeStats);
					double diffObjectiveFunction = objectiveFunctionWithoutEdge
							- baseObjectiveFunction;
					// reinsert edge
					m_firstNetwork.getGraph2D().reInsertEdge(e);
					adjMatrix[ida.getPosition(firstNodes[i])][ida
							.getPosition(firstNodes[j])] = 1;
					diffMap.put(me, diffObjectiveFunction);
					// set colors
					if (secondNodes[i].getEdge(secondNodes[j]) != null) {
						// edge still exists
						if (diffObjectiveFunction < 0) {
							er.setLineColor(Color.green);
						} else {
							er.setLineColor(Color.red);
						}
					} else {
						// edge doesnt exist anymore
						if (diffObjectiveFunction > 0) {
							er.setLineColor(Color.green);
						} else {
							er.setLineColor(Color.red);
						}
					}

				} else {
					// there is no edge
					Edge ce = m_firstNetwork.createEdge(firstNodes[i],
							firstNodes[j], true);
					adjMatrix[ida.getPosition(firstNodes[i])][ida
							.getPosition(firstNodes[j])] = 1;

					RSienaStatisticsCounter statsWithEdge = new RSienaStatisticsCounter(adjMatrix, m_effects);
					nodeStats = statsWithEdge.countStatistics(ida
							.getPosition(firstNodes[i]));

					double objectiveFunctionWithEdge = calculateObjectiveFunction(nodeStats);
					double diffObjectiveFunction = objectiveFunctionWithEdge
							- baseObjectiveFunction;
					// remove the new edge again
					m_firstNetwork.getGraph2D().removeEdge(ce);
					adjMatrix[ida.getPosition(firstNodes[i])][ida
							.getPosition(firstNodes[j])] = 0;
					diffMap.put(me, diffObjectiveFunction);
					// set colors
					if (secondNodes[i].getEdge(secondNodes[j]) != null) {
						// edge exists in second network but not in the first
						// -> it did appear
						if (diffObjectiveFunction > 0) {
							er.setLineColor(Color.green);
						} else {
							er.setLineColor(Color.red);
						}
					} else {
						// edge exists in neither network
						if (diffObjectiveFunction < 0) {
							m_mergedNetwork.getGraph2D().removeEdge(me);
						} else {
							er.setLineColor(Color.red);
						}
					}
				}

			}
		}

		// calculate absolute sum
		double sum = 0d;
		double max = 0d;
		EdgeCursor ec = m_mergedNetwork.getGraph2D().edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			sum += Math.abs(diffMap.get(e));
			max = Math.max(max, diffMap.get(e));
			ec.next();
		}

		// absolute average
		double avg = sum / m_mergedNetwork.edgeCount();

		if (avg > 0) {

			ec = m_mergedNetwork.getGraph2D().edges();
			while (ec.ok()) {
				Edge e = ec.edge();
				float value = (float) (Math.abs(diffMap.get(e)) / avg);

				int sourceIndex = e.source().index();
				int targetIndex = e.target().index();

				LineType lt = null;
				// The line style follows the tie's history across the pair: kept, dropped,
				// appeared or never present.
				if (firstNodes[sourceIndex]
						.getEdge(firstNodes[targetIndex]) != null) {
					// edge exists in source network
					if (secondNodes[sourceIndex]
							.getEdge(secondNodes[targetIndex]) != null) {
						// edge still exists
						lt = createPermanentType(value);
					} else {
						// edge doesnt exist anymore
						lt = createDisappearingType(value);
					}
				} else {
					if (secondNodes[sourceIndex]
							.getEdge(secondNodes[targetIndex]) != null) {
						// edge appeared in second network
						lt = createAppearingType(value);
					} else {
						// edge never existed
						lt = createNonExistingType(value);
					}
				}

				m_mergedNetwork.getGraph2D().getRealizer(e).setLineType(lt);
				ec.next();
			}
		}
	}

	/**
	 * Solid line for a kept tie.
	 */
	private LineType createPermanentType(float lineWidth) {
		return LineType.getLineType(lineWidth, 1, 0, 1.45f, null, 0f);
	}

	/**
	 * Dash and gap lengths scale with the width, so thick lines keep the same pattern proportions.
	 */
	private LineType createDisappearingType(float lineWidth) {
		return LineType.getLineType(lineWidth, 1, 0, 1.45f, new float[] {
				5f * lineWidth, 3f * lineWidth }, (lineWidth * .25f));
	}

	private LineType createAppearingType(float lineWidth) {
		return LineType.getLineType(lineWidth, 1, 0, 1.45f, new float[] {
				8f * lineWidth, 3f * lineWidth, 2f * lineWidth, 3f * lineWidth },
				(lineWidth * .25f));
	}

	private LineType createNonExistingType(float lineWidth) {
		return LineType.getLineType(lineWidth, 1, 0, 1.45f, new float[] {
				2f * lineWidth, 3f * lineWidth }, (lineWidth * .25f));
	}

	/**
	 * A weighted sum of the statistics. With theta {1.5, -2} and s {2, 1}, the result is 3 - 2 =
	 * 1. s must be no longer than m_theta.
	 */
	private double calculateObjectiveFunction(double[] s) {
		double n = 0;
		for (int i = 0; i < s.length; i++) {
			n += m_theta[i] * s[i];
		}
		return n;
	}
}
