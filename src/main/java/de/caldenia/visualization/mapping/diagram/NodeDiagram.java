/*
 * Draws a pie chart into each node's image from a list attribute. Each slice is sized by how often
 * the node's list holds one of the color keys.
 */
package de.caldenia.visualization.mapping.diagram;

import de.caldenia.visualization.mapping.MappingAlgorithm;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.ImageNodeRealizer;
import org.calderio.graphml.P.NodeRealizer;

public class NodeDiagram extends MappingAlgorithm<Node> implements
		NodeVisualization {

	private Map<String, Color> colorMapping;

	public void setColorMapping(Map<String, Color> colorMapping) {
		this.colorMapping = colorMapping;
	}

	@Override
	public String getName() {
		return "NodeColorDiagram";
	}

	@Override
	public String getLevel() {
		return "Node";
	}

	@Override
	public String getProperty() {
		return "Integer attribute";
	}

	@Override
	protected void doLayoutStatic() {
		// Only the selected nodes are drawn when there is any selection; otherwise every node in
		// the graph is drawn.
		NodeCursor nc = network.getGraph2D().selectedNodes();
		if (nc.size() == 0) {
			nc = network.getGraph2D().nodes();
		}
		NodeMap dataMap = network.getGraph2D().createNodeMap();
		ArrayList<String> colorList = new ArrayList<String>(colorMapping.keySet().size());
		colorList.addAll(colorMapping.keySet());
		// Gives each color key a fixed slot index, in key-set iteration order, which also sets the
		// order of the slices.
		HashMap<String, Integer> keyMapping = new HashMap<String, Integer>();
		for (int i=0;i<colorList.size();i++) {
			keyMapping.put(colorList.get(i), i);
		}
		while (nc.ok()) {
			Node node = (Node) nc.current();
			double[] weights = new double[colorList.size()];
			// Counts repeats: the list ["a","b","a"] with keys a and b gives counts 2 and 1.
			for (String value : weight.getStringList(node)) {
				if (value == null) {
					continue;
				}
				Integer key = keyMapping.get(value);
				if (key == null) {
					continue;
				}
				weights[key] += 1.0;
			}
			double sum = 0.0;
			for (double d : weights) {
				sum += d;
			}

			// Normalizes the counts to shares, so 2 and 1 become 2/3 and 1/3. If no value matched,
			// sum is 0, the shares become NaN, and no slice is drawn.
			for (int i = 0; i < weights.length; i++) {
				weights[i] = weights[i] / sum;
			}
			dataMap.set(node, weights);

			Graph2D g2D = (Graph2D) node.getGraph();
			NodeRealizer nl = g2D.getRealizer(node);
			int scale = 3;
			// margin around the pie chart, half of it on each side
			int offset = 14;
			// Nodes under 300 pixels in a dimension are drawn three times larger, so a 30×30 node
			// gets a 90×90 pie.
			int width = (int) nl.getWidth();
			if (width < 300) {
				width *= scale;
			}
			int height = (int) nl.getHeight();
			if (height < 300) {
				height *= scale;
			}
			// The image adds the 14-pixel margin, so a 90×90 pie sits at (7,7) inside a 104×104
			// image.
			BufferedImage img = new BufferedImage(width + offset
					, height + offset , BufferedImage.TYPE_INT_ARGB);
			img.createGraphics();
			Graphics2D g2 = (Graphics2D) img.getGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			int start = 0;
			for (int i = 0; i < weights.length; i++) {
				// Truncates each slice to whole degrees: 2/3 and 1/3 give 240 and 120, while seven
				// equal shares give 51 each, leaving 3 degrees unfilled.
				int current = (int) (weights[i] * 360.0);
				if (current > 0) {
					g2.setColor(colorMapping.get(colorList.get(i)));
					g2.fillArc(offset / 2, offset / 2, width, height, start,
							current);
					start += current;
				}
			}

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(nl.getLineType());
			g2.setColor(nl.getLineColor());
			g2.drawOval(offset / 2, offset / 2, width, height);
			// The image realizer is built from the node's current realizer; its outline stroke and
			// color were already copied into the image border above.
			ImageNodeRealizer r = new ImageNodeRealizer(nl);
			r.setImage(img);
			r.setAlphaImageUsed(true);
			g2D.setRealizer(node, r);
			nc.next();
		}
	}

}
