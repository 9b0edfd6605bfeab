package de.caldenia.util;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.label.Q;

/**
 * Copies the node and edge structure of a graph and keeps bidirectional maps between original and
 * copied elements. The maps stay empty until init is called.
 */
public class GraphCopy {

	protected final V origGraph;
	protected final V copyGraph;
	protected final BidiMap<p, p> mapOriginalToModifiedNode;
	protected final BidiMap<d, d> mapOriginalToModifiedEdge;

	public GraphCopy(V origGraph) {

		this.origGraph = origGraph;
		this.copyGraph = new V();

		mapOriginalToModifiedNode = new DualHashBidiMap<p, p>();
		mapOriginalToModifiedEdge = new DualHashBidiMap<d, d>();
	}

	/**
	 * Nodes must be copied before edges, because createCopyEdge looks up the copies of both edge
	 * ends.
	 */
	public void init() {
		initNodes();
		initEdges();
	}

	protected void initNodes() {
		for (q cursor = origGraph.nodes(); cursor.ok(); cursor.next()) {
			if (copyNode(cursor.node())) {
				createCopyNode(cursor.node());
			}
		}
	}

	protected void initEdges() {
		for (e cursor = origGraph.edges(); cursor.ok(); cursor.next()) {
			if (copyEdge(cursor.edge())) {
				createCopyEdge(cursor.edge());
			}
		}
	}

	/**
	 * Hook for subclasses; returning false leaves the node out of the copy.
	 */
	protected boolean copyNode(p n) {
		return true;
	}

	protected boolean copyEdge(d edge) {
		return true;
	}

	/**
	 * Both ends, from c() and d(), are looked up in the node map. An override of copyEdge must
	 * reject edges whose ends were rejected by copyNode.
	 */
	protected void createCopyEdge(d origE) {
		d newE = copyGraph.createEdge(
				mapOriginalToModifiedNode.get(origE.c()),
				mapOriginalToModifiedNode.get(origE.d()));
		mapOriginalToModifiedEdge.put(origE, newE);
	}

	protected void createCopyNode(p origN) {
		p newN = copyGraph.createNode();
		mapOriginalToModifiedNode.put(origN, newN);
	}

	public Q getGraphCopy() {
		return copyGraph;
	}

	public Q getOriginalGraph() {
		return origGraph;
	}

	/**
	 * Reverse lookup; yields null for a node that is not in the copy.
	 */
	public p getOriginal(p n) {
		return mapOriginalToModifiedNode.getKey(n);
	}

	public p getCopy(p n) {
		return mapOriginalToModifiedNode.get(n);
	}

	public d getOriginal(d edge) {
		return mapOriginalToModifiedEdge.getKey(edge);
	}

	public d getCopy(d edge) {
		return mapOriginalToModifiedEdge.get(edge);
	}

}
