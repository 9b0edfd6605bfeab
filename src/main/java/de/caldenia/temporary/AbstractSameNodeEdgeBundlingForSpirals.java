/*
 * Lays out bundles of edges that share a node. doLayout prepares a fresh edge hider, collects the
 * bundles around every node, hands each to the subclass, and shows all hidden edges before the
 * subclass finishes. It works on the Graph2D of the network given by setNetwork, not on the graph
 * passed in, so setNetwork must come first. An edge can lie in a bundle at each of its two ends.
 */
package de.caldenia.temporary;

import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Base of the spiral bundlings: the (visible) edges around every node are sorted
 * counterclockwise and split into bundles at the largest gaps and where a bundle would span more
 * than {@link #maxBundleAngle}; every bundle of at least two edges is handed to
 * {@link #doSingleBundle(EdgeBundle)}, and {@link #doBundlingFinal()} ends the run with all edges
 * visible again.
 */
public abstract class AbstractSameNodeEdgeBundlingForSpirals implements Layouter {

	protected Network network;

	/** Hides the edges left out of the bundling (shown again at the end of a run). */
	protected GraphHider edgeHider;

	/** Largest angle (radians) one bundle may span at its node. */
	protected double maxBundleAngle = Math.PI / 2;

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * Prepares a run; subclasses hide the edges they leave out through {@link #edgeHider}.
	 */
	public void prepareNetwork() {
		edgeHider = new GraphHider(network.getGraph2D());
	}

	public abstract void doSingleBundle(EdgeBundle bundle);

	protected abstract void doBundlingFinal();

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// prepareNetwork runs first so edgeHider exists before any doSingleBundle call.
		prepareNetwork();
		Graph2D g = network.getGraph2D();
		List<EdgeBundle> bundles = new ArrayList<EdgeBundle>();
		for (Node node : g.getNodeArray()) {
			bundles.addAll(bundlesAround(node, g, maxBundleAngle));
		}
		for (EdgeBundle bundle : bundles) {
			doSingleBundle(bundle);
		}
		// Unhiding comes before doBundlingFinal so the final step sees every edge.
		edgeHider.unhideAll();
		doBundlingFinal();
	}

	/**
	 * The bundles of at least two edges at the node: its edges, sorted counterclockwise, are cut
	 * at the largest gaps, and bundles spanning more than the given angle are cut again at their
	 * largest gaps.
	 */
	static List<EdgeBundle> bundlesAround(Node node, Graph2D g, double maxBundleAngle) {
		List<EdgeBundle> bundles = new ArrayList<EdgeBundle>();
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			edges.add(ec.edge());
		}
		if (edges.size() < 2) {
			return bundles;
		}
		Collections.sort(edges, new EdgeCounterClockwiseComparator(node, g));
		EdgeBundle radial = new EdgeBundle();
		radial.setEdges(node, edges);
		List<EdgeBundle> open = new ArrayList<EdgeBundle>(radial.doFirstSplitt());
		// open is used as a stack. A split is accepted only if it gives several parts that are all
		// smaller than the bundle, so every step shrinks the bundles and the loop ends; otherwise
		// the bundle is kept even if it spans more than the limit. Example: 4 edges over 120
		// degrees with a 90 degree limit split into 3 and 1; the single edge is dropped and the 3
		// are checked again.
		while (!open.isEmpty()) {
			EdgeBundle bundle = open.remove(open.size() - 1);
			if (bundle.getEdges().size() < 2) {
				continue;
			}
			List<EdgeBundle> parts = bundle.getSumAngles() > maxBundleAngle ? bundle.splittByMaxAngles() : null;
			if (parts != null && parts.size() > 1 && smaller(parts, bundle.getEdges().size())) {
				open.addAll(parts);
			} else {
				bundles.add(bundle);
			}
		}
		return bundles;
	}

	private static boolean smaller(List<EdgeBundle> parts, int size) {
		for (EdgeBundle part : parts) {
			if (part.getEdges().size() >= size) {
				return false;
			}
		}
		return true;
	}
}
