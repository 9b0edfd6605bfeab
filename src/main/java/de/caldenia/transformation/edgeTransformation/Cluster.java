/*
 * Tracks a growing node cluster for union-find based clustering: its union-find root, how many
 * edges lie inside it and which incident edges still leave it. A cluster starts from one node with
 * all its incident edges external. mergeClusters combines two clusters, reclassifies the edges
 * between them as internal and keeps the stored root equal to the union-find representative, which
 * its edge tests depend on.
 */
package de.caldenia.transformation.edgeTransformation;

import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class Cluster {

	private Node rootNode;
	private int internalEdgeNumber;
	private HashSet<Edge> externalEdgeSet;

	public Cluster(Node node, UnionFindAlgorithm<Node> unionFind) {
		this.rootNode = node;
		this.setInternalEdgeNumber(0);
		this.externalEdgeSet = new HashSet<Edge>();

		for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			addExternalEdge(ec.edge());
		}
	}

	/**
	 * The copy refers to the same external edge set, so the changes mergeClusters makes through it
	 * also show in the cluster it was copied from.
	 */
	public Cluster(Cluster c) {
		this.rootNode = c.getRootNode();
		this.externalEdgeSet = c.getExternalEdgeSet();
		this.internalEdgeNumber = c.getInternalEdgeNumber();
	}

	public Node getRootNode() {
		return rootNode;
	}

	public void setRootNode(Node rootNode) {
		this.rootNode = rootNode;
	}

	public HashSet<Edge> getExternalEdgeSet() {
		return externalEdgeSet;
	}

	public void setExternalEdges(HashSet<Edge> externalEdges) {
		this.externalEdgeSet = externalEdges;
	}

	public int getInternalEdgeNumber() {
		return internalEdgeNumber;
	}

	public void setInternalEdgeNumber(int internalEdgeNumber) {
		this.internalEdgeNumber = internalEdgeNumber;
	}

	public void addExternalEdge(Edge edge) {
		this.externalEdgeSet.add(edge);
	}

	public int externalEdgeNumber() {
		return this.externalEdgeSet.size();
	}

	public static Cluster mergeClusters(UnionFindAlgorithm<Node> unionFind, Cluster c1, Cluster c2) {

		HashSet<Edge> moveEdgeSet = new HashSet<Edge>();

		Cluster smallC;
		Cluster bigC;
		// The cluster with fewer external edges is scanned; on a tie c2 is scanned.
		if (c1.externalEdgeNumber() >= c2.externalEdgeNumber()) {
			smallC = new Cluster(c2);
			bigC = new Cluster(c1);
		} else {
			smallC = new Cluster(c1);
			bigC = new Cluster(c2);
		}

		for (Edge smallCEdge : smallC.getExternalEdgeSet()) {

			Node otherNode;
			// The endpoint outside the small cluster is found by comparing the source's
			// representative with the small root; if that endpoint's root is the big root, the
			// edge now links the two clusters and becomes internal.
			if (smallC.getRootNode() == unionFind.find(smallCEdge.source())) {
				otherNode = smallCEdge.target();
			} else {
				otherNode = smallCEdge.source();
			}
			if (bigC.getRootNode() == unionFind.find(otherNode)) {

				moveEdgeSet.add(smallCEdge);

				bigC.internalEdgeNumber++;
			}

		}

		bigC.getExternalEdgeSet().removeAll(moveEdgeSet);
		smallC.getExternalEdgeSet().removeAll(moveEdgeSet);

		unionFind.union(bigC.getRootNode(), smallC.getRootNode());
		bigC.setRootNode(unionFind.find(bigC.getRootNode()));

		bigC.getExternalEdgeSet().addAll(smallC.getExternalEdgeSet());

		bigC.setInternalEdgeNumber(bigC.getInternalEdgeNumber() + smallC.getInternalEdgeNumber());

		moveEdgeSet.removeAll(moveEdgeSet);

		return bigC;
	}

}
