// Stand-in for the missing graph library: the SVG renderer. Paints nodes, edges and their labels
// one by one into the SVG graphics and hands each item's group element to a hook, so subclasses
// can add attributes and elements. Written from its callers.
package org.calderio.graphml.Y;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.svggen.SVGGraphics2D;
import org.calderio.graphml.P.N;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bK;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.P.cW;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.svg.SVGPainter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class c extends SVGPainter {

	/** Called before anything is painted, e.g. to add definitions. */
	protected void initializeDOM() {
	}

	protected void nodeAddedToDOM(p node, Element element) {
	}

	protected void edgeAddedToDOM(d edge, Element element) {
	}

	protected void nodeLabelAddedToDOM(bK label, Element element) {
	}

	protected void edgeLabelAddedToDOM(N label, Element element) {
	}

	@Override
	protected Element createElement(String name) {
		return getSVGDocument().createElementNS(g.SVG_NS, name);
	}

	/** Paints the graph; every node, edge and label ends up in a group element of its own. */
	public void render(V graph, SVGGraphics2D svg) {
		initializeDOM();
		Element all = getSVGDocument().createElementNS(g.SVG_NS, "g");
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

	private void renderNodes(V graph, SVGGraphics2D svg, Element all) {
		for (org.calderio.graphml.h.q nc = graph.nodes(); nc.ok(); nc.next()) {
			p node = nc.node();
			bO r = graph.getRealizer(node);
			List<bK> labels = new ArrayList<bK>();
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

	private void renderEdges(V graph, SVGGraphics2D svg, Element all) {
		for (org.calderio.graphml.h.e ec = graph.edges(); ec.ok(); ec.next()) {
			d edge = ec.edge();
			O r = graph.getRealizer(edge);
			List<N> labels = new ArrayList<N>();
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

	private static List<Boolean> hide(List<? extends cW> labels) {
		List<Boolean> visible = new ArrayList<Boolean>();
		for (cW l : labels) {
			visible.add(l.isVisible());
			l.setVisible(false);
		}
		return visible;
	}

	private static void restore(List<? extends cW> labels, List<Boolean> visible) {
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setVisible(visible.get(i));
		}
	}
}
