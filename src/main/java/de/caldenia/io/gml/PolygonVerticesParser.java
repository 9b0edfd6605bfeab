package de.caldenia.io.gml;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.codec.v;

public class PolygonVerticesParser extends  v {
	
	private List<Point2D.Double> vertices; 
	private v pointParser = new v(); 
	
	public PolygonVerticesParser() {
		addChild("point", pointParser);
	}
	
	@Override
	public void begin() {
		super.begin();		
		// A new list for each vertices section. Before the first section, getItem returns null.
		vertices = new ArrayList<Point2D.Double> ();
	}
	
	@Override
	public void childFinished(v baseParser) {
		super.childFinished(baseParser);
		if (baseParser == pointParser) {
			// Points are kept in file order.
			Point2D.Double point = new Point2D.Double(baseParser.getDouble("x"), baseParser.getDouble("y"));
			vertices.add(point);
		}
	}
	
	@Override
	public List<Point2D.Double> getItem() {
		return vertices;
	}
}
