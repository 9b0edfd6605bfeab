package de.caldenia.gui.realizer;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;

/** This Class is a subclass of ShapeNodeRealizer to store additional information.
  * This realizer is now also capable of updating related groupnodes about changes.
  */
  
public class CaldeniaShapeNodeRealizer extends ShapeNodeRealizer implements CaldeniaNodeRealizer {

    /**
     * The no-argument constructor installs a CaldeniaNodeLabel as the first label, so even a fresh
     * realizer holds the label type this class works with.
     */
    public CaldeniaShapeNodeRealizer() {
        super();
        setLabel(new CaldeniaNodeLabel());        
    }

    /**This constructor accepts the minimal requirements that this 
    * realizer needs and sets default values for the rest.
    * @param shapeType The type of the generated ShapeNodeRealizer
    */
    public CaldeniaShapeNodeRealizer(byte shapeType) {
    	super(shapeType);
    }

    /**
    * Initializes all fields with the appropriate values.
    */
    public CaldeniaShapeNodeRealizer(byte shapeType, double x, double y,String type) {
    	super(shapeType, x, y, type);
    }
    
    public CaldeniaShapeNodeRealizer(NodeRealizer nr){
        super(nr);
    }
    
    /**
     * Copies are made as CaldeniaShapeNodeRealizer, so they keep the group-node notification and the
     * label wrapping of this class.
     */
    public CaldeniaShapeNodeRealizer createCopy(NodeRealizer nr){
        return new CaldeniaShapeNodeRealizer(nr);
    }
    /**
    * this method is used to notify the related group node that some changes has happend. The goal is to reflect the changes 
    * to the group-node's bounding box.
    * @see GroupNodeRealizer#updateAutoSizeBounds()
    */
    private void notifyRelatedGroupNodes(){
        Node n = this.getNode();
        if( n == null ) return;//if this relaizer belongs to no node, return.
        
        Graph2D graph = (Graph2D)n.getGraph();
        if( graph == null ) return; //when this realizer belongs to no graph, return.
        
        HierarchyManager hManager = graph.getHierarchyManager();
        if( hManager == null ) return; //if group-node is not allowed in the running configuration, return.
        //the code below maybe has strange situations: e.g. when two related group nodes belong to the same group node.
        //however, we could only adjust one group node's realizer which could fit our needs.            
        //find the related group nodes (which is the parent in the hierarchy) and adjust their bounding box
        try{
            // Only the direct parent returned by o(n) is refreshed. A NullPointerException raised
            // while looking it up or updating it is swallowed, so a notification never fails the
            // caller.
            Node parent = hManager.getParentNode(n);
            if( parent == null ) return;
            NodeRealizer realizer = graph.getRealizer(parent);
            // A parent whose realizer is not a k is left unchanged.
            if( realizer instanceof GroupNodeRealizer ){
                GroupNodeRealizer groupRealizer = (GroupNodeRealizer)realizer;
                groupRealizer.updateAutoSizeBounds();
                groupRealizer.repaint();
            }
        } catch ( NullPointerException npe ){
        }                
    }
        
    /**Update related groupnodes after a change of bounds.*/
    public void boundsChanged() {
        // The base handling runs first, so the parent recomputes its bounds from this node's
        // updated state.
        super.boundsChanged();
        this.notifyRelatedGroupNodes();
    }
    
    public void setShapeType(byte shapeType){
        // The old shape is read before super changes it, so re-setting the same shape sends no
        // notification.
        byte oldShapeType = this.getShapeType();
        super.setShapeType(shapeType);
        if( shapeType != oldShapeType ){
            this.notifyRelatedGroupNodes();
        } 
    }
    
    /**
     * Creates a CaldeniaNodeLabel for the realizer.
     * @return A newly created CaldeniaNodeLabel.
     */
    public NodeLabel createNodeLabel(){
        return new CaldeniaNodeLabel();
    }
    
    /**
     * Sets the label of the realizer.
     * If lab is no CaldeniaNodeLabel it creates a new instance and sets the 
     * current properties.
     * @param lab A bK.
     */
    public void setLabel(NodeLabel lab){
        // Labels are always stored as CaldeniaNodeLabel. Any other label has its values copied into
        // a new CaldeniaNodeLabel, and that copy is stored instead of the object passed in.
        if(lab instanceof CaldeniaNodeLabel){
            super.setLabel(lab);
        } else {
            CaldeniaNodeLabel vlab = new CaldeniaNodeLabel();
            vlab.adoptValues(lab);
            super.setLabel(vlab);
        }
    }
    
    /**
     * Adds a label to the realizer.
     * If lab is no CaldeniaNodeLabel it creates a new instance and sets the 
     * current properties.
     * @param lab A bK.
     */
    public void addLabel(NodeLabel lab){
        // Same rule as setLabel: only CaldeniaNodeLabel instances are added. Others are copied
        // through adoptValues.
        if(lab instanceof CaldeniaNodeLabel){
            super.addLabel(lab);
        } else {
            CaldeniaNodeLabel vlab = new CaldeniaNodeLabel();
            vlab.adoptValues(lab);
            super.addLabel(vlab);
        }
    }        
}
