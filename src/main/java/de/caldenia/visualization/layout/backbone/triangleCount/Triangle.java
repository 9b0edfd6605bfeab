package de.caldenia.visualization.layout.backbone.triangleCount;

import org.calderio.graphml.h.d;

/**
 * A triangle of the network, given by its three edges.
 */
public class Triangle {

	public final d[] edges;

	public Triangle(d first, d second, d third) {
		edges = new d[] { first, second, third };
	}
}
