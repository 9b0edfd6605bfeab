// Stand-in for the missing graph library: the SVG renderer. Paints nodes, edges and their labels
// one by one into the SVG graphics and hands each item's group element to a hook, so subclasses
// can add attributes and elements. Written from its callers.
package org.calderio.graphml.Y;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.svggen.SVGGraphics2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.svg.SVGPainter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;

public class SVGGraphRenderer extends SVGPainter {

	/** Called before anything is painted, e.g. to add definitions. */
	protected void initializeDOM() {
	}

	protected void nodeAddedToDOM(org.calderio.graphml.h.Node node, Element element) {
	}

	protected void edgeAddedToDOM(Edge edge, Element element) {
	}

	protected void nodeLabelAddedToDOM(NodeLabel label, Element element) {
	}

	protected void edgeLabelAddedToDOM(EdgeLabel label, Element element) {
	}

	@Override
	protected Element createElement(String name) {
		return getSVGDocument().createElementNS(SVGIOHandler.SVG_NS, name);
	}

	/** Paints the graph; every node, edge and label ends up in a group element of its own. */
	public void render(Graph2D graph, SVGGraphics2D svg) {
		initializeDOM();
		Element all = getSVGDocument().createElementNS(SVGIOHandler.SVG_NS, "g");
		svg.getTopLevelGroup(false);
		if (getDrawEdgesFirst()) {
			renderEdges(graph, svg, all);
			renderNodes(graph, svg, all);
		} else {
			renderNodes(graph, svg, all);
			renderEdges(graph, svg, all);
		}
		svg.setTopLevelGroup(all);
	}

	private void renderNodes(Graph2D graph, SVGGraphics2D svg, Element all) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			org.calderio.graphml.h.Node node = nc.node();
			NodeRealizer r = graph.getRealizer(node);
			List<NodeLabel> labels = new ArrayList<NodeLabel>();
			for (int i = 0; i < r.labelCount(); i++) {
				labels.add(r.getLabel(i));
			}
			List<Boolean> visible = hide(labels);
			paint(svg, r);
			restore(labels, visible);
			Element e = svg.getTopLevelGroup(false);
			all.appendChild(e);
			nodeAddedToDOM(node, e);
			for (int i = 0; i < labels.size(); i++) {
				if (visible.get(i)) {
					labels.get(i).paint(svg);
					Element le = svg.getTopLevelGroup(false);
					all.appendChild(le);
					nodeLabelAddedToDOM(labels.get(i), le);
				}
			}
		}
	}

	private void renderEdges(Graph2D graph, SVGGraphics2D svg, Element all) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			EdgeRealizer r = graph.getRealizer(edge);
			List<EdgeLabel> labels = new ArrayList<EdgeLabel>();
			for (int i = 0; i < r.labelCount(); i++) {
				labels.add(r.getLabel(i));
			}
			List<Boolean> visible = hide(labels);
			paint(svg, r);
			restore(labels, visible);
			Element e = svg.getTopLevelGroup(false);
			ownGroups(e);
			all.appendChild(e);
			edgeAddedToDOM(edge, e);
			for (int i = 0; i < labels.size(); i++) {
				if (visible.get(i)) {
					labels.get(i).paint(svg);
					Element le = svg.getTopLevelGroup(false);
					all.appendChild(le);
					edgeLabelAddedToDOM(labels.get(i), le);
				}
			}
		}
	}

	/**
	 * Puts every painted element of an edge (the line, each arrow) into a group of its own with
	 * the attributes of the group it shared, as hooks read an edge's line and arrows.
	 */
	private static void ownGroups(Element edge) {
		for (Node group = edge.getFirstChild(); group != null; group = group.getNextSibling()) {
			while (group.getChildNodes().getLength() > 1) {
				Node own = group.cloneNode(false);
				own.appendChild(group.getLastChild());
				edge.insertBefore(own, group.getNextSibling());
			}
		}
	}

	private static List<Boolean> hide(List<? extends GraphLabel> labels) {
		List<Boolean> visible = new ArrayList<Boolean>();
		for (GraphLabel l : labels) {
			visible.add(l.isVisible());
			l.setVisible(false);
		}
		return visible;
	}

	private static void restore(List<? extends GraphLabel> labels, List<Boolean> visible) {
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setVisible(visible.get(i));
		}
	}
}
