/*
 * Collects the "point" sections of a "vertices" section into an ordered list. begin() creates a
 * fresh list for each section, and each finished point child adds its x and y as doubles.
 * ExtendedNodeGraphicsParser reads the list through getItem.
 */
package de.caldenia.io.gml;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.codec.BaseParser;

public class PolygonVerticesParser extends  BaseParser {
	
	private List<Point2D.Double> vertices; 
	private BaseParser pointParser = new BaseParser(); 
	
	public PolygonVerticesParser() {
		addChild("point", pointParser);
	}
	
	@Override
	public void begin() {
		super.begin();		
		// A new list for each section keeps one node's vertices out of the next node's; before the
		// first begin(), getItem returns null.
		vertices = new ArrayList<Point2D.Double> ();
	}
	
	@Override
	public void childFinished(BaseParser baseParser) {
		super.childFinished(baseParser);
		if (baseParser == pointParser) {
			Point2D.Double point = new Point2D.Double(baseParser.getDouble("x"), baseParser.getDouble("y"));
			vertices.add(point);
		}
	}
	
	@Override
	public List<Point2D.Double> getItem() {
		return vertices;
	}
}
