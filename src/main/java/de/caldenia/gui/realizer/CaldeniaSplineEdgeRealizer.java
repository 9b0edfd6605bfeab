package de.caldenia.gui.realizer;

import de.caldenia.gui.util.LineStroke;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.SplineEdgeRealizer;

/**
 * This class is a subclass of SplineEdgeRealizer to store additional information.
 */
public class CaldeniaSplineEdgeRealizer extends SplineEdgeRealizer implements CaldeniaEdgeRealizer {

    public CaldeniaSplineEdgeRealizer(){
        super();
    }
    
    /**
     * Initializes all fields with the appropriate values.
     * @param vsr
     */
    public CaldeniaSplineEdgeRealizer(EdgeRealizer vsr){
        super(vsr);
        // The line width is taken over only from another CaldeniaEdgeRealizer. Other sources keep
        // whatever width super(vsr) set.
        if (vsr instanceof CaldeniaEdgeRealizer) {
            LineStroke.setLineWidth(this, vsr.getLineType().getLineWidth());
        }
        
    }
    public EdgeRealizer createCopy(EdgeRealizer er){
        return new CaldeniaSplineEdgeRealizer(er);
    }
    /**
     * @see de.caldenia.gui.realizer.CaldeniaEdgeRealizer#getArrowScaleFactor()
     */
    public double getArrowScaleFactor() {
        // Arrow size is derived from the current line width, so a width change also rescales the
        // arrows.
        return Helper4Realizers.getArrowScaleFactor(getLineType().getLineWidth());
    }
    
    /**
     * Creates a CaldeniaEdgeLabel for the realizer.
     */
    public EdgeLabel createEdgeLabel(){
        return new CaldeniaEdgeLabel();
    }
    
    /**
     * Adds a label to the realizer.
     * If lab is no CaldeniaEdgeLabel it creates a new instance and sets the 
     * current properties.
     * @param lab A N.
     */
    public void addLabel(EdgeLabel lab){
        // Only CaldeniaEdgeLabel instances are added. Any other label is copied into a new
        // CaldeniaEdgeLabel through adoptValues.
        if(lab instanceof CaldeniaEdgeLabel){
            super.addLabel(lab);
        } else {
            CaldeniaEdgeLabel vlab = new CaldeniaEdgeLabel();
            vlab.adoptValues(lab);
            super.addLabel(vlab);
        }
    }
}
