package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Object oriented interface offering procrustes analyses. To provide a
 * correct analysis a reference configuration has to be set.
 */
public final class ProcrustesAnalysis {

	private static final String NO_CORRESPONDING_NODE_EXCEPTION = "Theres no node in this graph that has a corresponding node in the reference graph";
	private static final String REFERENCE_GRAPH_EXCEPTION = "The algorithm has no reference graph";
	private static final String LIST_LENGTH_EXCEPTION = "The length of the subset list does not have the correct size";
	private static final String DETERMINANT_NEGATIVE_EXCEPTION = "Determinant negative";
	private static final String DIVISION_BY_ZERO_EXCEPTION = "Division by zero";

	private boolean saveInitialLayouts;
	private boolean applyRotation;
	private boolean applyDilation;
	private boolean statisticOnly;

	private final HashMap<Node, Point> referenceGraphLocationMap;
	private final HashMap<LayoutGraph, HashMap<Node, Point>> initialLayoutMap;

	/**
	 * <p>
	 * Creates a new procrustes object. Saving of the initial layouts,
	 * rotation and dilation are disabled by default.
	 * </p>
	 */
	public ProcrustesAnalysis() {
		referenceGraphLocationMap = new HashMap<Node, Point>();
		initialLayoutMap = new HashMap<LayoutGraph, HashMap<Node, Point>>();
	}

	/**
	 * <p>
	 * Creates a new procrustes object. Saving of the initial layouts is set
	 * by the parameter; rotation and dilation are disabled.
	 * </p>
	 * 
	 * @param saveInitialLayouts
	 */
	public ProcrustesAnalysis(boolean saveInitialLayouts) {
		this.saveInitialLayouts = saveInitialLayouts;
		referenceGraphLocationMap = new HashMap<Node, Point>();
		initialLayoutMap = new HashMap<LayoutGraph, HashMap<Node, Point>>();
	}

	/**
	 * <p>
	 * Creates a new procrustes object with the given specifications.
	 * </p>
	 * 
	 * @param saveInitialLayouts
	 *            disable or enables the saving of the graph positions before
	 *            applying a procrustes comparison
	 * @param applyDilation
	 *            allows dilation transformations
	 * @param applyRotation
	 *            allows rotation transformations
	 */
	public ProcrustesAnalysis(boolean saveInitialLayouts, boolean applyDilation,
			boolean applyRotation) {
		this(saveInitialLayouts);
		this.applyDilation = applyDilation;
		this.applyRotation = applyRotation;
	}

	/**
	 * <p>
	 * Creates a new procrustes object with the given specifications.
	 * </p>
	 * 
	 * @param saveInitialLayouts
	 *            disable or enables the saving of the graph positions before
	 *            applying a procrustes comparison
	 * @param applyDilation
	 *            allows dilation transformations
	 * @param applyRotation
	 *            allows rotation transformations
	 * @param statisticsOnly
	 *            only calculate the distance value, no new layout will be
	 *            applied
	 */
	public ProcrustesAnalysis(boolean saveInitialLayouts,
			boolean applyDilation, boolean applyRotation, boolean statisticsOnly) {
		this(saveInitialLayouts);
		this.applyDilation = applyDilation;
		this.applyRotation = applyRotation;
		this.statisticOnly = statisticsOnly;
	}

	/**
	 * <p>
	 * Allow or disallow dilation transformations.
	 * </p>
	 * 
	 * @param applyDilation
	 */
	public void setDilationAllowed(boolean applyDilation) {
		this.applyDilation = applyDilation;
	}

	/**
	 * <p>
	 * Allow or disallow rotation transformations.
	 * </p>
	 * 
	 * @param applyRotation
	 */
	public void setRotationAllow(boolean applyRotation) {
		this.applyRotation = applyRotation;
	}

	/**
	 * <p>
	 * Enables or disables the procrustes value calculation only. If the
	 * statisticOnly flag is set to true only the distance value will be
	 * returned and the graph is left unchanged.
	 * </p>
	 * 
	 * @param statisticOnly
	 */
	public void setOnlyStatisticsNoLayout(boolean statisticOnly) {
		this.statisticOnly = statisticOnly;
	}

	/**
	 * <p>
	 * Enables or disables saving the initial layouts of the graphs before the
	 * analysis is applied.
	 * </p>
	 * 
	 * @param saveInitialLayouts
	 */
	public void setSaveInitialLayouts(boolean saveInitialLayouts) {
		this.saveInitialLayouts = saveInitialLayouts;
	}

	/**
	 * <p>
	 * Calling the returned HashMap once the analysis has been executed will
	 * return the initial layout of the graph for storing or visualization
	 * purpose
	 * </p>
	 * 
	 * @return the saved node positions for every graph
	 */
	public HashMap<LayoutGraph, HashMap<Node, Point>> getInitialLayoutMap() {
		return initialLayoutMap;
	}

	/**
	 * <p>
	 * Clears the stored reference graph. Thus one has to set a new reference
	 * graph to perform the procrustes and prevent a reference graph to be
	 * applied to another structure.
	 * </p>
	 */
	public void clearReferences() {
		referenceGraphLocationMap.clear();
	}

	/**
	 * <p>
	 * Applies the analysis between the set reference graph and the delivered
	 * graph.
	 * </p>
	 * 
	 * @param graph
	 * @return This method returns the resulting procrustes value, or -1 if no
	 *         reference is set or no node of the graph has a reference
	 *         location
	 */
	public double applyAnalysis(final LayoutGraph graph) {
		// The entries saved under graph are the current node positions of graph, keyed by node.
		// Earlier saved layouts are discarded first.
		if (saveInitialLayouts) {
			initialLayoutMap.clear();
			HashMap<Node, Point> initialLayout = new HashMap<Node, Point>();
			NodeCursor nodeIt = graph.nodes();
			while (nodeIt.ok()) {
				Node node = nodeIt.node();
				initialLayout.put(node, graph.getCenter(node));
				nodeIt.next();
			}
			initialLayoutMap.put(graph, initialLayout);
		}
		return doAnalysis(graph);
	}

	/**
	 * <p>
	 * Applies the analysis between the two networks. Nodes are matched by the
	 * given attribute.
	 * </p>
	 * 
	 * @param network1
	 *            the referenceNetwork
	 * @param network2
	 *            the comparedNetwork
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @return This method returns the resulting procrustes value, or -1 if
	 *         only the layout is computed
	 */
	public double applyAnalysis(final Network network1,
			final Network network2, final String attrName) {

		return applyAnalysis(network1, network2, attrName, null);
	}

	/**
	 * <p>
	 * Applies the analysis between the two networks. Nodes are matched by the
	 * given attribute. With initializing the last parameter one can target the
	 * nodes in the procrustes analysis.
	 * </p>
	 * 
	 * @param network1
	 *            the referenceNetwork
	 * @param network2
	 *            the comparedNetwork
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @param nodeSubset
	 *            subset of the network1's nodes
	 * @return This method returns the resulting procrustes value, or -1 if
	 *         only the layout is computed
	 */
	public double applyAnalysis(final Network network1,
			final Network network2, final String attrName,
			final List<Node> nodeSubset) {
		double returnVal;

		// Discards earlier saved layouts and saves only network2, the one that gets moved.
		saveInitialNetworkLayout(network2, true);
		HashMap<Network, Double> resultHolder = checkStaticUseOnNetworks(1);

		doAnalysis(network1, network2, attrName, nodeSubset, resultHolder);

		// The holder exists only in statistics-only mode. Otherwise the layout is applied and -1
		// is returned even though an analysis ran.
		if (resultHolder != null) {
			returnVal = resultHolder.get(network2).doubleValue();
		} else {
			returnVal = -1;
		}
		return returnVal;
	}

	/**
	 * <p>
	 * Applies the analysis between the reference network and every other
	 * network of the list. The similarity is returned for each network in a
	 * table, with the network as the key.
	 * </p>
	 * 
	 * @param network
	 *            the reference network
	 * @param networkList
	 *            all networks which should be compared to the reference network
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @return HashMap the resulting information of the analysis. with the
	 *         procrustes similarity values for every network, or null.
	 */
	public HashMap<Network, Double> applyAnalysis(final Network network,
			final List<Network> networkList, final String attrName) {

		return applyAnalysis(network, networkList, attrName, null);
	}

	/**
	 * <p>
	 * Applies the analysis between the reference network and every other
	 * network of the list. The similarity is returned for each network in a
	 * table, with the network as the key.
	 * </p>
	 * 
	 * @param network
	 *            the reference network
	 * @param networkList
	 *            all networks which should be compared to the reference network
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @param nodeSubset
	 *            a list of nodes which should be used for the analysis.
	 * @return HashMap the resulting information of the analysis. with the
	 *         procrustes similarity values for every network, or null.
	 */
	public HashMap<Network, Double> applyAnalysis(final Network network,
			final List<Network> networkList, final String attrName,
			final List<Node> nodeSubset) {
		// The reference network is skipped by equals; every other network is matched against it
		// afresh.
		if (networkList.size() < 1) {
			return null;
		}

		// All listed networks are saved, including the reference if it is in the list.
		saveInitialNetworkLayouts(networkList);
		HashMap<Network, Double> resultHolder = checkStaticUseOnNetworks(networkList
				.size());

		Iterator<Network> it = networkList.iterator();

		while (it.hasNext()) {
			Network nw = it.next();
			if (network.equals(nw)) {
				continue;
			}
			doAnalysis(network, nw, attrName, nodeSubset, resultHolder);
		}

		return resultHolder;
	}

	/**
	 * <p>
	 * Applies the analysis between the reference graph and the compared graph.
	 * </p>
	 * 
	 * @param referenceGraph
	 *            the reference graph
	 * @param comparedGraph
	 *            the graph which should be procrustes analysed
	 * @return the resulting procrustes value, or -1 if only the layout is
	 *         computed
	 */
	public double applyAnalysis(final LayoutGraph referenceGraph,
			final LayoutGraph comparedGraph) {
		return applyAnalysis(referenceGraph, comparedGraph, null);
	}

	/**
	 * <p>
	 * Applies the analysis between the reference graph and the compared graph.
	 * </p>
	 * 
	 * @param referenceGraph
	 *            the reference graph
	 * @param comparedGraph
	 *            the graph which should be procrustes analysed
	 * @param nodeSubset
	 *            a list of nodes which should be used for the analysis.
	 * @return the resulting procrustes value, or -1 if only the layout is
	 *         computed
	 */
	public double applyAnalysis(final LayoutGraph referenceGraph,
			final LayoutGraph comparedGraph, final List<Node> nodeSubset) {
		HashMap<LayoutGraph, Double> resultHolder = checkStaticUseOnGraphs(1);

		saveInitialGraphLayout(comparedGraph, true);
		// Reference locations are rebuilt from the two graphs here, replacing any set through
		// setReferenceGraph.
		doAnalysis(referenceGraph, comparedGraph, nodeSubset, resultHolder, true);

		if (resultHolder != null) {
			return resultHolder.get(comparedGraph).doubleValue();
		}
		return -1;
	}

	/**
	 * <p>
	 * Applies the analysis between the reference graph and the graphs of the
	 * list, starting with the second one. The similarity is returned for each
	 * graph in a table, with the graph as the key.
	 * </p>
	 * 
	 * @param referenceGraph
	 *            the reference graph
	 * @param graphList
	 *            all graphs which should be procrustes analysed
	 * @return HashMap the resulting information of the analysis. with the
	 *         procrustes similarity values for every graph, or null.
	 */
	public HashMap<LayoutGraph, Double> applyAnalysis(final LayoutGraph referenceGraph,
			final List<LayoutGraph> graphList) {
		return applyAnalysis(referenceGraph, graphList, null);
	}

	/**
	 * <p>
	 * Applies the analysis between the reference graph and the graphs of the
	 * list, starting with the second one. The reference locations are set
	 * anew for every graph. The similarity is returned for each graph in
	 * a table, with the graph as the key.
	 * </p>
	 * 
	 * @param referenceGraph
	 *            the reference graph
	 * @param graphList
	 *            all graphs which should be procrustes analysed
	 * @param nodeSubset
	 *            a list of nodes which should be used for the analysis.
	 * @return HashMap the resulting information of the analysis. with the
	 *         procrustes similarity values for every graph, or null.
	 */
	public HashMap<LayoutGraph, Double> applyAnalysis(final LayoutGraph referenceGraph,
			final List<LayoutGraph> graphList, final List<Node> nodeSubset) {
		// A one-element list passes this check but runs no analysis, returning an empty map or
		// null.
		if (graphList.size() < 1) {
			return null;
		}

		saveInitialGraphLayouts(graphList);
		HashMap<LayoutGraph, Double> resultHolder = checkStaticUseOnGraphs(graphList
				.size());

		// Index 0 is skipped. Reference locations are rebuilt for each pair (referenceGraph,
		// graphList.get(i)). Each graph matches only nodes that are keys in its own map.
		for (int i = 1; i < graphList.size(); i++) {
			doAnalysis(referenceGraph, graphList.get(i), nodeSubset,
					resultHolder, true);
		}

		return resultHolder;
	}

	/**
	 * <p>
	 * Applies the analysis between the networks in the list. Each network is
	 * taken as the reference for the network in the next position in the
	 * list. The similarity is returned for each network in a table, with the
	 * network as the key.
	 * </p>
	 * 
	 * @param graphList
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @return HashMap the resulting information of the analysis. with the
	 *         procrustes similarity values for every network, or null.
	 */
	public HashMap<Network, Double> applyAnalysis(final List<Network> graphList,
			final String attrName) {
		return applyAnalysis(graphList, attrName, null);
	}

	/**
	 * <p>
	 * Applies the analysis between the networks in the list. Each network is
	 * taken as the reference for the network in the next position in the
	 * list. The similarity is returned for each network in a table, with the
	 * network as the key.
	 * </p>
	 * 
	 * @param graphList
	 * @param attrName
	 *            the similarity criteria for nodes
	 * @param nodeSubsetList
	 *            a list of node lists, one for every compared pair of
	 *            networks. Its size has to be one less than the number of
	 *            networks, otherwise a {@link RuntimeException} will be
	 *            thrown.
	 * @return HashMap<Network, Double> - Containing the resulting procrustes
	 *         value for every network, or null.
	 */
	public HashMap<Network, Double> applyAnalysis(final List<Network> graphList,
			final String attrName, List<List<Node>> nodeSubsetList) {
		if (graphList.size() < 2) {
			return null;
		}
		if (nodeSubsetList != null) {
			// A null subset list means every pair uses all matched nodes.
			if ((nodeSubsetList.size() + 1) != graphList.size()) {
				throw new RuntimeException(LIST_LENGTH_EXCEPTION);
			}
		}

		// The result map must be created while statisticOnly still has the caller's value. After
		// the flag is cleared below, this call would return null.
		HashMap<Network, Double> resultHolder = checkStaticUseOnNetworks(graphList
				.size() - 1);

		final boolean saveLayoutOld = saveInitialLayouts;
		boolean setGraphLayout = false;
		// Each network serves as reference for the next one in its already transformed position,
		// so layouts must really be applied even when only the statistic was requested. Saving is
		// forced on so the original positions can be restored afterwards.
		if (statisticOnly) {
			statisticOnly = false;
			saveInitialLayouts = true;
			setGraphLayout = true;
		}
		// Must follow the flag change above, since saving is skipped while statisticOnly is set.
		saveInitialNetworkLayouts(graphList);
		List<Node> nodeSubset;
		for (int i = 1; i < graphList.size(); i++) {
			nodeSubset = null;
			if (nodeSubsetList != null) {
				// Subset i - 1 belongs to the pair (i - 1, i) and filters nodes of the reference,
				// the earlier network.
				nodeSubset = nodeSubsetList.get(i - 1);
			}

			doAnalysis(graphList.get(i - 1), graphList.get(i), attrName,
					nodeSubset, resultHolder);
		}

		// Restores the saved positions, sets statisticOnly back to true and returns
		// saveInitialLayouts to its earlier value.
		if (setGraphLayout) {
			setToInitialGraphsLayout(saveLayoutOld);
		}

		return resultHolder;
	}

	/**
	 * <p>
	 * Applies the analysis between the graphs in the list. Each graph is
	 * taken as the reference for the graph in the next position in the list.
	 * The similarity is returned for each graph in a table, with the graph as
	 * the key.
	 * </p>
	 * 
	 * @param graphList
	 * @return HashMap<LayoutGraph, Double> - Containing the resulting procrustes value
	 *         for every graph, or null.
	 */
	public HashMap<LayoutGraph, Double> applyAnalysis(final List<LayoutGraph> graphList) {
		return applyAnalysis(graphList, (List) null);
	}

	/**
	 * <p>
	 * Applies the analysis between the graphs in the list. Each graph is
	 * taken as the reference for the graph in the next position in the list.
	 * The similarity is returned for each graph in a table, with the graph as
	 * the key.
	 * </p>
	 * 
	 * @param graphList
	 * @param nodeSubsetList
	 *            a list of node lists, one for every compared pair of graphs.
	 *            Its size has to be one less than the number of graphs,
	 *            otherwise a {@link RuntimeException} will be thrown.
	 * @return HashMap<LayoutGraph, Double> - Containing the resulting procrustes value
	 *         for every graph, or null.
	 */
	public HashMap<LayoutGraph, Double> applyAnalysis(final List<LayoutGraph> graphList,
			List<List<Node>> nodeSubsetList) {
		if (graphList.size() < 2) {
			return null;
		}
		if (nodeSubsetList != null) {
			if ((nodeSubsetList.size() + 1) != graphList.size()) {
				throw new RuntimeException(LIST_LENGTH_EXCEPTION);
			}
		}

		// Same ordering as in the network variant: the map is created before statisticOnly is
		// cleared, and saving comes after.
		HashMap<LayoutGraph, Double> resultHolder = checkStaticUseOnGraphs(graphList
				.size() - 1);

		final boolean saveLayoutOld = saveInitialLayouts;
		boolean setGraphLayout = false;
		if (statisticOnly) {
			statisticOnly = false;
			saveInitialLayouts = true;
			setGraphLayout = true;
		}

		saveInitialGraphLayouts(graphList);

		List<Node> nodeSubset;
		for (int i = 1; i < graphList.size(); i++) {
			nodeSubset = null;
			if (nodeSubsetList != null) {
				nodeSubset = nodeSubsetList.get(i - 1);
			}

			// Each pair rebuilds the reference locations from its own two graphs.
			doAnalysis(graphList.get(i - 1), graphList.get(i), nodeSubset,
					resultHolder, true);
		}

		// Puts every graph back where it was and restores the flags.
		if (setGraphLayout) {
			setToInitialGraphsLayout(saveLayoutOld);
		}

		return resultHolder;
	}

	/**
	 * <p>
	 * Set the trustful graph for the positioning. With calling it the nodes of
	 * the set graph will be stored into the internal structure.
	 * </p>
	 * 
	 * @param referenceGraph
	 *            is the graph defining the final layout for the graph given to
	 *            the procrustes algorithm.
	 */
	public void setReferenceGraph(LayoutGraph referenceGraph) {
		// Nodes are keyed by themselves, so the single-graph applyAnalysis matches only these same
		// node objects. Existing entries are overwritten per node, not cleared.
		saveInitialGraphLayout(referenceGraph, true);
		NodeCursor nc = referenceGraph.nodes();
		Node tmp;
		while (nc.ok()) {
			tmp = nc.node();
			addReferenceLocation(tmp, referenceGraph.getCenter(tmp));
			nc.next();
		}
	}

	/**
	 * <p>
	 * Set the trustful graph for the positioning. With calling it the given
	 * nodes of the set graph will be stored into the internal structure.
	 * </p>
	 * 
	 * @param referenceGraph
	 * @param nodes
	 */
	public void setReferenceGraph(LayoutGraph referenceGraph,
			List<Node> nodes) {
		saveInitialGraphLayout(referenceGraph, true);

		// Each listed node is passed to referenceGraph.getCenter.
		for (Node n : nodes) {
			addReferenceLocation(n, referenceGraph.getCenter(n));
		}
	}

	/**
	 * Sets the given reference graph. Nodes of both graphs are matched by
	 * their index() key; the position of a reference node is stored for the
	 * matching node of the other graph.
	 * 
	 * @param referenceGraph
	 * @param graphV
	 * @param nodeSubset
	 */
	private void setReferenceGraph(LayoutGraph referenceGraph,
			LayoutGraph graphV, List<Node> nodeSubset) {
		// Positions are stored under the node of graphV whose index() equals that of the reference
		// node. If several nodes of graphV share an index() value, the last one visited wins.
		referenceGraphLocationMap.clear();
		// get the reference graph map

		HashMap<Object, Node> graphMap = new HashMap<Object, Node>(
				graphV.nodeCount());
		Node tmp;
		NodeCursor nodeIt = graphV.nodes();
		while (nodeIt.ok()) {
			tmp = nodeIt.node();
			graphMap.put((Object) tmp.index(), tmp);
			nodeIt.next();
		}

		nodeIt = referenceGraph.nodes();
		while (nodeIt.ok()) {
			tmp = nodeIt.node();
			// nodeSubset filters nodes of the reference graph; contains scans the list once per
			// node.
			if ((nodeSubset != null) && (!nodeSubset.contains(tmp))) {
				nodeIt.next();
				continue;
			}
			if (graphMap.containsKey(tmp.index())) {
				addReferenceLocation(graphMap.get(tmp.index()),
						referenceGraph.getCenter(tmp));
			}
			nodeIt.next();
		}
	}

	/**
	 * Sets the given reference graph. Nodes of both graphs are matched by the
	 * values of the given attributes; the position of a reference node is
	 * stored for the matching node of the other graph.
	 * 
	 * @param referenceGraph
	 * @param graphV
	 * @param primAttr
	 * @param secAttr
	 * @param nodeSubset
	 */
	private void setReferenceGraph(LayoutGraph referenceGraph,
			LayoutGraph graphV, AttributeInterface<Node> primAttr,
			AttributeInterface<Node> secAttr, List<Node> nodeSubset) {
		referenceGraphLocationMap.clear();
		// get the reference graph map

		HashMap<Object, Node> graphMap;
		graphMap = Helper4NodeMatching.getInverseAttrInterface(graphV,
				secAttr);

		NodeCursor nodeIt = referenceGraph.nodes();
		Node tmp;
		while (nodeIt.ok()) {
			tmp = nodeIt.node();
			if ((nodeSubset != null) && (!nodeSubset.contains(tmp))) {
				nodeIt.next();
				continue;
			}
			// Values of primAttr on reference nodes are looked up among secAttr values of graphV,
			// so both must compare equal for matching nodes.
			Object nodeID = primAttr.get(tmp);
			if (graphMap.containsKey(nodeID)) {
				addReferenceLocation(graphMap.get(nodeID),
						referenceGraph.getCenter(tmp));
			}
			nodeIt.next();
		}

	}

	/**
	 * Overwrites any earlier location for the same node.
	 */
	public void addReferenceLocation(Node n, Point location) {
		referenceGraphLocationMap.put(n, location);
	}

	/**
	 * <p>
	 * Return the HashMap for the results, if the statistic only flag is set.
	 * </p>
	 * 
	 * @param numGraphs
	 *            An estimation with how many graphs the procrustes analysis
	 *            will be made
	 * @return null in the case that the boolean statisticOnly is set to false.
	 *         Another return will be the HashMap in which the information are
	 *         stored
	 */
	private HashMap<LayoutGraph, Double> checkStaticUseOnGraphs(
			final int numGraphs) {
		// numGraphs is only the initial capacity. A null return tells callers to apply layouts and
		// report -1.
		HashMap<LayoutGraph, Double> result = null;

		if (this.statisticOnly) {
			result = new HashMap<LayoutGraph, Double>(numGraphs);
		}
		return result;
	}

	/**
	 * <p>
	 * Return the HashMap for the results, if the statistic only flag is set.
	 * </p>
	 * 
	 * @param numGraphs
	 *            An estimation with how many graphs the procrustes analysis
	 *            will be made
	 * @return null in the case that the boolean statisticOnly is set to false.
	 *         Another return will be the HashMap in which the information are
	 *         stored
	 */
	private HashMap<Network, Double> checkStaticUseOnNetworks(
			final int numGraphs) {
		HashMap<Network, Double> result = null;

		if (this.statisticOnly) {
			result = new HashMap<Network, Double>(numGraphs);
		}
		return result;
	}

	private void saveInitialGraphLayouts(final List<LayoutGraph> graphs) {
		if (statisticOnly) {
			return;
		}
		if (saveInitialLayouts) {
			// Cleared once here, then each graph is added without further clearing.
			initialLayoutMap.clear();
			Iterator<LayoutGraph> it = graphs.iterator();
			while (it.hasNext()) {
				saveInitialGraphLayout(it.next(), false);
			}
		}
	}

	private void saveInitialGraphLayout(LayoutGraph g, boolean clearOldEntries) {
		// No graph moves in statistics-only mode, so nothing is saved.
		if (statisticOnly) {
			return;
		}
		if (saveInitialLayouts) {
			if (clearOldEntries) {
				initialLayoutMap.clear();
			}
			HashMap<Node, Point> layout = new HashMap(g
					.nodeCount());
			NodeCursor nodeIt = g.nodes();
			Node tmpNode;
			while (nodeIt.ok()) {
				tmpNode = nodeIt.node();
				layout.put(tmpNode, g.getCenter(tmpNode));
				nodeIt.next();
			}
			initialLayoutMap.put(g, layout);
		}
	}

	private void saveInitialNetworkLayouts(final List<Network> graphs) {
		if (statisticOnly) {
			return;
		}
		if (saveInitialLayouts) {
			initialLayoutMap.clear();
			Iterator<Network> it = graphs.iterator();
			while (it.hasNext()) {
				saveInitialNetworkLayout(it.next(), false);
			}
		}
	}

	private void saveInitialNetworkLayout(Network nw, boolean clearOldEntries) {
		if (statisticOnly) {
			return;
		}
		if (saveInitialLayouts) {
			if (clearOldEntries) {
				initialLayoutMap.clear();
			}
			// Keyed by the network's graph, the object setToInitialGraphsLayout writes back to.
			LayoutGraph gV = nw.getGraph2D();
			HashMap<Node, Point> layout = new HashMap(
					gV.nodeCount());
			NodeCursor nodeIt = gV.nodes();
			Node tmpNode;
			while (nodeIt.ok()) {
				tmpNode = nodeIt.node();
				layout.put(tmpNode, gV.getCenter(tmpNode));
				nodeIt.next();

			}
			initialLayoutMap.put(gV, layout);
		}
	}

	/**
	 * <p>
	 * The saved initial graph positions will be restored, the saved layouts
	 * are cleared and the statistic only flag is set again.
	 * </p>
	 * 
	 * @param saveInitialLayout
	 *            the value saveInitialLayouts is set to afterwards.
	 */
	private void setToInitialGraphsLayout(boolean saveInitialLayout) {
		HashMap<Node, Point> layout;
		for (LayoutGraph g : initialLayoutMap.keySet()) {
			layout = initialLayoutMap.get(g);
			Iterator<Node> it = layout.keySet().iterator();
			Node tmp;
			while (it.hasNext()) {
				tmp = it.next();
				g.setCenter(tmp, layout.get(tmp));
			}
		}
		// clear the temporary storage of the graph layouts
		initialLayoutMap.clear();
		// Only called when statisticOnly was true on entry, so this restores the caller's value.
		statisticOnly = true;
		saveInitialLayouts = saveInitialLayout;
	}

	private boolean correctInitialized() {
		// At least one reference location is required; doAnalysis returns -1 otherwise.
		return !(this.referenceGraphLocationMap.size() == 0);
	}

	/**
	 * Executes the analysis given and stores the result of comparing the two
	 * graphs in the result map.
	 * 
	 * @param reference
	 * @param other
	 * @param nodeSubset
	 * @param resultMap
	 * @param setReference
	 *            whether the reference locations are taken from the reference
	 *            graph first
	 */
	private void doAnalysis(LayoutGraph reference,
			LayoutGraph other, List<Node> nodeSubset, HashMap<LayoutGraph, Double> resultMap, boolean setReference) {

		// When false, the locations from the previous call are reused unchanged.
		if(setReference){
		setReferenceGraph(reference, other, nodeSubset);
		}
		double result = doAnalysis(other);

		if (resultMap != null) {
			resultMap.put(other, Double.valueOf(result));
		}
	}

	/**
	 * Executes the analysis given and stores the result of comparing the two
	 * graphs in the result map. A list containing nodes for the target graph
	 * can be given to target different networks with different nodes
	 * 
	 * @param network1
	 * @param network2
	 * @param attrName
	 * @param nodeSubset
	 * @param resultMap
	 */
	private void doAnalysis(Network network1, Network network2,
			String attrName, List<Node> nodeSubset,
			HashMap<Network, Double> resultMap) {
		// hole graphen
		Graph2D graph2 = network2.getGraph2D();
		// fuellen der referenzstruktur
		setReferenceGraph(network1.getGraph2D(), graph2, network1
				.getNodeAttributeManager().getAttribute(attrName),
				network2.getNodeAttributeManager()
						.getAttribute(attrName), nodeSubset);
		// durchfuehren der berechnung
		double result = doAnalysis(graph2);

		if (resultMap != null) {
			resultMap.put(network2, Double.valueOf(result));
		}
	}

	/**
	 * <p>
	 * One do a analysis on the nodes, given by the graph. All nodes which are
	 * not present in the reference graph will not be involved in the
	 * calculations.
	 * </p>
	 * 
	 * @param graph
	 * @return the procrustes value, or -1 if there is no reference or no
	 *         matching node
	 */
	private double doAnalysis(final LayoutGraph graph) {
		// Reference locations are keyed by nodes of the graph being moved. Nodes without an entry
		// take no part in the fit, but calcTransformation still moves them.
		if (!correctInitialized()) {
			return -1;
		}

		int nodeCount = 0;
		Node temp;

		NodeCursor it = graph.nodes();
		while (it.ok()) {
			temp = it.node();
			if (referenceGraphLocationMap.containsKey(temp)) {
				nodeCount++;
			}
			it.next();
		}

		// Also -1 when the map holds only nodes of other graphs.
		if (nodeCount == 0) {
			return -1;
		}

		// The first pass sizes the arrays exactly. This pass fills rows in the same node order, so
		// row i of both arrays belongs to one node. main holds current positions, slave the target
		// positions.
		double[][] mainCoords = new double[nodeCount][2];
		double[][] slaveCoords = new double[nodeCount][2];
		int i = 0;

		// collect the coordinates of the matched nodes
		it = graph.nodes();
		while (it.ok()) {
			temp = it.node();
			if (this.referenceGraphLocationMap.containsKey(temp)) {
				mainCoords[i][0] = graph.getCenterX(temp);
				mainCoords[i][1] = graph.getCenterY(temp);

				slaveCoords[i][0] = referenceGraphLocationMap.get(temp).x;
				slaveCoords[i][1] = referenceGraphLocationMap.get(temp).y;
				i++;
			}
			it.next();
		}

		return calcTransformation(graph, nodeCount, mainCoords, slaveCoords);
	}

	public double calcTransformation(LayoutGraph graph,
			int nodeCount, double[][] mainCoords, double[][] slaveCoords) {
		double xReference;
		double yReference;
		// center() subtracts the centroid from the arrays in place, so after these four calls both
		// coordinate sets are centered. Both the two-node and the n-node branch rely on that.
		double xActual = center(mainCoords, 0);
		double yActual = center(mainCoords, 1);
		xReference = center(slaveCoords, 0);
		yReference = center(slaveCoords, 1);

		// calculate the resulting transformation matrix;
		double dilation = 1.0;
		double[][] rotation = { { 1.0, 0 }, { 0, 1.0 } };
		double output = 1.0;
		// After centering, the two points of each set mirror each other through the origin. The
		// first row alone therefore gives the direction and half the length of the pair. No
		// statistic is computed for this case, and NaN is returned.
		if (nodeCount == 2) {
			Point actualVector = new Point(mainCoords[0][0],
					mainCoords[0][1]);
			Point referenceVector = new Point(slaveCoords[0][0],
					slaveCoords[0][1]);
			boolean nullActualVector = actualVector.x == 0 && actualVector.y == 0;
			boolean nullReferenceVector = referenceVector.x == 0 && referenceVector.y == 0;

			if (nullActualVector && nullReferenceVector) {
				dilation = 1.0;
				rotation[0][0] = 1.0;
				rotation[1][1] = 1.0;
				rotation[0][1] = 0.0;
				rotation[1][0] = 0.0;
			} else if (!nullReferenceVector
					|| (nullReferenceVector && !applyDilation)) {
				// If only the moved pair coincides, nothing is computed and the identity with
				// dilation 1 is kept.
				if (!nullActualVector) {

					// Angle between the two pair directions in radians, within (-2π, 2π); cos and
					// sin make the range irrelevant. When the reference pair coincides, which is
					// reachable here only with dilation off, atan2(0, 0) gives 0.
					double phi1 = Math.atan2(referenceVector.y,
							referenceVector.x)
							- Math
									.atan2(actualVector.y, actualVector.x);
					if (applyRotation) {
						rotation[0][0] = Math.cos(phi1);
						rotation[1][1] = rotation[0][0];
						rotation[1][0] = -Math.sin(phi1);
						rotation[0][1] = -rotation[1][0];
					}
					if (applyDilation) {

						double lenRef = referenceVector.distanceTo(0.0, 0.0);
						double lenAct = actualVector.distanceTo(0.0, 0.0);
						dilation = lenRef / lenAct;
					}

				}
			} else {
				// Reached only when the reference pair coincides, the moved pair does not, and
				// dilation is allowed. Scaling by 0 puts every node on the reference centroid.
				dilation = 0;
			}
			output = Double.NaN;

		} else if (nodeCount > 2) {
			// M = Sᵀ·A is 2×2 for any number of matched nodes; with 3 nodes it is (2×3)·(3×2).
			// Both arrays must already be centered by center() above.
			double[][] M = multiply(transpose(slaveCoords), mainCoords);
			// sqrt(MᵀM) is computed even when neither rotation nor dilation is enabled, because
			// the returned statistic needs its trace. squareRoot can therefore throw in
			// statistics-only mode too.
			double[][] MSQRT = squareRoot(multiply(transpose(M), M));
			double n = trace(multiply(transpose(mainCoords), mainCoords));

			if (applyRotation) {
				// This equals the transpose of the orthogonal factor U of M = U·sqrt(MᵀM). The
				// loop below multiplies row vectors from the left, so applying it maps each point
				// by U. inverse() throws when M is singular, for instance when all matched nodes
				// of either graph lie on one line.
				rotation = multiply(MSQRT, inverse(M));
			}

			if (applyDilation) {
				if (n == 0) {
				    throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
				}

				// Scale factor tr(sqrt(MᵀM)) / tr(AᵀA) from the moved coordinates to the reference
				// ones. n is 0 only when all matched nodes share one position, which is rejected
				// above instead of dividing by zero.
				dilation = trace(MSQRT) / n;
			}
			// Procrustes statistic 1 - tr(sqrt(MᵀM))² / (tr(AᵀA)·tr(SᵀS)). A holds the centered
			// coordinates of the moved graph and S the centered reference coordinates. It is 0
			// when the matched nodes match the reference up to translation, rotation and scale,
			// and it grows as they differ. If either configuration collapses to its centroid, the
			// quotient is 0/0 and the result is NaN, unless an earlier step has already thrown.
			output = 1 - Math.pow(trace(MSQRT), 2.0) / n
					/ trace(multiply(transpose(slaveCoords), slaveCoords));
		}

		// In statistics-only mode the graph is left unchanged and only the value is returned.
		if (!this.statisticOnly) {

			// rotate and dilate the graph to match the reference graph
			double x;
			double y;
			NodeCursor it = graph.nodes();
			Node tmp;
			while (it.ok()) {
				tmp = it.node();
				x = graph.getCenterX(tmp) - xActual;
				y = graph.getCenterY(tmp) - yActual;
				// Every node of the graph is moved, not only matched ones. Each is offset by the
				// matched nodes' centroid, multiplied as the row vector (x, y) by the rotation
				// matrix, scaled, then shifted to the reference centroid. With one matched node
				// the matrix stays the identity and dilation stays 1, so the graph is only
				// translated.
				graph.setCenter(tmp, (dilation * (x * rotation[0][0] + y
						* rotation[1][0]))
						+ xReference,
						(dilation * (x * rotation[0][1] + y * rotation[1][1]))
								+ yReference);
				it.next();
			}
		}
		return output;
	}

	/**
	 * This method determinates the square root of a matrix. It's only valid to
	 * calculate it for two dimensions.
	 * 
	 * @param matrix
	 */
	private double[][] squareRoot(double[][] matrix) {
		// Closed form for a 2×2 root with nonnegative eigenvalues: (A + sqrt(det)·I) / sqrt(tr +
		// 2·sqrt(det)). For example, [[4,0],[0,9]] gives det 36, root 6, s = sqrt(13 + 12) = 5,
		// result [[2,0],[0,3]].
		double[][] result = new double[2][2];
		// The zero matrix is its own root; returning early avoids 0/0.
		if (matrix[0][0] == 0 && matrix[0][1] == 0 && matrix[1][0] == 0
				&& matrix[1][1] == 0) {
			return result;
		}

		double a = matrix[0][0];
		double b = matrix[0][1];
		double c = matrix[1][0];
		double d = matrix[1][1];

		double detSQRT, trace, s, t;

		double det = (a * d - b * c);
		if (det < 0) {
		    throw new RuntimeException(DETERMINANT_NEGATIVE_EXCEPTION);
		}
		detSQRT = Math.sqrt(det);

		trace = a + d;
		s = Math.sqrt(trace + 2 * detSQRT);
		// s is 0 for a nonzero matrix with trace and determinant 0, for example [[0,1],[0,0]].
		if (s == 0) {
		    throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
		}

		result[0][0] = (a + detSQRT) / s;
		result[0][1] = b / s;
		result[1][0] = c / s;
		result[1][1] = (d + detSQRT) / s;
		return result;
	}

	/**
	 * This method determinates the inverse of a 2x2 matrix.
	 * 
	 * @param matrix
	 */
	private double[][] inverse(double[][] matrix) {
		// Adjugate over determinant; for example, [[2,0],[0,4]] gives [[0.5,0],[0,0.25]]. A
		// singular matrix throws instead of yielding infinities.
		double det = matrix[0][0] * matrix[1][1] - matrix[0][1] * matrix[1][0];
		double[][] result = new double[2][2];
		if (det == 0) {
			throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
		}
		result[0][0] = matrix[1][1] / det;
		result[0][1] = -matrix[0][1] / det;
		result[1][0] = -matrix[1][0] / det;
		result[1][1] = matrix[0][0] / det;
		return result;
	}

	/**
	 * Sums the diagonal over the row count, so a square matrix is expected.
	 */
	private double trace(double[][] m) {
		double tr = 0;
		for (int i = 0; i < m.length; i++) {
			tr += m[i][i];
		}
		return tr;
	}

	private double[][] multiply(double[][] matrix1, double[][] matrix2) {
		// The column count of matrix1 must equal the row count of matrix2, and matrix2 needs at
		// least one row.
		double[][] result = new double[matrix1.length][matrix2[0].length];
		for (int i = 0; i < matrix1.length; i++) {
			for (int j = 0; j < matrix2[0].length; j++) {
				for (int k = 0; k < matrix1[0].length; k++) {
					result[i][j] += matrix1[i][k] * matrix2[k][j];
				}
			}
		}
		return result;
	}

	private double[][] transpose(double[][] matrix) {
		double[][] result = new double[matrix[0].length][matrix.length];
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				// Adding into a freshly zeroed array is the same as assigning. Every row must be
				// as long as row 0.
				result[j][i] += matrix[i][j];
			}
		}
		return result;
	}

	private double[][] powerMatrix(double[][] m, double n) {
		// Get the eigenvalues and eigenvectors of the matrix
		double[] d = new double[m.length];
		double[][] vt = new double[m.length][m.length];
		MDS.randomize(vt);
		MDS.eigen(m, vt, d);

		// Build the matrix raised to the power n
		double[][] pn = new double[m.length][m.length];
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < pn.length; j++) {
				for (int k = 0; k < pn.length; k++) {
					pn[j][k] += Math.pow(d[i], n) * vt[i][j] * vt[i][k];
				}
			}
		}
		return pn;
	}

	/**
	 * Subtracts the column mean in place and returns it; for example, 1, 3, 5 gives 3 and leaves
	 * -2, 0, 2. An empty array yields NaN.
	 */
	private double center(double[][] m, int column) {
		double centroid = 0;
		for (double[] element : m) {
			centroid += element[column];
		}
		centroid /= m.length;
		for (int j = 0; j < m.length; j++) {
			m[j][column] -= centroid;
		}
		return centroid;
	}
}
