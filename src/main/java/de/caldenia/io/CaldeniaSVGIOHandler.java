/*
 * Exports a network as SVG or SVGZ, tagging each node, edge and label element with its role and
 * attaching node and edge attributes as child elements. getOutputHandler takes the handler built
 * by the parent factory, installs an SVGRenderer on its internal SVG handler and wraps it so each
 * performWrite first hands the network to the renderer. The renderer's DOM callbacks read that
 * network's attribute managers and cached ID attributes, so setNetwork must run before any element
 * is added.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Network;

import java.io.IOException;
import java.io.OutputStream;

import org.calderio.graphml.Y.SVGGraphRenderer;
import org.calderio.graphml.Y.SVGIOHandler;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.w3c.dom.Element;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.NodeLabel;

/**
 * This class handles the export of "Scalable Vector Graphics (SVG)", with the
 * caldenia attributes of nodes and edges attached to their SVG elements.
 */
public class CaldeniaSVGIOHandler extends ImageOutputHandlerFactory {
	public CaldeniaSVGIOHandler(FileFormat fileFormat) {
		super(fileFormat);
		// The parent constructor runs first, so the format is only checked afterwards; any format
		// other than SVG or SVGZ makes construction fail.
		if (fileFormat != FileFormat.SVG && fileFormat != FileFormat.SVGZ) {
			throw new IllegalArgumentException("Only SVG or SVGZ are allowed!");
		}
	}

	@Override
	public OutputHandler getOutputHandler() {
		// The casts expect the parent to return an ImageOutputHandler whose internal handler is an
		// SVGIOHandler, which is where the custom renderer is installed.
		final ImageOutputHandler handler = (ImageOutputHandler) super
				.getOutputHandler();
		SVGIOHandler delegate = (SVGIOHandler) handler.actualHandler
				.getInternalHandler();
		final SVGRenderer renderer = new SVGRenderer();
		delegate.setRenderer(renderer);
		// The wrapper passes the EDT prepare and cleanup steps through unchanged and always
		// reports that it can write.
		OutputHandler vsnHandler = new OutputHandler() {

			public boolean canWrite() {

				return true;
			}

			public void prepareWriteOnEDT(Network network) {

				handler.prepareWriteOnEDT(network);
			}

			public void performWrite(OutputStream stream, Network network)
					throws IOException {

				// Must come before the delegated write, because the renderer's callbacks read this
				// network while the DOM is built.
				renderer.setNetwork(network);
				handler.performWrite(stream, network);
			}

			public void cleanupWriteOnEDT(Network network) {

				handler.cleanupWriteOnEDT(network);
			}
		};
		return vsnHandler;
	}

	private static class SVGRenderer extends SVGGraphRenderer {
		private static final String ATTR_TAG = "caldeniaAttribute";

		private Network net;
		private IDAttribute<Node> nodeIDAttr;
		private IDAttribute<Edge> edgeIDAttr;

		public void setNetwork(Network net) {
			this.net = net;
			// Edges are drawn before nodes, so node shapes end up on top of edge lines in the SVG.
			super.setDrawEdgesFirst(true);
			// Cached once per network so each node and edge callback can read IDs without another
			// manager lookup.
			nodeIDAttr = net.getNodeAttributeManager().getIDAttribute();
			edgeIDAttr = net.getEdgeAttributeManager().getIDAttribute();
		}

		@Override
		protected void nodeAddedToDOM(Node node, Element svgElement) {
			svgElement.setAttribute("type", "NODE");
			appendAttributes(net.getNodeAttributeManager(), nodeIDAttr, node,
					svgElement);
		}

		@Override
		protected void edgeAddedToDOM(Edge edge, Element svgElement) {
			svgElement.setAttribute("type", "EDGE");
			// The IDs of edge.source() and edge.target() are written so edges can be matched to node
			// elements through their id attribute.
			svgElement.setAttribute("sourceID", nodeIDAttr.get(edge.source()).toString());
			svgElement.setAttribute("targetID", nodeIDAttr.get(edge.target()).toString());
			appendAttributes(net.getEdgeAttributeManager(), edgeIDAttr, edge,
					svgElement);
		}

		@Override
		protected void nodeLabelAddedToDOM(NodeLabel label, Element svgElement) {
			svgElement.setAttribute("type", "NODELABEL");
		}

		@Override
		protected void edgeLabelAddedToDOM(EdgeLabel label, Element svgElement) {
			svgElement.setAttribute("type", "EDGELABEL");
		}

		@Override
		protected void initializeDOM() {
		}

		/**
		 * Adds one caldeniaAttribute child per attribute holding its name, value and type, all as
		 * strings.
		 */
		private <T> void appendAttributes(AttributeManager<T> am,
				IDAttribute<T> idAttr, T obj, Element svgElement) {
			for (AttributeInterface<T> iface : am.getAttributes()) {
				// The ID attribute is skipped here and written instead as the element's id after
				// the loop, so it is not also added as a child.
				if (iface == idAttr) {
					continue;
				}
				Element elem = createElement(ATTR_TAG);
				elem.setAttribute("name", iface.getName());
				// Every value is flattened to text; the separate type attribute records what kind
				// of value it was.
				elem.setAttribute("value", iface.get(obj).toString());
				elem.setAttribute("type", iface.getType().toString());
				svgElement.appendChild(elem);
			}
			// A node with ID 5 gets id="5", the same string that edges touching it write as
			// sourceID or targetID.
			svgElement.setAttribute("id", idAttr.get(obj).toString());
		}
	}
}
