/*
 * Holds a triangle as an array of its three edges, in the order they were passed.
 */
package de.caldenia.visualization.layout.backbone.triangleCount;

import org.calderio.graphml.h.Edge;

/**
 * A triangle of the network, given by its three edges.
 */
public class Triangle {

	public final Edge[] edges;

	public Triangle(Edge first, Edge second, Edge third) {
		edges = new Edge[] { first, second, third };
	}
}
