/*
 * Copies each node's centre position into two decimal node attributes named through setxAttribute
 * and setyAttribute. When conversion is requested and the network has an "openstreetmap"
 * background drawable, that drawable first turns the centres into longitude and latitude.
 * Otherwise the raw canvas coordinates are stored.
 */
package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.visualization.mapping.osm.OSMBackgroundDrawable;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class CoordinatesToAttribute extends TransformationAlgorithm{

	private String m_xAttribute;
	private String m_yAttribute;
	private boolean convertToLongLat;
	
	public void setxAttribute(String xAttribute) {
		m_xAttribute = xAttribute;
	}
	
	public void setyAttribute(String yAttribute) {
		m_yAttribute = yAttribute;
	}
	
	public void setConvertToLangLat(boolean convertToLongLat) {
		this.convertToLongLat = convertToLongLat;
	}
	
	@Override
	protected void doTransformation() {
		Network n = network;
		Graph2D g = n.getGraph2D();
		
		OSMBackgroundDrawable visualizationBGDrawable = (OSMBackgroundDrawable) n.getVisualizationBGDrawable("openstreetmap");
		// Without the map background the conversion flag is cleared, which keeps the later calls
		// off a null drawable. The cleared flag stays set in this object for later runs.
		if(visualizationBGDrawable == null) {
			convertToLongLat = false;
		}
		
		AttributeManager manager = n.getNodeAttributeManager();
		
		// Both attributes are created under the configured names on every run, before any value is
		// written.
		AttributeInterface xCoordinateAttribute = (AttributeInterface)manager.createAttribute(this.m_xAttribute, AttributeStructure.AttributeType.Decimal);
		AttributeInterface yCoordinateAttribute = (AttributeInterface)manager.createAttribute(this.m_yAttribute, AttributeStructure.AttributeType.Decimal);
		 
		for (Node v : g.getNodeArray()) {
			if(this.convertToLongLat) {
				// The x centre becomes the longitude and the y centre becomes the latitude.
				xCoordinateAttribute.set(v, visualizationBGDrawable.getCoordToLong(g.getCenterX(v)));
				yCoordinateAttribute.set(v, visualizationBGDrawable.getCoordToLat(g.getCenterY(v)));
			}else {
				xCoordinateAttribute.set(v, g.getCenterX(v));
				yCoordinateAttribute.set(v, g.getCenterY(v));
			}
		}
		
	}

}
