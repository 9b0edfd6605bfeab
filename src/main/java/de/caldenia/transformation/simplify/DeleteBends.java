/*
 * Clears all bends and resets both ports to new Port objects. It acts on the selected edges, or on
 * every edge when useSelection is off or no edge is selected.
 */
package de.caldenia.transformation.simplify;

import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.P.Port;
import org.calderio.graphml.h.EdgeCursor;

public final class DeleteBends extends TransformationAlgorithm {
  
  private final boolean useSelection;
  
  public DeleteBends(boolean useSelection) {
    this.useSelection = useSelection;
  }

  @Override
  public void doTransformation() {
    
    
    EdgeCursor ec = null;
    // With useSelection set but no edge selected, it still falls back to all edges.
    if(network.getGraph2D().selectedEdges().ok() && useSelection){
      ec = network.getGraph2D().selectedEdges();
    } else{
      ec = network.getGraph2D().edges();
    }
    for (; ec.ok(); ec.next()) {
      network.getGraph2D().getRealizer(ec.edge()).clearBends();
      network.getGraph2D().getRealizer(ec.edge()).setPorts(new Port(), new Port());
    }
  }
}
