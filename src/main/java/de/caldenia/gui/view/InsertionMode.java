/*
 * Handles mouse input for a graph view in insertion mode. A left click on empty space creates a
 * node, and a left click on a node starts an edge whose preview follows the pointer. A second left
 * click ends the edge on an existing node, or on a node created there. While an edge is in
 * progress, ctrl-left clicks add bends to the preview and right clicks remove the last bend or
 * cancel. Leaving the view starts a ScrollTimer that pans toward the pointer. A left drag on an
 * edge inserts or moves a bend, and a drag that starts off any edge is replayed on release as a
 * left click at the press point. edgeEditDrawable holds the edge in progress; setInEdgeCreation
 * attaches it together with a Listener that cancels the edit when the source node goes away.
 */
package de.caldenia.gui.view;

import de.caldenia.base.Mediator;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.Lang;

import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.Timer;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Drawable;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DEvent;
import org.calderio.graphml.P.Graph2DListener;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

/**
 * Views can be in different modes. Each mode has a specific behaviour for mouse
 * and keyboard input.
 */
public class InsertionMode extends AbstractViewMode{

	
	
	/**
	 * Flag to handle node/edge highlighting and insertion on mouse exited.
	 */
	private boolean mouseOut = false;

    /**
	 * The source node of an edge creation operation.
	 */
    private Node mouseActionSourceNode;

    /**
     * AbstractViewMode doesn't keep track of this so we have to save the
     * edge/bend we operate on.
     */
    private boolean isBendDragged;

    /**
	 * The drawable for the edge to be created.
	 */
    private EdgeEditDrawable edgeEditDrawable;
    /**
     * Registered on the graph only while an edge is being created, and kept here so
     * setInEdgeCreation can remove it again.
     */
    private Listener graphListener;
    /**
     * World coordinates of the last left press, replayed as a click after a drag over empty space.
     */
    private double tempStartX;
	private double tempStartY;
	/**
	 * Edge under the pointer at the last left press; a drag bends this edge.
	 */
	private Edge tempEdge;
	private Bend tempBend;
	/**
	 * Non-null only while the pointer is outside the view during edge creation.
	 */
	private ScrollTimer scrollTimer = null;
	
	/**
	 * leftPressed gates mouseDragged; emptyDrag records that a left drag started where no edge was
	 * hit.
	 */
	private boolean leftPressed, emptyDrag;
    
    /**
     * Creates the mode for the given window.
     * @param window the window whose views use this mode
     */
    public InsertionMode(CaldeniaWindow window) {
        super(window);
		this.isBendDragged = false;
    }
         
    
	@Override
	public void mouseClicked(MouseEvent e) {
		// The modifiers must equal BUTTON3_MASK exactly, so a right click held together with a
		// modifier key does not remove a bend.
		if ((e.getModifiers() == InputEvent.BUTTON3_MASK) && isInEdgeCreation())
			removeBend();

		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		double x = view.toWorldCoordX(e.getX());
		double y = view.toWorldCoordY(e.getY());
		
		// left click is only treated as when no control button is pressed
		if (e.getModifiers() == InputEvent.BUTTON1_MASK && !e.isControlDown()) {
			reactOnLeftClick(x, y);
		}

		// During edge creation a ctrl-left click adds a bend to the preview edge at the click
		// point; the plain left-click path above excludes ctrl.
		if (((e.getButton() == MouseEvent.BUTTON2) || (e.getButton() == MouseEvent.BUTTON1 && e
				.isControlDown()))
				&& isInEdgeCreation())
			edgeEditDrawable.insertBend(x, y);

	}

	private void reactOnLeftClick(double x, double y){
		// left click
		if (isInEdgeCreation()) {
			// nodeMode is true when the click hit no node; a target node is then created from a
			// copy of the template realizer and centered on the click.
			boolean nodeMode = false;
			try {
				window.setNetworkChanged(true);
				Node targetNode = ViewModeUtils.checkForNodeOnCoords(view, x,
						y, true);
				nodeMode = targetNode == null;
				if (nodeMode) {
					// The pre and post events bracket the node and edge creation as one named
					// command; the post event fires in finally even if creation throws.
					view.getGraph2D().firePreEvent(
							Lang.getString("command.createEdgeWithNode"));
					try {
						targetNode = view.getGraph2D().createNode(Mediator.getInstance()
								.getTemplateManager().getNodeRealizer()
								.createCopy());

						view.getGraph2D().setCenter(targetNode, x, y);

						view.getGraph2D().createEdge(
								mouseActionSourceNode,
								targetNode,
								edgeEditDrawable.getTempEdgeRealizer()
										.createCopy());
						setStatus("status.createEdgeWithNode");
					} finally {
						firePostEvent("command.createEdgeWithNode");
					}
				} else {
					view.getGraph2D().firePreEvent(Lang.getString("command.createEdge"));
					try {
						view.getGraph2D().createEdge(
								mouseActionSourceNode,
								targetNode,
								edgeEditDrawable.getTempEdgeRealizer()
										.createCopy());
						setStatus("status.createEdge");
					} finally {
						firePostEvent("command.createEdge");
					}
				}
			} finally {
				// Clearing the source and ending edge creation in finally keeps the mode from
				// staying in edge creation after a failed creation.
				mouseActionSourceNode = null;
				setInEdgeCreation(null);
			}
			view.getGraph2D().updateViews();
		} else {
			// Outside edge creation, a node under the click starts an edge, a hit edge does
			// nothing, and empty space gets a node created with createNode() instead of the
			// template realizer.
			mouseActionSourceNode = ViewModeUtils
					.checkForNodeOnCoords(view, x, y, false);
			tempEdge = ViewModeUtils.checkForEdgeOnCoords(view, x, y);
			if (mouseActionSourceNode == null) {
				if (tempEdge == null) {
					view.getGraph2D().firePreEvent(
							Lang.getString("command.createNode"));
					try {
						Node node = view.getGraph2D().createNode();
						view.getGraph2D().setCenter(node, x, y);
						view.getGraph2D().updateViews();
						window.setNetworkChanged(true);
						setStatus("status.createNode");
					} finally {
						firePostEvent("command.createNode");
					}
				}
			} else {
				// The preview uses copies of the source, template node and template edge
				// realizers, so changing the preview touches neither the real graph nor the
				// templates.
				NodeRealizer tempTargetNodeRealizer = Mediator
						.getInstance().getTemplateManager().getNodeRealizer().createCopy();
				tempTargetNodeRealizer.setCenter(x, y);
				EdgeRealizer tempEdgeRealizer = Mediator
						.getInstance().getTemplateManager().getEdgeRealizer().createCopy();
				
				setInEdgeCreation(new EdgeEditDrawable(view.getGraph2D()
						.getRealizer(mouseActionSourceNode).createCopy(),
						tempTargetNodeRealizer, tempEdgeRealizer));
			}
		}
		
	}

    /**
     * Returns true when a popup was shown so callers skip their own handling; no popup appears
     * during edge creation.
     */
    private boolean handlePopup(MouseEvent e){
    	if (e.isPopupTrigger() && !isInEdgeCreation()) {
    		double x = view.toWorldCoordX(e.getX());
    		double y = view.toWorldCoordY(e.getY());
    		ViewModeUtils.showPopupMenu(view,x,y,new CaldeniaPopupMode(window));
    		return true;
    	}
    	return false;
    }

	@Override
	public void mousePressed(MouseEvent e) {
		if (handlePopup(e)) return;
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		leftPressed = true;
		tempStartX = view.toWorldCoordX(e.getX());
		tempStartY = view.toWorldCoordY(e.getY());
		tempEdge = ViewModeUtils.checkForEdgeOnCoords(view, tempStartX, tempStartY);    	

	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!leftPressed)
			return;
		
		// preX and preY are the world-coordinate movement since the previous drag event; they stay
		// 0 on the first drag event so an existing bend does not jump.
		double preX = 0;
		double preY = 0;

		double x = view.toWorldCoordX(e.getX());
		double y = view.toWorldCoordY(e.getY());		
		if (lastDragEvent != null) {
			preX = view.toWorldCoordX(e.getX()) - view.toWorldCoordX(lastDragEvent.getX());
			preY = view.toWorldCoordY(e.getY()) - view.toWorldCoordY(lastDragEvent.getY());
		}
		
		if (tempEdge != null) {
			// The bend is looked up only on the first drag event; afterwards isBendDragged keeps
			// the same bend even if the pointer outruns its hit area.
			if (!isBendDragged)
				tempBend = ViewModeUtils.checkForBendOnCoords(view,
						tempEdge, x, y);
			// With no bend under the pointer, a new bend is inserted on the edge there and dragged
			// from then on.
			if (tempBend == null) {
				tempBend = view.getGraph2D().getRealizer(tempEdge)
						.insertBend(x, y);
				isBendDragged = true;
			} else {
				tempBend.moveBy(preX, preY);
				isBendDragged = true;
			}
		} else {
			emptyDrag = true;
		}	

		lastDragEvent = e;
		view.getGraph2D().updateViews();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// leftPressed is cleared for any button, but the drag state below is reset only on a left
		// release.
		leftPressed = false;
		boolean popupReleased = handlePopup(e);
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tempBend = null;
		tempEdge = null;
		lastDragEvent = null;
		isBendDragged = false;
    	// A drag over empty space counts as a left click at the press point unless the release
    	// opened a popup.
    	if (emptyDrag && !popupReleased){
    		emptyDrag = false;
    		reactOnLeftClick(tempStartX, tempStartY);
    	}
	
	}

    @Override
    public void mousePressedRight(double x, double y) {
    	// do nothing
    }

	@Override
	public void mouseMoved(double x, double y) {
        if (isInEdgeCreation()) {
            edgeEditDrawable.setTargetNodeCenter(x,y);
            view.updateView();
        }
        // Moves outside the view are not passed on; inside the view, a running scroll timer is
        // stopped before normal handling.
        if (!mouseOut) {
        	if (scrollTimer != null) {
        		scrollTimer.stopTimer();
        		scrollTimer = null;
        	}
        	super.mouseMoved(x, y);
        }
	}
	
	@Override
	public void mouseExited(MouseEvent arg0) {
		// The scroll timer runs only when an edge is being created, so the preview end keeps
		// following the pointer outside the view.
		mouseOut = true;
		if (isInEdgeCreation()) {
			scrollTimer = new ScrollTimer(edgeEditDrawable);
			scrollTimer.startTimer();
		} 
	}
	
	@Override
	public void mouseEntered(MouseEvent arg0) {
		mouseOut = false;
		if (scrollTimer != null) {
			scrollTimer.stopTimer();
			scrollTimer = null;
		}
	}
    
    private void firePostEvent(String command) {
        view.getGraph2D().firePostEvent(Lang.getString(command));
    }
    
    private void setStatus(String command) {
        window.setStatus(Lang.getString(command));
    }
    
    /**
     * Removes the bend inserted last on the edge being created, or cancels
     * the edge creation if there is no bend left.
     */
    private void removeBend() {
        if (isInEdgeCreation()) {
            if (edgeEditDrawable.getLastBend() != null) {
                edgeEditDrawable.removeLastBend();
            } else {
            	cancelEditing();
            }
        }
    }

   
    /**
     * The old drawable and its listener are removed before the new ones are added, so at most one
     * preview and one listener are attached at a time. Passing null ends edge creation.
     */
    private void setInEdgeCreation(EdgeEditDrawable edgeEditDrawable) {
        if (this.edgeEditDrawable != null) {
            view.getGraph2D().removeGraph2DListener(graphListener);
            view.getGraph2D().removeGraphListener(graphListener);
            view.removeDrawable(this.edgeEditDrawable);
        }
        this.edgeEditDrawable = edgeEditDrawable;
        if (this.edgeEditDrawable != null) {
            view.addDrawable(this.edgeEditDrawable);
            graphListener = new Listener(this.edgeEditDrawable);
            view.getGraph2D().addGraphListener(graphListener);
            view.getGraph2D().addGraph2DListener(graphListener);
        } else {
            graphListener = null;
        }
        // The editing flag is set to whether a preview exists, and only when it differs.
        if (isEditing() != (this.edgeEditDrawable != null)) {
            setEditing(this.edgeEditDrawable != null);
        }
    }

    private boolean isInEdgeCreation() {
        return edgeEditDrawable != null;
    }

	@Override
	public void cancelEditing() {
        if (isInEdgeCreation()) {
        	mouseActionSourceNode = null;
        	tempBend = null;
            setInEdgeCreation(null);
            view.getGraph2D().updateViews();
            if (scrollTimer != null) {
        		scrollTimer.stopTimer();
        		scrollTimer = null;
        	}
        }
	}

    
	/**
	 * Draws the edge in progress from a private Graph2D with a copy of the source node and a
	 * zero-size target node at the pointer. The real graph is untouched until the closing click
	 * creates the edge.
	 */
	private class EdgeEditDrawable implements Drawable {

		private Graph2D tempGraph;
		private Node dummyStartNode;
		private Node dummyEndNode;

		public EdgeEditDrawable(NodeRealizer tempSourceNodeRealizer, NodeRealizer tempTargetNodeRealizer, EdgeRealizer tempEdgeRealizer) {
			tempGraph = new Graph2D();
			dummyStartNode = tempGraph.createNode(tempSourceNodeRealizer);
			dummyEndNode = tempGraph.createNode(tempTargetNodeRealizer);
			tempGraph.setSize(dummyEndNode, 0, 0);
			tempGraph.createEdge(dummyStartNode, dummyEndNode, tempEdgeRealizer);
		}

		/**
		 * Copies position and size from the real source node into the dummy start node, so the
		 * preview starts at the source's current place even after the source moved; each setter
		 * runs only when its value differs.
		 */
		private void alignSourceNodeDimensions() {
			Node src = mouseActionSourceNode;
			if (src != null) {
				NodeRealizer realizer = tempGraph.getRealizer(dummyStartNode);
				NodeRealizer srcRealizer = view.getGraph2D().getRealizer(src);
				if (srcRealizer.getX() != realizer.getX()) {
					realizer.setX(srcRealizer.getX());
				}
				if (srcRealizer.getY() != realizer.getY()) {
					realizer.setY(srcRealizer.getY());
				}
				if (srcRealizer.getWidth() != realizer.getWidth()) {
					realizer.setWidth(srcRealizer.getWidth());
				}
				if (srcRealizer.getHeight() != realizer.getHeight()) {
					realizer.setHeight(srcRealizer.getHeight());
				}
			}
		}
		
		@Override
		public Rectangle getBounds() {
			alignSourceNodeDimensions();
			Rectangle re = tempGraph.getBoundingBox();
			Graph2DView view = InsertionMode.this.view;
			// When the renderer draws edges first, the real source node is painted over the
			// preview edge. The bounds then include that node's box so its area is covered too.
			if (view != null && ((DefaultGraph2DRenderer)view.getGraph2DRenderer()).getDrawEdgesFirst()) {
				Node src = mouseActionSourceNode;
				if (src != null) {
					re = re.union(view.getGraph2D().getRealizer(src).getBoundingBox().getBounds());
				}
			}
			return re;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void paint(Graphics2D g) {
			alignSourceNodeDimensions();
			Edge tempedge = tempGraph.firstEdge();

			// draw the temporary edge
			tempGraph.getRealizer(tempedge).paint(g);
			Graph2DView view = InsertionMode.this.view;
			if (view != null && ((DefaultGraph2DRenderer)view.getGraph2DRenderer()).getDrawEdgesFirst()) {
				Node src = mouseActionSourceNode;
				if (src != null) {
					view.getGraph2D().getRealizer(src).paint(g);
				}
			}
		}

		public void insertBend(double x, double y) {
			tempGraph.getRealizer(tempGraph.firstEdge())
					.insertBend(x, y);
		}

		public void setTargetNodeCenter(double x, double y) {
			tempGraph.setCenter(dummyEndNode, x, y);
		}

		/**
		 * Stores a copy, so later changes to the real realizer reach the preview only through
		 * another call.
		 */
		public void setSourceRealizer(NodeRealizer realizer) {
			tempGraph.setRealizer(dummyStartNode, realizer.createCopy());
		}
		
		public Bend getLastBend() {
			return getTempEdgeRealizer().lastBend();
		}

		public void removeLastBend() {
			EdgeRealizer tempEdgeRealizer = getTempEdgeRealizer();
			tempEdgeRealizer.removeBend(tempEdgeRealizer.lastBend());
		}
		
		public EdgeRealizer getTempEdgeRealizer() {
			Edge tempedge = tempGraph.firstEdge();
			return tempGraph.getRealizer(tempedge);
		}
	

	}
	
	
	/**
	 * While running, each tick pans the view toward a pointer outside it and moves the preview end
	 * to the pointer.
	 */
	class ScrollTimer {

		private double scrollDistance = 0.5;
		private Timer swingTimer;
		private boolean cont = true;

		private EdgeEditDrawable editDrawable = null;


		ScrollTimer(EdgeEditDrawable edge) {
			editDrawable = edge;
			// The Swing timer fires doOnce every 100 ms on the event dispatch thread.
			swingTimer = new Timer(100, this::doOnce);
		}

		public void doOnce(ActionEvent ae) {
			// cont stops ticks that are already queued when stopTimer is called.
			if (!cont)
				return;
			Graph2DView view = InsertionMode.this.view;
			if(view == null) return;

			// getLocationOnScreen throws IllegalComponentStateException when the view is not
			// showing; that tick is then skipped.
			try {
				Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
				Point convPoint = view.getLocationOnScreen();
				if (mouseLocation.getX() < convPoint.getX()) {
					// The pan step is a fifth of how far the pointer lies beyond the view edge; 50
					// pixels left of the view moves the center by 10.
					scrollDistance = (convPoint.getX() - mouseLocation.getX())/5;
					view.setCenter(view.getCenter().getX()- scrollDistance, view.getCenter().getY());
				}
	
				if (mouseLocation.getY() < convPoint.getY()) {
					scrollDistance = (convPoint.getY() - mouseLocation.getY())/5;
					view.setCenter(view.getCenter().getX(), view.getCenter().getY()- scrollDistance);
				}
	
				if (mouseLocation.getX() > convPoint.getX() + view.getWidth()) {
					scrollDistance = (mouseLocation.getX() - convPoint.getX() - view.getWidth())/5;
					view.setCenter(view.getCenter().getX()+ scrollDistance, view.getCenter().getY());
				}
	
				if (mouseLocation.getY() > convPoint.getY() + view.getHeight()) {
					scrollDistance = (mouseLocation.getY() - convPoint.getY() - view.getHeight())/5;
					view.setCenter(view.getCenter().getX(), view.getCenter().getY()+ scrollDistance);
				}
				
				// The pointer is converted to view-relative pixels and then to world coordinates,
				// so the preview end may lie outside the visible area.
				editDrawable.setTargetNodeCenter(view.toWorldCoordX((int)(mouseLocation.getX()-convPoint.getX())),
						view.toWorldCoordY((int)(mouseLocation.getY()-convPoint.getY())));
				view.getGraph2D().updateViews();
			} catch (IllegalComponentStateException e) { /* We may ignore this */}
		}

		public void stopTimer() {
			cont = false;
			swingTimer.stop();
		}

		public void startTimer() {
			swingTimer.start();
		}
	}
	
	
    /**
     * Updates the temporary realizers to a change in the corresponding node.
     */
    private class Listener implements Graph2DListener, GraphListener {

    	/**
    	 * Nesting depth of open pre/post event brackets on the graph.
    	 */
    	private int eventCount = 0;
    	/**
    	 * Pending cancel, applied once no bracket is open.
    	 */
    	private boolean cancelEditing = false;
    	private EdgeEditDrawable drawable;
    	/**
    	 * Pending refresh of the preview's source copy, deferred while a bracket is open.
    	 */
    	private boolean updateRealizer;

    	public Listener(EdgeEditDrawable drawable) {
    		this.drawable = drawable;
    	}

    	@Override
    	public void onGraphEvent(GraphEvent e) {
    		switch (e.getType()) {
    		// make sure that the editing gets cancelled when the source node is deleted
    		case GraphEvent.POST_NODE_REMOVAL:
    			// Removing the source node only marks a cancel; a reinsertion within the same
    			// bracket clears the mark again, so nothing is cancelled.
    			if ((Node) e.getData() == mouseActionSourceNode) {
    				cancelEditing = true;
    			}
    			break;
    		case GraphEvent.NODE_REINSERTION:
    			if ((Node) e.getData() == mouseActionSourceNode) {
    				cancelEditing = false;
    			}
    			break; 
    		case GraphEvent.SUBGRAPH_INSERTION: {
    			Iterator iterator = ((NodeList) e.getData()).iterator();
    			while (iterator.hasNext()) {
    				if ((Node) iterator.next() == mouseActionSourceNode) {
    					cancelEditing = false;
    					break;
    				}
    			}
    			break;
    		}
    		case GraphEvent.SUBGRAPH_REMOVAL: {
    			Iterator iterator = ((NodeList) e.getData()).iterator();
    			while (iterator.hasNext()) {
    				if ((Node) iterator.next() == mouseActionSourceNode) {
    					cancelEditing = true;
    					break;
    				}
    			}
    			break;
    		}
    		// Cancels and realizer refreshes wait for the outermost post event; e.g. PRE raises
    		// the count to 1, a removal sets the mark, and POST returns the count to 0 and
    		// cancels.
    		case GraphEvent.PRE_EVENT:
    			eventCount++;
    			break;
    		case GraphEvent.POST_EVENT:
    			--eventCount;
    			// The count is clamped at 0 so a post event without a matching pre event cannot
    			// make it negative.
    			if (eventCount <= 0) {
    				eventCount = 0;
    				if (updateRealizer) {
    					doUpdateRealizer(view.getGraph2D());
    					updateRealizer = false;
    				}
    			}
    			break;
    		}
    		if (eventCount == 0 && cancelEditing) {
    			cancelEditing();
    			cancelEditing = false;
    		}
    	}

    	@Override
    	public void onGraph2DEvent(Graph2DEvent e) {
    		// A realizer change of the source is copied into the preview at once if no bracket is
    		// open, otherwise after the outermost post event.
    		if (e.getSubject() == mouseActionSourceNode) {
    			if (eventCount > 0) {
    				updateRealizer = true;
    			} else {
    				doUpdateRealizer(e.getGraph());
    			}
    		}
    	}

    	private void doUpdateRealizer(Graph2D graph) {
    		NodeRealizer realizer = graph.getRealizer(mouseActionSourceNode);
    		if (realizer != null) {
    			drawable.setSourceRealizer(realizer);
    		}
    	}
    }
	
}
