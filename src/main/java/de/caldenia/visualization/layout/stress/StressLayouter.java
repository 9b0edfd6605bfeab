/*
 * Computes a stress-minimizing layout for a Graph2D by building one StressTerm per node and
 * handing the terms, the current node positions and optional projections to a StressCore. Settings
 * live in fields written by the setters and read only when doLayout runs, so they must all be set
 * before it is called. doLayout derives edge lengths, builds shortest-path and weight matrices,
 * creates quality blocks and optionally one more block per term, runs the iterations, writes the
 * core positions back to node centers by node index, and may finally rearrange the connected
 * components.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.TermBlock.BLOCK_TYPE;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import static de.caldenia.visualization.layout.stress.StressCore.TERMINATION_CRITERIA.ITER_COUNT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Wrapper class for StressCore.
 * @see StressCore
 */
public final class StressLayouter implements Layouter {
	private final StressCore m_core;
	
	// General Information
	private boolean m_compLayout = true;
	private Graph2D m_graph;
	
	// General Settings
	private boolean m_interStab,
					m_interLength,
					m_doProcTrans,
					m_doPostMovement,
					m_doOrthogonalProjection;
	
	// Orthogonal Projection Settings;
	private boolean m_upkeepXOrdering, m_upkeepYOrdering;
	public void upkeepOrdering(boolean x, boolean y){
		m_upkeepXOrdering = x;
		m_upkeepYOrdering = y;
	}
	
	private OrthogonalOrderingProjection.ORTHOGONAL_TYPE m_xOrdType;
	private OrthogonalOrderingProjection.ORTHOGONAL_TYPE m_yOrdType;
	public void orderingType(OrthogonalOrderingProjection.ORTHOGONAL_TYPE x,
			OrthogonalOrderingProjection.ORTHOGONAL_TYPE y) {
		m_xOrdType = x;
		m_yOrdType = y;
	}
	
	// Stress Settings
	private double 	m_uniEdgeLength = 200,
					m_minEdgeLength = 100,
					m_maxEdgeLength = 300,
					m_stability,
					m_iniStability,
					m_finalStability;
	
	private boolean m_minimizeOnSelection;
	
	/**
	 * With QUALITY no second block is added to any term and stability interpolation in
	 * runAlgorithm is skipped; any other type adds one block of that type to every term.
	 */
	private TermBlock.BLOCK_TYPE m_additionalBlock = TermBlock.BLOCK_TYPE.QUALITY; // default NONE
	private int m_numOfIter = 100;
	private AttributeInterface<Edge> m_edgeAttr;
	/**
	 * Used only when lengths are not interpolated and no edge attribute is set; the array is taken
	 * as given and is read against the order of getEdgeArray.
	 */
	private double[] m_edgeCost;
	
	
	public StressLayouter() {
		m_core = new StressCore();
	}
	
	public void fixCoords(boolean fixX, boolean fixY) {
		m_core.fixXYPos(fixX, fixY);
	}
	
	public void setUpdateStyle(StressCore.UPDATE_STYLE style) {
		m_core.setUpdateStyle(style);
	}
	
	public void setCompLayout(boolean compLayout) {
		m_compLayout = compLayout;
	}
	
	public void interpolateStabilities(boolean interpolateStabilities) {
		m_interStab = interpolateStabilities;
	}
	
	public void interpolateLength(boolean interpolate) {
		m_interLength = interpolate;
	}
	
	public void doProcTrans(boolean proc) {
		m_doProcTrans = proc;
	}
	
	public void doOrthogonalProjection(boolean ortho) {
		m_doOrthogonalProjection = ortho;
	}
	
	public void doPostMovement(boolean post) {
		m_doPostMovement = post;
	}
	
	public void setStability(double stability) {
		m_stability = stability;
	}
	
	public void setChangingStabilities(double from, double to) {
		m_iniStability = from;
		m_finalStability = to;
	}
	
	public void setUniformEdgeLength(double length) {
		m_uniEdgeLength = length;
	}
	
	public void setMinMaxEdgeLength(double low, double high) {
		// Argument order does not matter: (300, 100) stores min 100 and max 300.
		m_minEdgeLength = Math.min(low, high);
		m_maxEdgeLength = Math.max(low, high);
	}
	
	public void setEdgeAttr(AttributeInterface<Edge> attr) {
		m_edgeAttr = attr;
	}
	
	public AttributeInterface<Edge> getEdgeAttr() {
		return m_edgeAttr;
	}
	
	public void setNumOfIter(int num) {
		m_numOfIter = num;
	}
	
	public void setEdgeCost(double[] edgeCost) {
		m_edgeCost = edgeCost;
	}
	
	public void setAdditionalBlock(TermBlock.BLOCK_TYPE addBlock) {
		m_additionalBlock = addBlock;
	}
	
	public void minimizeOnSelectionOnly(boolean mOnSelection) {
		m_minimizeOnSelection = mOnSelection;
	}
	
	// ---------------------------------------------------------------
	// interface methods
	@Override
	public boolean canLayout(LayoutGraph graph) {
		// Interpolated lengths need an edge attribute and positive min and max, while a uniform
		// length must be positive; in addition the graph needs at least two nodes, x and y must
		// not both be fixed, and at least one iteration must be requested.
		return(m_interLength || !(m_uniEdgeLength <= 0)) &&
				(!m_interLength || (m_edgeAttr != null && 
						!(m_minEdgeLength <= 0) && !(m_maxEdgeLength <= 0))) &&
				graph.nodeCount() > 1 && !m_core.isXnYFixed() && m_numOfIter >= 1;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// The cast means only Graph2D instances can be laid out; any other LayoutGraph throws
		// ClassCastException.
		m_graph = (Graph2D)graph;
		doLayout();
	}
	
	public void doLayout() {
		// PostMovement gets m_stability before the QUALITY branch below can reset it, so it sees
		// the configured value; projections reach the core in the order post-movement, Procrustes,
		// orthogonal ordering.
		if(m_doPostMovement)
			m_core.addProjection(new PostMovement(m_stability));

		if (m_additionalBlock == BLOCK_TYPE.QUALITY) { // K_ij
			// With zero stability each quality block below is built with weight 1 - 0 = 1.
			m_stability = 0; // not needed
		}
		NodeList[] components = GraphConnectivity.connectedComponents(m_graph);

		Edge[] edges = m_graph.getEdgeArray();
		double[] edgeLength;
		// Lengths come, in priority order, from the attribute interpolated between min and max,
		// then uniform length or m_edgeCost when no attribute is set, then raw attribute costs.
		if(m_interLength)
			edgeLength = Helper4Layouts.
				createInterpolatedCosts(edges,m_edgeAttr,m_minEdgeLength,m_maxEdgeLength);
		else if(m_edgeAttr == null) {
			if(m_edgeCost == null) {
				edgeLength = new double[edges.length];
				Arrays.fill(edgeLength,m_uniEdgeLength);
			}
			else
				edgeLength = m_edgeCost;
		}
		else
			edgeLength = Helper4Layouts.getCostsFromAttr(edges,m_edgeAttr);

		// shortest path & weight
		double[][] sp = TermManager.createShortesPathMatrix(m_graph, edgeLength);
		// Only when components share one layout do shortest-path entries between disconnected
		// nodes exist in one matrix; with component layout each component gets its own terms
		// instead.
		if (!m_compLayout && components.length > 1)
			// deny few strange edges resulting from disconnectivity
			TermManager.manipulateShortestPathMatrix(sp, edgeLength);
		double[][] w = TermManager.createLocalizedWeights(sp, 2.0); // tweakable
		
		// create quality terms
		ArrayList<StressTerm> qualityTerms = new ArrayList<StressTerm>(m_graph.nodeCount());
		createQualityTerms(qualityTerms, components, sp, w);
		// Start positions come from the graph's current layout and are indexed by node index,
		// matching each term's reference index.
		ArrayList<P2D> positions = Helper4Layouts.getP2DLayout(m_graph);
	
		if(m_doOrthogonalProjection) {
			initOrthogonalOrdering(components, w);
		}

		if (m_additionalBlock != TermBlock.BLOCK_TYPE.QUALITY) { // K_ij
			double[][] meanWeights = TermManager.createMeanWeightsForSymMatrix(components,
					w, m_graph.nodeCount());
			double[][] additionalDistances;
			
			// ANCHORED distances depend only on the node count, while the other types use
			// Euclidean distances between the start positions.
			if (m_additionalBlock == BLOCK_TYPE.ANCHORED)
				additionalDistances = TermManager.createAnchoredDistanceMatrix(m_graph
						.nodeCount());
			else
				additionalDistances = TermManager
						.createEuclideanDistanceMatrix(positions);

			createAdditioalTermBlocks(m_additionalBlock, qualityTerms, meanWeights,
					additionalDistances, positions, components);
		}

		// setLayout runs inside runAlgorithm, so positions are written back to the graph before
		// clear discards the core's state.
		m_core.setPositions(positions);
		m_core.setStressTerms(qualityTerms);
		runAlgorithm();
		
		m_core.clear();
		
		// Component arrangement runs last, on the graph's already updated centers.
		if (m_compLayout)
			new ComponentLayouter().doLayout(m_graph);
	}

	/**
	 * Configures the orthogonal projection from the types and ordering flags set beforehand,
	 * builds its weighted Laplacian from the same weights as the stress terms, and registers it
	 * after any Procrustes projectors.
	 */
	private void initOrthogonalOrdering(NodeList[] components, double[][] w) {
		OrthogonalOrderingProjection orthoProj = new OrthogonalOrderingProjection();
		orthoProj.setXYOrthogonalType(m_xOrdType,m_yOrdType);
		orthoProj.keepXYOrdering(m_upkeepXOrdering, m_upkeepYOrdering);
		orthoProj.createWeightedLaplacian(	w, components, m_graph,
											m_compLayout,m_minimizeOnSelection);
		
		m_core.addProjection(orthoProj);
	}
	
	private void runAlgorithm() {
		// Interpolation applies only with a second block type: each value in the stability
		// schedule is pushed into every block and followed by exactly one core iteration;
		// otherwise the core stops after m_numOfIter iterations.
		if (m_additionalBlock != BLOCK_TYPE.QUALITY && m_interStab) {
			double[] stabilities = Helper4Layouts.createInterpolatedStabilities(
					m_iniStability, m_finalStability, m_numOfIter);
			for(double stability : stabilities) {
				updateStabilities(stability); 
				m_core.nextIteration();
			}
		} else
			m_core.minimizeStress(ITER_COUNT, m_numOfIter, false);
		
		setLayout();
	}

	/**
	 * Quality blocks get 1 - s and all others s, so the two weights of a term sum to 1; for s =
	 * 0.3 quality blocks get 0.7 and the others 0.3.
	 */
	private void updateStabilities(double stability) {
		for (Iterator<StressTerm> terms = m_core.getStressTerms().iterator(); terms.hasNext();) {
			StressTerm term = terms.next();
			for (TermBlock b : term.getBlocks())
				if (b.getBlockType() == TermBlock.BLOCK_TYPE.QUALITY)
					b.updateStability(1 - stability);
				else
					b.updateStability(stability);
		}
	}

	/**
	 * Core positions are indexed by n.index(), the same index used as the reference index of each
	 * term.
	 */
	private void setLayout(){
		List<P2D> positions = m_core.getPositions();
		NodeCursor nodeIt = m_graph.nodes();
		while (nodeIt.ok()) {
			Node n = nodeIt.node();
			m_graph.setCenter(n, positions.get(n.index()).convert2YPoint());
			nodeIt.next();
		}
	}
	
	private void createQualityTerms(ArrayList<StressTerm> qTerms,
									NodeList[] components,
									double[][] sp,
									double[][] w) {
		
		// With component layout and several components, each component gets its own Procrustes
		// projector and quality blocks limited to that component; otherwise one projector covers
		// every term and blocks span all nodes.
		if(m_compLayout && components.length > 1) {
			for (NodeList component : components) {
				ProcrustesProjector procProj = createProcrustesProjector();
				NodeCursor nodeIt = component.nodes();
				while (nodeIt.ok()) {
					Node n = nodeIt.node();
					// With selection-only minimization, unselected nodes get no term and so are
					// not part of the terms the core minimizes.
					if(m_minimizeOnSelection == false || m_graph.isSelected(n)) {
						StressTerm term = new StressTerm(
								n.index(), BlockHelper.createQuality(
								sp, w, component, n.index(), 1 - m_stability));
						qTerms.add(term);
						add2ProcrustesProjector(procProj, term);
					}
					nodeIt.next();
				}
				addProcrustesProjector(procProj);
			}
		}
		else {
			ProcrustesProjector procProj = createProcrustesProjector();
			// Node indices are taken to run from 0 to nodeCount - 1, and this range is passed as
			// the block's bounds.
			int maxIndex = m_graph.nodeCount()-1;
			if(m_minimizeOnSelection == false) {
				for(int i = 0; i <= maxIndex; i++)
					qTerms.add(new StressTerm(i,BlockHelper.
							createQuality(sp,w,0,maxIndex,i,1-m_stability)));
			} else {
				NodeCursor nodeIt = m_graph.selectedNodes();
				while(nodeIt.ok()) {
					int i = nodeIt.node().index();
					qTerms.add(new StressTerm(i,BlockHelper.
						createQuality(sp,w,0,maxIndex,i,1-m_stability)));
					nodeIt.next();
				}
			}
			add2ProcrustesProjector(procProj, qTerms);
			addProcrustesProjector(procProj);
		}
	}
	
	/**
	 * Adds one block of the given type to every existing term, using mean weights w and target
	 * distances d; block types without a case add nothing.
	 */
	private void createAdditioalTermBlocks(	BLOCK_TYPE addBlock,
									ArrayList<StressTerm> qTerms,
									double[][] w,
									double[][] d,
									ArrayList<P2D> positions,
									NodeList[] components) {
		Node[] nodes = m_graph.getNodeArray();
		HashMap<Integer,Integer> indexComp = null;
		// For dyads under component layout, a map from node index to component position lets each
		// dyad block be limited to its node's component.
		if(addBlock == BLOCK_TYPE.DYADS && m_compLayout && components.length > 0) {
			indexComp = new HashMap<Integer,Integer>();
			for(int i = 0; i < components.length; i++) {
				NodeCursor nodeIt = components[i].nodes();
				while(nodeIt.ok()) {
					int index = nodeIt.node().index();
					indexComp.put(index, i);
					nodeIt.next();
				}
			}
		}
		
		for(StressTerm term : qTerms) { 
			int indexCurrentNode = term.getRefIndex();
			switch (addBlock) {
				case ANCHORED:
					term.addBlock(  BlockHelper.createAnchorBlock(
									d,w, indexCurrentNode, positions, m_stability));
					break;
				case DYADS:
					if(indexComp == null)
						term.addBlock(	BlockHelper.createDyadBlock(
									d,w, indexCurrentNode, m_stability));
					else {
						// Every node index lies in exactly one component, so the lookup finds an
						// entry for every term built from graph nodes.
						int index = (indexComp.get(indexCurrentNode)).intValue();
						term.addBlock(	BlockHelper.createDyadBlock(
								d,w, indexCurrentNode, components[index], m_stability));
					}
					break;
				case LINKS:
					term.addBlock(	BlockHelper.createLinkBlock(	
									d,w, nodes[indexCurrentNode], m_stability));
					break;
				}
			}
	}

	private ProcrustesProjector createProcrustesProjector() {
		// Returns null when Procrustes is off, and the helpers below then do nothing; the second
		// flag is true only when orthogonal projection is off.
		return m_doProcTrans ? new ProcrustesProjector(false, !m_doOrthogonalProjection) : null;
	}
	
	private void add2ProcrustesProjector(ProcrustesProjector p, StressTerm t) {
		if(p != null)
			p.addPosition2Analyze(t);
	}
	
	private void add2ProcrustesProjector(ProcrustesProjector p, List<StressTerm> t) {
		if(p != null)
			p.addPositions2Analyze(t);
	}
	
	private void addProcrustesProjector(ProcrustesProjector p) {
		if(p != null) 
			m_core.addProjection(p);
	}
}
