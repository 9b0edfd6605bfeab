package de.caldenia.modeling.spatialInteraction;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.Node;

/**
 * This class is the abstract superclass for algorithms computing spatial interaction 
 * according to the spatial interaction model.
 * 
 *
 */
public abstract class AbstractSpatialInteraction extends TransformationAlgorithm{
	
	/**
	 * Starting influence per site. It is read once before iterating, so later changes to the
	 * attribute do not affect a running computation.
	 */
	protected Attribute<Node> nodeInfluence;
	protected Attribute<Node> nodeFlow;
	/**
	 * Read as a matrix whose rows and columns use the same indices as the graph's node array.
	 */
	protected DyadAttribute distances;
	
	/**
	 * Exponent on the destination's influence: flow to j grows with influence[j]^alpha.
	 */
	protected double alpha;
	/**
	 * Distance decay: flow is weighted by e^(-beta*d). With beta 0.15 and d 10 the weight is
	 * e^-1.5, about 0.22.
	 */
	protected double beta;
	/**
	 * Influences stop changing where a site's inflow equals k times its influence.
	 */
	protected double k;
	/**
	 * Step size: each iteration moves an influence by epsilon*(inflow - k*influence).
	 */
	protected double epsilon;
	/**
	 * Relative threshold. The chosen criterion must hold for 100 consecutive iterations before the
	 * loop ends.
	 */
	protected double terminatingCondition;
	
	protected boolean extendedSpatialInteraction;
	protected Attribute<Node> extendedInflowVertices;
	/**
	 * Marked sites get inflow*(1+factor). A factor of 0.5 turns 4 into 6.
	 */
	protected double extendedInflowFactor;
	
	protected boolean limitIterations;
	/**
	 * Only read when limitIterations is true. A limit of 0 or less runs no iteration at all.
	 */
	protected int iterationLimit;
	
	protected boolean drawOutgoingEdges;
	protected boolean drawIncomingEdges;
	protected boolean incomingExcludeTerminal;
	protected boolean outgoingExcludeTerminal;
	/**
	 * Slots kept per site when drawing links. Must be at least 1, because slot numberOfEdges-1 is
	 * read before any insertion. It stays 0 if never set.
	 */
	protected int numberOfEdges;
	
	protected boolean useFirstTC;

	
	/**
	 * Sets the node attribute the initial site influences are read from.
	 * @param nodeInfluence node attribute containing the initial site influences
	 */
	public void setNodeInfluence(Attribute<Node> nodeInfluence) {
		this.nodeInfluence = nodeInfluence;
	}
	
	/**
	 * Sets the dyad attribute the distances are provided in.
	 * @param distances dyad attribute containing the distances
	 */
	public void setDistances(DyadAttribute distances) {
		this.distances = distances;
	}
	
	/**
	 * Sets the alpha parameter for the computation of the site influences / site flows.
	 * @param d alpha parameter for the computation of the site influences / site flows
	 */
	public void setAlpha(double d) {
		this.alpha = d;
	}
	
	/**
	 * Sets the beta parameter for the computation of the site influences / site flows.
	 * @param beta beta parameter for the computation of the site influences / site flows
	 */
	public void setBeta(double beta) {
		this.beta = beta;
	}
	
	/**
	 * Sets the k parameter for the computation of the site flows.
	 * @param k parameter for the computation of the site flows
	 */
	public void setK(double k){
		this.k = k;
	}
	
	/**
	 * Sets the epsilon parameter for the computation of the site influences.
	 * @param epsilon parameter for the computation of the site influences.
	 */
	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}
	
	/**
	 * Sets the terminating condition for the site influence / site flow computation
	 * @param terminatingCondition terminating condition for the site influence / site flow computation
	 */
	public void setTerminatingCondition(double terminatingCondition) {
		this.terminatingCondition = terminatingCondition;
	}
	
	/**
	 * Sets the node attribute the site flow is read from.
	 * @param nodeFlow node attribute containing the site flow
	 */
	public void setNodeFlow(AttributeInterface<Node> nodeFlow) {
		this.nodeFlow = nodeFlow;
	}
	
	/**
	 * Decides wether the extended specifications for prefixed flow is to be applied or not. 
	 * @param b whether the extended specifications shall be applied
	 */
	public void setExtendedSpatialInteraction(Boolean b)  {
		this.extendedSpatialInteraction = b;
	}
	
	/**
	 * Sets the binary node attribute marking the sites whose inflow is increased.
	 * @param attr binary node attribute marking the sites whose inflow is increased
	 */
	public void setExtendedInflowVertices(AttributeInterface<Node> attr) {
		extendedInflowVertices = attr;
	}

	/**
	 * Sets the factor by which the inflow of the marked sites is increased. 
	 * @param g the factor by which the inflow of the marked sites is increased
	 */
	public void setExtendedInflowFactor(double g) {
		extendedInflowFactor = g;
	}
	
	/**
	 * Whether or not the numbers of iterations during the site influence / site flow  computation shall be limited.
	 * @param limitIterations whether the numbers of iterations shall be limited
	 */
	public void setLimitIterations(boolean limitIterations) {
		this.limitIterations = limitIterations;
	}
	
	/**
	 * Sets the limit of iterations during the site influence / site flow  computation
	 * @param iterationLimit the limit of iterations
	 */
	public void setIterationLimit(int iterationLimit) {
		this.iterationLimit = iterationLimit;
	}
	
	/**
	 * Whether or not incoming edges are to be drawn according to their flow.
	 * @param b whether incoming edges are to be drawn
	 */
	public void setDrawIncomingEdges(boolean b) {
		this.drawIncomingEdges = b;
	}
	
	/**
	 * Wether or not outgoing edges are to be drawn according to their flow.
	 * @param b wether or not outgoing edges are to be drawn according to their flow
	 */
	public void setDrawOutgoingEdges(boolean b) {
		this.drawOutgoingEdges = b;
	}
	
	/**
	 * Wether or not the outgoing edges of terminal sites are left out.
	 * @param b wether or not the outgoing edges of terminal sites are left out
	 */
	public void setOutgoingExcludeTerminal(boolean b) {
		this.outgoingExcludeTerminal = b;
	}
	
	/**
	 * Wether or not the incoming edges of terminal sites are left out.
	 * @param b wether or not the incoming edges of terminal sites are left out
	 */
	public void setIncomingExcludeTerminal(boolean b) {
		this.incomingExcludeTerminal = b;
	}
	
	/**
	 * True selects the relative-change criterion, false the balance of total inflow against total
	 * influence. Null throws a NullPointerException on unboxing.
	 */
	public void setUseFirstTC(Boolean b) {
		this.useFirstTC = b;
	}
	
	/**
	 * Null throws a NullPointerException on unboxing.
	 */
	public void setNumberOfEdges(Integer numberOfEdges) {
		this.numberOfEdges = numberOfEdges;
	}

	
}
