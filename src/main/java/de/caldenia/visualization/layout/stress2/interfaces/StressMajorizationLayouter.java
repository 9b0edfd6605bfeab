/*
 * Configures and runs a stress-majorization layout of the active network's graph, and acts as its
 * own settings source. It implements both caller interfaces, so the StressMajorization or
 * PostMovement object it drives reads the iteration count, edge lengths, fixed axes, stress terms
 * and ordering constraints back through its getters. Setters only store values, and nothing is
 * computed until doLayout. doLayout clears the interfaces left from the previous run, picks the
 * interpolation path or the direct path by online method, and packs components when component
 * layout is on. setNetwork must be called before doLayout or any getter that reads the network.
 */
package de.caldenia.visualization.layout.stress2.interfaces;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.visualization.layout.stress2.PostMovement;
import de.caldenia.visualization.layout.stress2.StressMajorization;
import de.caldenia.visualization.layout.stress2.manager.OrthogonalOrderingManager.ORTHOGONAL_TYPE;
import de.caldenia.visualization.layout.stress2.manager.StabilityManager.STABILITY_TYPE;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public final class StressMajorizationLayouter implements
		OrthogonalConstrainsCaller, StressMajorizationCaller, Layouter {

	/**
	 * Display labels returned by the nested enums' toString; INTERPOLATION is shared by
	 * OnlineMethod.INTERPOLATION and ChangingStabilities.INTERPOLATE.
	 */
	private static final String UNIFORM = "uniform", NONE = "none",
			LENGTH_ATTRIBUTE_VALUE = "attribute value",
			METHOD_MEAN_ANCHOR = "anchored",
			METHOD_MEAN_LINKS = "distances (links only)",
			METHOD_MEAN_DYADS = "distances (all dyads)",
			INTERPOLATION = "interpolation";

	public final static int MIN_STABILITY = 0;
	/**
	 * Default uniform edge length, and the default bounds reported by getMinInterpolationValue and
	 * getMaxInterpolationValue.
	 */
	public static final double DEFAULT_EDGE_LENGHT = 200,
			DEFAULT_MINIMAL_LENGTH = 20, DEFAULT_MAXIMAL_LENGTH = 300;
	public static final int DEFAULT_MAX_ITERATIONS = 250;
	/**
	 * Under NONE, getMinStability and getMaxStability report 0, getStabilityType reports STATIC
	 * and getAdditionalTerm adds no second stress term.
	 */
	public static final OnlineMethod DEFAULT_ONLINE_METHOD = OnlineMethod.NONE;
	public static final boolean DEFAULT_COMPONENT_LAYOUT = true;
	public static final boolean DEFAULT_INTERPOLATE_EDGES = true;
	public static final StressMajorizationLayouter.LinkScheme DEFAULT_LINK_LENGTH_SCHEME = LinkScheme.UNIFORM;
	public static final StressMajorizationLayouter.ChangingStabilities DEFAULT_STABILITY_VALUES = ChangingStabilities.NONE;
	public static final boolean DEFAULT_PROCRUSTES = false;

	private final PostMovement postMovement;
	private final StressMajorization algorithm;
	private boolean componentLayout = DEFAULT_COMPONENT_LAYOUT;
	private boolean procrustes = DEFAULT_PROCRUSTES;
	/**
	 * Reported as hasFixedXCoords and hasFixedYCoords; both are set together by setKeep.
	 */
	private boolean keepX;
	private boolean keepY;
	private Network network;
	private AttributeFactory<AttributeInterface<Edge>> attribute;
	private OnlineMethod onlineMethod = DEFAULT_ONLINE_METHOD;
	/**
	 * When either hold flag is set, doLayout hands this object over as the orthogonal constraint
	 * source.
	 */
	private boolean holdXOrdering;
	private boolean holdYOrdering;
	/**
	 * Boolean node attributes that name the subsets returned by getSelectedXNodes and
	 * getSelectedYNodes; they must be set before those are called.
	 */
	private AttributeFactory<AttributeInterface<Node>> partialX;
	private AttributeFactory<AttributeInterface<Node>> partialY;
	private AttributeFactory<AttributeInterface<Node>> xOrdering;
	private AttributeFactory<AttributeInterface<Node>> yOrdering;
	private int maxIterations = DEFAULT_MAX_ITERATIONS;
	private LinkScheme linkLengthScheme = DEFAULT_LINK_LENGTH_SCHEME;
	private double length = DEFAULT_EDGE_LENGHT;
	private boolean interpolateEdgeLength = DEFAULT_INTERPOLATE_EDGES;
	private double minLength = DEFAULT_MINIMAL_LENGTH;
	private double maxLength = DEFAULT_MAXIMAL_LENGTH;
	private ChangingStabilities changeStabilityValues = DEFAULT_STABILITY_VALUES;
	/**
	 * These stay 0 until setStability is called, and are read only through getMinStability and
	 * getMaxStability, which override them depending on the online method.
	 */
	private double minStability, maxStability;

	public StressMajorizationLayouter() {
		this.algorithm = new StressMajorization();
		this.postMovement = new PostMovement();

	}

	public void setNetwork(Network n) {
		this.network = n;
	}

	@Override
	public void doLayout(LayoutGraph layoutGraph) {
		// Both interfaces are detached first so that neither survives from an earlier run; the
		// direct path below reattaches the orthogonal one only when an ordering is held.
		this.algorithm.removeOrthogonalInterface();
		this.algorithm.removeStressInterface();
		boolean component = componentLayout;
		// In INTERPOLATION mode the stress algorithm only receives the component flag, and
		// PostMovement performs the layout using its own configuration.
		if (this.onlineMethod == OnlineMethod.INTERPOLATION) {// interpolation!

			this.algorithm.doConnectedComponentLayout(component);

			this.postMovement.removeConfiguration();
			if (holdXOrdering || holdYOrdering) {
				// Passes this object as the orthogonal source only if an ordering is held;
				// otherwise it passes null.
				this.postMovement.setConfiguration(this, this,
						this.getMinStability());
			} else {
				this.postMovement.setConfiguration(this, null,
						this.getMinStability());
			}

			this.postMovement.doLayout(network.getGraph2D());
		} else {
			this.algorithm.setStressInterface(this);
			if (holdXOrdering || holdYOrdering) {
				this.algorithm.setOrthogonalInterface(this);
			}

			this.algorithm.doConnectedComponentLayout(component);

			this.algorithm.doLayoutInternal(network.getGraph2D());
		}

		// Runs after either path and arranges the graph's components with ComponentLayouter.
		if (component) {
			new ComponentLayouter().doLayout(network.getGraph2D());
		}

	}

	public void setStability(double min, double max, ChangingStabilities method) {
		this.minStability = min;
		this.maxStability = max;
		this.changeStabilityValues = method;
	}

	public void setInterpolateEdgeLengths(boolean b, double min, double max) {
		this.interpolateEdgeLength = b;
		this.minLength = min;
		this.maxLength = max;
	}

	public void setHold(boolean xOrdering, boolean yOrdering) {
		this.holdXOrdering = xOrdering;
		this.holdYOrdering = yOrdering;
	}

	public void setKeep(boolean x, boolean y) {
		this.keepX = x;
		this.keepY = y;
	}

	public void setPartialAttributes(
			AttributeFactory<AttributeInterface<Node>> x,
			AttributeFactory<AttributeInterface<Node>> y) {
		this.partialY = y;
		this.partialX = x;
	}

	public void setOrderingAttributes(
			AttributeFactory<AttributeInterface<Node>> x,
			AttributeFactory<AttributeInterface<Node>> y) {
		this.xOrdering = x;
		this.yOrdering = y;
	}

	public void setOnlineMethod(OnlineMethod method) {
		this.onlineMethod = method;
	}

	/**
	 * The uniform length is stored even under ATTRIBUTE_VALUE, where getUniformEdgeCosts still
	 * reports it while getAttributeInterface returns the edge attribute.
	 */
	public void setLinkLengthScheme(LinkScheme t, double uniform,
			AttributeFactory<AttributeInterface<Edge>> edgeLength) {
		this.linkLengthScheme = t;
		this.length = uniform;
		this.attribute = edgeLength;
	}

	public void setLayoutComponentsSeparately(boolean b) {
		this.componentLayout = b;
	}

	public void setMaxIterations(int max) {
		this.maxIterations = max;
	}

	public void setProcrustes(boolean b) {
		this.procrustes = b;
	}

	/**
	 * Fixed factor 2, passed to every StressTermObject built in this class.
	 */
	private int getFactor() {
		return 2;
	}

	public static enum OnlineMethod {
		NONE, MEAN_ANCHOR, MEAN_LINKS, MEAN_DYADS, INTERPOLATION;
		@Override
		public String toString() {
			switch (this) {
			case INTERPOLATION:
				return StressMajorizationLayouter.INTERPOLATION;
			case MEAN_ANCHOR:
				return StressMajorizationLayouter.METHOD_MEAN_ANCHOR;
			case MEAN_DYADS:
				return StressMajorizationLayouter.METHOD_MEAN_DYADS;
			case MEAN_LINKS:
				return StressMajorizationLayouter.METHOD_MEAN_LINKS;
			case NONE:
				return StressMajorizationLayouter.NONE;

			}
			// Every constant has a case above, so this line is reached only if a constant is added
			// without one.
			throw new IllegalArgumentException();
		}
	}

	public static enum ChangingStabilities {
		NONE, INTERPOLATE;
		@Override
		public String toString() {
			switch (this) {
			case NONE:
				return StressMajorizationLayouter.NONE;
			case INTERPOLATE:
				return StressMajorizationLayouter.INTERPOLATION;
			}
			throw new IllegalArgumentException();
		}
	}

	public static enum LinkScheme {
		UNIFORM, ATTRIBUTE_VALUE;
		@Override
		public String toString() {
			switch (this) {
			case UNIFORM:
				return StressMajorizationLayouter.UNIFORM;
			case ATTRIBUTE_VALUE:
				return StressMajorizationLayouter.LENGTH_ATTRIBUTE_VALUE;
			}
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the nodes marked by the given attribute, or all nodes if none
	 * is marked.
	 */
	private Node[] getSelectedNodes(
			AttributeFactory<AttributeInterface<Node>> nodeSelection) {
		Graph2D graph = network.getGraph2D();
		AttributeInterface<Node> selection = nodeSelection
				.getAttribute(network);

		Node nodes[] = graph.getNodeArray();
		ArrayList<Node> al = new ArrayList<Node>();
		// Walks the array backwards, so selected nodes come out in reverse order: for nodes a, b,
		// c with b and c marked, the result is c, b.
		for (int i = nodes.length - 1; i >= 0; i--) {
			Node v = nodes[i];
			if (selection.getBool(v))
				al.add(v);
		}
		// An empty selection falls back to a fresh array of every node rather than an empty
		// result.
		if (al.isEmpty())
			return graph.getNodeArray();
		return al.toArray(new Node[al.size()]);
	}

	/**
	 * Builds the second stress term for the online method; it returns null for NONE and for
	 * INTERPOLATION, which has no case here. STATIC terms receive only the minimum stability,
	 * while INTERPOLATE terms receive the minimum and maximum stability plus the type.
	 */
	private StressTermObject getAdditionalTerm(STABILITY_TYPE stType) {
		if (this.onlineMethod == StressMajorizationLayouter.DEFAULT_ONLINE_METHOD) {
			return null;
		}
		switch (stType) {
		case STATIC:
			switch (this.onlineMethod) {
			case MEAN_ANCHOR:
				return new StressTermObject(
						TermManager.STRESS_TYPE.NODE_TO_INITIAL_POSITION,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.ANCHORED, getFactor(),
						this.getMinStability());
			case MEAN_DYADS:
				return new StressTermObject(
						TermManager.STRESS_TYPE.ALL_NODE_PAIRS,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.EUCLIDEAN_DISTANCES,
						getFactor(), this.getMinStability());
			case MEAN_LINKS:
				return new StressTermObject(TermManager.STRESS_TYPE.EDGES,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.EUCLIDEAN_DISTANCES,
						getFactor(), this.getMinStability());
			default:
				return null;
			}
		case INTERPOLATE:
			switch (this.onlineMethod) {
			case MEAN_ANCHOR:
				return new StressTermObject(
						TermManager.STRESS_TYPE.NODE_TO_INITIAL_POSITION,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.ANCHORED, getFactor(),
						this.getMinStability(), this.getMaxStability(), stType);
			case MEAN_DYADS:
				return new StressTermObject(
						TermManager.STRESS_TYPE.ALL_NODE_PAIRS,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.EUCLIDEAN_DISTANCES,
						getFactor(), this.getMinStability(),
						this.getMaxStability(), stType);
			case MEAN_LINKS:
				return new StressTermObject(TermManager.STRESS_TYPE.EDGES,
						TermManager.WEIGHT_TYPE.MEAN,
						TermManager.DISTANCE_TYPE.EUCLIDEAN_DISTANCES,
						getFactor(), this.getMinStability(),
						this.getMaxStability(), stType);
			default:
				return null;
			}
		default:
			break;
		}
		return null;
	}

	@Override
	public AttributeInterface<Edge> getAttributeInterface() {
		// Only the ATTRIBUTE_VALUE scheme yields an edge attribute; under UNIFORM the caller sees
		// null.
		if (linkLengthScheme == StressMajorizationLayouter.LinkScheme.ATTRIBUTE_VALUE) {
			return attribute.getAttribute(this.network);
		}
		return null;
	}

	@Override
	public int getNumberOfIterations() {
		return maxIterations;
	}

	/**
	 * Returns 0 under online method NONE, otherwise the stored minimum.
	 */
	private double getMinStability() {
		if (this.onlineMethod == StressMajorizationLayouter.DEFAULT_ONLINE_METHOD) {
			return 0;
		}
		return minStability;
	}

	/**
	 * INTERPOLATION reports the minimum as the maximum, NONE reports 0, and every other method
	 * reports the stored maximum. For example, min 0.2 and max 0.8 give 0.2 under INTERPOLATION
	 * and 0.8 under MEAN_LINKS.
	 */
	private double getMaxStability() {
		switch (this.onlineMethod) {
		case INTERPOLATION:
			return this.minStability;
		case NONE:
			return 0;
		}
		return maxStability;
	}

	/**
	 * Online method NONE forces STATIC whatever setStability chose; otherwise the chosen
	 * ChangingStabilities value decides.
	 */
	private STABILITY_TYPE getStabilityType() {
		if (this.onlineMethod == StressMajorizationLayouter.DEFAULT_ONLINE_METHOD) {
			return STABILITY_TYPE.STATIC;
		}
		switch (this.changeStabilityValues) {
		case NONE:
			return STABILITY_TYPE.STATIC;
		case INTERPOLATE:
			return STABILITY_TYPE.INTERPOLATE;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Always starts with the shortest-path quality term, then adds the term from getAdditionalTerm
	 * if there is one, so the list holds one or two entries.
	 */
	@Override
	public List<StressTermObject> getTermList() {
		ArrayList<StressTermObject> al = new ArrayList<StressTermObject>(2);

		STABILITY_TYPE stType = getStabilityType();

		if (stType.equals(STABILITY_TYPE.STATIC)) {
			StressTermObject qualityTerm = new StressTermObject(
					TermManager.STRESS_TYPE.QUALITY,
					TermManager.WEIGHT_TYPE.LOCALIZED,
					TermManager.DISTANCE_TYPE.SHORTEST_PATH, getFactor(),
					this.getMinStability());

			al.add(qualityTerm);
		} else {
			// The interpolating quality term gets 1 minus the maximum stability as its upper
			// value. With min 0.2, max 0.8 and MEAN_LINKS it gets 0.2 and 0.2, while the edge term
			// gets 0.2 and 0.8. Under INTERPOLATION with min 0.2 it gets 0.2 and 0.8, and no
			// second term follows.
			StressTermObject qualityTerm = new StressTermObject(
					TermManager.STRESS_TYPE.QUALITY,
					TermManager.WEIGHT_TYPE.LOCALIZED,
					TermManager.DISTANCE_TYPE.SHORTEST_PATH, getFactor(),
					this.getMinStability(), 1 - getMaxStability(), stType);

			al.add(qualityTerm);
		}
		StressTermObject additional = getAdditionalTerm(stType);
		if (additional != null)
			al.add(additional);

		return al;
	}

	@Override
	public double getUniformEdgeCosts() {
		return this.length;
	}

	@Override
	public boolean hasFixedXCoords() {
		return this.keepX;
	}

	@Override
	public boolean hasFixedYCoords() {
		return this.keepY;
	}

	@Override
	public boolean useProcrustes() {
		return this.procrustes;
	}

	@Override
	public Node[] getSelectedXNodes() {
		return getSelectedNodes(partialX);
	}

	@Override
	public Node[] getSelectedYNodes() {
		return getSelectedNodes(partialY);
	}

	@Override
	public AttributeInterface<Node> getXOrderingInterface() {
		// Assumes setOrderingAttributes was called; the factory may still yield null, which
		// getXType reads as GEOGRAPHICAL_ORDERING and any attribute as BY_INTERFACE.
		return this.xOrdering.getAttribute(this.network);
	}

	@Override
	public ORTHOGONAL_TYPE getXType() {
		AttributeInterface<Node> node = this.getXOrderingInterface();
		if (node == null) {
			return ORTHOGONAL_TYPE.GEOGRAPHICAL_ORDERING;
		} else {
			return ORTHOGONAL_TYPE.BY_INTERFACE;
		}
	}

	@Override
	public AttributeInterface<Node> getYOrderingInterface() {
		// Assumes setOrderingAttributes was called; getYType maps a null result the same way as
		// the X axis.
		return this.yOrdering.getAttribute(this.network);
	}

	@Override
	public ORTHOGONAL_TYPE getYType() {
		AttributeInterface<Node> node = this.getYOrderingInterface();
		if (node == null) {
			return ORTHOGONAL_TYPE.GEOGRAPHICAL_ORDERING;
		} else {
			return ORTHOGONAL_TYPE.BY_INTERFACE;
		}
	}

	@Override
	public boolean hasXOrdering() {
		return this.holdXOrdering;
	}

	@Override
	public boolean hasYOrdering() {
		return this.holdYOrdering;
	}

	@Override
	public double getMaxInterpolationValue() {
		return this.maxLength;
	}

	@Override
	public double getMinInterpolationValue() {
		return this.minLength;
	}

	@Override
	public boolean interpolateMinMax() {
		// Min-max interpolation applies only to attribute lengths, so under UNIFORM this is false
		// whatever setInterpolateEdgeLengths stored.
		if (linkLengthScheme == StressMajorizationLayouter.LinkScheme.ATTRIBUTE_VALUE) {
			return this.interpolateEdgeLength;
		}
		return false;
	}

	@Override
	public AttributeInterface<Node> getCentralities() {
		return null;
	}

	@Override
	public Network getActiveNetwork() {
		return network;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

}
