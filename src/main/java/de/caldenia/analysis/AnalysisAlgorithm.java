package de.caldenia.analysis;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.base.Network;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Abstract base class for all analysis algorithms.
 */
public abstract class AnalysisAlgorithm {

	private static final Logger logger = 
		Logger.getLogger(AnalysisAlgorithm.class);
	
	/**
	 * Hiders that doAnalysis unhides after the main analysis; being a set, a hider added twice is
	 * unhidden once.
	 */
	private final Set<GraphHider> hiders = new HashSet<GraphHider>();  

	protected Network network;
	protected EdgeMap edgeResult;
	protected NodeMap nodeResult;
	protected double[][] dyadResult;

	/**
	 * Constructs an AnalysisAlgorithm instance.
	 */
	protected AnalysisAlgorithm() {}

	public void setNetwork(Network network) {
		this.network = network;
		// Hiders registered for the previous network are dropped without being unhidden.
		hiders.clear();
	}
	
	public void setMessage(String message) {
		// dummy method
	}

	public void setToAttribute(String id) {
		if (nodeResult != null) {
			AttributeManager<Node> attributeManager = network.getNodeAttributeManager();
			AttributeInterface attr;
			// An existing attribute is reused only when its type matches getResultType().
			if (attributeManager.isAttribute(id) && attributeManager.getAttribute(id).getType().equals(getResultType())) {
				attr = attributeManager.getAttribute(id);
			} else {
				attr = attributeManager.createAttribute(id, getResultType());
			}
			attr.set(nodeResult);
		}
		if (edgeResult != null) {
			AttributeManager<Edge> attributeManager = network.getEdgeAttributeManager();
			AttributeInterface attr;
			if (attributeManager.isAttribute(id) && attributeManager.getAttribute(id).getType().equals(getResultType())) {
				attr = attributeManager.getAttribute(id);
			} else {
				attr = attributeManager.createAttribute(id, getResultType());
			}
			attr.set(edgeResult);
		}
		if (dyadResult != null) {
			DyadAttributeManager dyadManager = network.getDyadAttributeManager();
			DyadAttribute attr;
			if (dyadManager.isAttribute(id) && dyadManager.getAttribute(id).getType().equals(getResultType())) {
				attr = dyadManager.getAttribute(id);
			} else {
				attr = dyadManager.createAttribute(id, getResultType());
			}
			// Every ordered pair is written, including v1 == v2, so dyadResult must cover every
			// index() value of the listed nodes in both dimensions.
			List<Node> keySet = network.getNodeAttributeManager().getAllItems();
			for (Iterator<Node> ite = keySet.iterator(); ite.hasNext();) {
				Node v1 = ite.next();
				for (Iterator<Node> ite2 = keySet.iterator(); ite2.hasNext();) {
					Node v2 = ite2.next();
					attr.set(v1, v2, Double.valueOf(dyadResult[v1.index()][v2.index()]));
				}
			}
		}
	}

	
	public void disposeMaps(){
		if (nodeResult != null) {
			// A failed disposal is taken as an earlier disposal and only logged; for the edge map
			// only IllegalArgumentException is caught.
			try {
				network.getGraph2D().disposeNodeMap(nodeResult);
			} catch (IllegalArgumentException e) {
				logger.debug("map already disposed?", e); // ignore
			} catch (IllegalStateException e) {
				logger.debug("map already disposed?", e); // ignore
            }
		}
		if (edgeResult != null) {
			try {
				network.getGraph2D().disposeEdgeMap(edgeResult);
			} catch (IllegalArgumentException e) {
				logger.debug("map already disposed?", e); // ignore
			}
		}
		nodeResult = null;
		edgeResult = null;
		dyadResult = null;
		// setNetwork must be called again before doAnalysis or setToAttribute.
		network = null;
		
		
	}
	
	public NodeMap getNodeResult() {
		return nodeResult;
	}

	public EdgeMap getEdgeResult() {
		return edgeResult;
	}

	/**
	 * Performs the actual analysis. A GraphHider to partially hide the network
	 * is automatically installed by this method; to install additional
	 * GraphHiders subclasses should use the {@link #addHider(GraphHider)}
	 * method.
	 */
	@SuppressWarnings("boxing")
	public void doAnalysis() {
		logger.trace("start analysis");
		// The finally block makes sure the post event follows the pre event even when the analysis
		// throws.
		network.getGraph2D().firePreEvent();
		try {
			addHider(Helper4Algorithms.getUnconfirmedEdgesGraphHider(network));
			doMainAnalysis();
		}
		finally {
			// Hiders are unhidden and removed from the set whether or not doMainAnalysis throws.
			try {
				for (GraphHider hider: hiders) {
					hider.unhideAll();
				}
				hiders.clear();
			}
			finally {
				network.getGraph2D().firePostEvent();
			}
		}
		logger.trace("analysis finished");
	}

	/**
	 * Performs the actual analysis. This is called by the {@link #doAnalysis()}
	 * method. Subclasses need to override this method to perform the actual
	 * task.
	 */
	protected abstract void doMainAnalysis();

	/**
	 * Installs an additional GraphHider. Subclass should use this method to
	 * install additional GraphHiders.
	 */
	@SuppressWarnings("boxing")
	protected void addHider(GraphHider hider) {
		// If adding to the set fails, the hider is unhidden at once rather than left applied
		// without being recorded.
		boolean success = false;
		try {
			hiders.add(hider);
			success = true;
		}
		finally {
			if (!success) {
				hider.unhideAll();
			}
		}
	}

	/**
	 * Removes a GraphHider from the installed hiders, so it is no longer
	 * unhidden after the analysis.
	 */
	protected void removeHider(GraphHider hider) {
		// A removed hider is not unhidden by doAnalysis; the caller must unhide it.
		hiders.remove(hider);
	}

	public abstract AttributeStructure.AttributeType getResultType();

}
