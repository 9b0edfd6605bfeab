/*
 * Positions nodes radially for a prominence model, with each node's distance from the center taken
 * from the model and its angle from a supplied node map. init works out the square node area from
 * the drawing area, the node sizes and the outer layer margin, and only does so after
 * setDrawingArea has reset it. assignPositions then places the nodes inside that area, and
 * assignBackgroundDrawable adds the matching circle drawing to the network.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.util.Helper4Geom;
import de.caldenia.visualization.mapping.ProminenceDrawer;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RadialDrawer extends ProminenceDrawer
{
	
	private static final Logger logger = Logger.getLogger(RadialDrawer.class);
	
    private NodeMap nodeAngles;
    
    protected Rectangle nodesArea;
	protected Rectangle linesArea;
	protected double maxLayerPadding;
	
	@Override
	protected void init()
	{
		// The areas are cached; both setDrawingArea overloads set them back to null so the next
		// call recomputes them.
		if (linesArea == null)
		{
			double maxRadius = 0;
			Node maxNode = graph.nodes().node();
			
			// The search starts at the drawing width, so maxNode stays the first node unless some
			// node's distance times the width plus half its size goes beyond the width.
			double maxDistance = drawingArea.getWidth();
			
			for (NodeCursor nc=graph.nodes();nc.ok();nc.next())
            {
				Node n = nc.node();
				double size = getSize(n)/2;
                if (size > maxRadius) maxRadius = size;
				
				
                double maxRadiusN = model.getDistance().getDouble(n)*drawingArea.getWidth() + 
            	(getSize(n)/2);

                if (maxRadiusN > maxDistance)
                {
                	maxNode = n;
					maxDistance = maxRadiusN;
                }
            }
            
			if(model.hasMaxLayerMargin()){ 
				maxLayerPadding = 0;
			}else{
				// Without a maximum layer margin, the padding is the larger of the biggest half
				// node size and the width times the margin.
				maxLayerPadding = Math.max(maxRadius, 
					drawingArea.getWidth()*model.getMaxLayerMargin());
			}

			double outerRadius = drawingArea.getWidth()*model.getDistance().getDouble(maxNode) + 
				(getSize(maxNode)/2);
			
			double outerDiameterInscribing = 
				outerRadius - drawingArea.getWidth();
					
			nodesArea = Helper4Geom.getInscribedSquare(drawingArea, 
					outerDiameterInscribing);
			linesArea = nodesArea;
		}
		logger.debug("drawingArea "+ drawingArea.getBounds());
		logger.debug("nodesArea "+ nodesArea.getBounds());
		logger.debug("linesArea "+ linesArea.getBounds());
		
	}
	
	@Override
	protected void assignPositions()
	{
		double nodesAreaDiameter = nodesArea.getWidth() - 2*maxLayerPadding;
		
		Point center = Helper4Geom.getCenter(nodesArea);
		
		
		
		NodeCursor nc= graph.nodes();
		while (nc.ok())
		{
			
			// A single maximum node is pinned to the center. With two or more, every node goes on
			// its ring.
			if (model.getMaximumNodes().size() == 1 && model.getMaximumNodes().contains(nc.node()))
			{
				graph.setCenter(nc.node(),
						center.getX(), 
						center.getY());								
			}
			else
			{
				double prominenceFactor = model.getDistance().getDouble(nc.node());
				// For example, a nodes area 500 wide with padding 25 leaves a diameter of 450, so
				// distance 1 gives a radius of 25 + 225 = 250.
				double currentRadius = maxLayerPadding + prominenceFactor*(nodesAreaDiameter/2);
				// nodeAngles must be set through setNodeAngles before positions are assigned.
				double currentAngle = nodeAngles.getDouble(nc.node());
				
				graph.getRealizer(nc.node()).setCenter(
						currentRadius*Math.sin(currentAngle) + center.getX(), 
						currentRadius*Math.cos(currentAngle) + center.getY());			
			}	
			nc.next();
		}
	}
	
	@Override
	protected void assignBackgroundDrawable()
	{
		String bgDrawName = "centrality layout";
        final RadialBackgroundDrawable bgDraw = new RadialBackgroundDrawable(
            bgDrawName, 
            linesArea, 
            this.maxLayerPadding, 
            model);
        model.getNetwork().addVisualizationBGDrawable(bgDraw, true);

	}
	
	
	public void setDrawingArea(Rectangle drawingArea)
    {
		drawingArea = Helper4Geom.getInscribedSquare(drawingArea, 50);
		
		this.drawingArea = drawingArea;
		linesArea = null;
		nodesArea = null;
    }

	public void setDrawingArea(Rectangle drawingArea, Point pos)
    {
		drawingArea = Helper4Geom.getInscribedSquare(drawingArea, 50);
		// The square is moved so that its center lands on pos.
		drawingArea.setLocation(pos.x - drawingArea.width/2, pos.y - drawingArea.height/2);
		
		this.drawingArea = drawingArea;
		linesArea = null;
		nodesArea = null;
    }
	
	public Rectangle getNodesArea() 
	{
		init();
		return nodesArea;
	}
    
    public void setNodeAngles(NodeMap nodeAngles)
    {
    	this.nodeAngles = nodeAngles;
    }
    
    protected double getSize(Node n){
    	// Half of this larger side serves as the node's radius in init.
    	return Math.max(graph.getHeight(n), graph.getWidth(n));
    }
}
