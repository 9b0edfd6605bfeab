package de.caldenia.visualization.mapping.osm;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.visualization.mapping.ProminenceVisualization;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * Simple wrapper class for {@linkplain OSMBackgroundDrawable}.
 */
public class OSMCoordinateVisualization extends ProminenceVisualization {

	private String tileServer;
	private int zoom;
	private boolean nodeMapping;

	private Point2D leftupper;
	private Point2D lowerright;

	private AttributeInterface<Node> longAtt;
	private AttributeInterface<Node> latAtt;
	private Graph2D graph;
	private boolean onlyRemap = false;
	private CustomRatio customRat;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "Openstreetmap mapping";
	}

	@Override
	public String getProperty() {
		// No property key is provided for this visualization.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doLayout() {
		// When only remapping, nodes are repositioned from their longitude and latitude attributes
		// using the stored zoom and corners, and no new background drawable is added. The corners,
		// zoom, attributes and graph must already be set.
		if (onlyRemap) {
			OSMBackgroundDrawable.mapNodes(leftupper.getX(), lowerright.getX(),
					leftupper.getY(), zoom, longAtt, latAtt, graph);
		} else {
			// Errors while building the drawable are shown in a dialog and printed, not rethrown.
			// doLayout then returns normally without adding a background.
			try {
				net.addVisualizationBGDrawable(new OSMBackgroundDrawable(tileServer,
						zoom, leftupper, lowerright, nodeMapping, longAtt, latAtt, graph,customRat), true);
			} catch (MalformedURLException e) {
				JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(),
						"Please provide a well-formed URL to the tile server.", "Error",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(),
						"An error occured while processing the map data.\nDetails: "
								+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set a tile server for {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param server
	 */
	public void setTilesServer(String server) {
		this.tileServer = server;
	}

	/**
	 * Set zoom level for {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param zoom
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Set the graph for {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param g
	 */
	public void setGraph(Graph2D g) {
		this.graph = g;
	}

	/**
	 * Set nodeMapping for {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param b
	 */
	public void setNodeMapping(boolean b) {
		this.nodeMapping = b;
	}

	/**
	 * Set the leftupperpoint in current scaling for
	 * {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param leftupper
	 */
	public void setLeftupper(Point2D leftupper) {
		this.leftupper = leftupper;
	}

	/**
	 * Set the lowerright in current scaling for
	 * {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param lowerright
	 */
	public void setLowerright(Point2D lowerright) {
		this.lowerright = lowerright;
	}

	/**
	 * Set the longitude attribute for
	 * {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param longAtt
	 */
	public void setLongAtt(AttributeInterface<Node> longAtt) {
		this.longAtt = longAtt;
	}

	/**
	 * Set the latitude attribute for
	 * {@linkplain OSMBackgroundDrawable}.
	 * 
	 * @param latAtt
	 */
	public void setLatAtt(AttributeInterface<Node> latAtt) {
		this.latAtt = latAtt;
	}
	
	public void setOnlyRemap(boolean onlyRemap){
		this.onlyRemap = onlyRemap;
	}
	
	public void setCustomRatio(CustomRatio rat){
		this.customRat = rat;
	}
	
	/**
	 * Inner, non-static class, so an instance needs an enclosing OSMCoordinateVisualization, e.g.
	 * outer.new CustomRatio(w, h).
	 */
	public class CustomRatio{
		
		private double widthRatio;
		private double heightRatio;
		
		public CustomRatio(double widthRatio, double heightRatio){
			this.widthRatio = widthRatio;
			this.heightRatio = heightRatio;
		}
		
		/**
		 * Rescales both ratios so the width becomes 1 while keeping their proportion, e.g. 2 and 3
		 * become 1 and 1.5. A width ratio already at 1 leaves both unchanged.
		 */
		public void normalize(){
			if(widthRatio != 1 ){
				heightRatio = heightRatio/widthRatio;
				widthRatio = 1;
			}
		}
		
		
		public double getWidthRatio(){
			return this.widthRatio;
		}
		
		public double getHeightRatio(){
			return this.heightRatio;
		}
		
		
	}

}
