/*
 * Reads node graphics with the base reader and also collects a "vertices" section through
 * PolygonVerticesParser. completeRealizer must be called after the section ends to build the
 * application's realizer. Until then, getNodeRealizer and getItem return the base realizer.
 * begin() clears the vertices and the result, so one instance can be reused for each node.
 */
package de.caldenia.io.gml;

import de.caldenia.gui.realizer.PolygonSimple;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;
import de.caldenia.gui.realizer.CaldeniaShapeNodeRealizer;

import java.awt.geom.Point2D;
import java.net.URL;
import java.util.List;

import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.codec.BaseParser;
import org.calderio.graphml.codec.NodeReader;

public class ExtendedNodeGraphicsParser extends NodeReader {

	private PolygonVerticesParser polygonParser = new PolygonVerticesParser();
	private List<Point2D.Double> polygonVertices; 
	private NodeRealizer result;

	public ExtendedNodeGraphicsParser(URL url) {
		super(url);
		addChild("vertices", polygonParser);

	}

	@Override
	public void begin() {
		super.begin();
		polygonVertices = null;
		result = null;
	}

	@Override
	public void childFinished(BaseParser baseParser) {
		super.childFinished(baseParser);
		if (baseParser == polygonParser) {
			polygonVertices = polygonParser.getItem();
		}
	}

	@Override
	public void end() {
		super.end();
	}

	public void completeRealizer(boolean isGroup) {
		if (isGroup) {
			CaldeniaGroupNodeRealizer res = new CaldeniaGroupNodeRealizer(super.getNodeRealizer());
			// A missing key means true: no autoResize gives true, and autoResize=false gives
			// false.
			boolean autoResize = !getAttributes().containsKey("autoResize") || getBoolean("autoResize"); 
			res.setAutoBoundsEnabled(autoResize);
			// "polygon" sets shape type 11, the value the encoder writes back as "polygon". The
			// polygon is set only if a vertices section was present, otherwise only the shape type
			// changes.
			if ("polygon".equals(this.getString("type"))) {
				res.setShapeType((byte) 11);
				if (polygonVertices != null) {
					PolygonSimple polygon = new PolygonSimple(polygonVertices.size());
					for (Point2D.Double vertex : polygonVertices) {
						polygon.add(vertex.x, vertex.y);
					}
					res.setPolygon(polygon, autoResize);
				}
			}
			this.result = res;
		} else {
			this.result = new CaldeniaShapeNodeRealizer(super.getNodeRealizer());
		}
	}

	@Override
	public NodeRealizer getNodeRealizer() {
		// result is null until completeRealizer runs, so the base realizer is returned.
		return result != null ? result : super.getNodeRealizer();
	}

	@Override
	public NodeRealizer getItem() {
		return getNodeRealizer();
	}
}
