package de.caldenia.visualization.mapping;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;

/**
 * object that stores layout informations for prominence models
 */
public abstract class ProminenceDrawer {

  @SuppressWarnings("unused")
  private static final Logger logger = Logger.getLogger(ProminenceDrawer.class);

  /**
   * This is static and not final, so a change affects every drawer subclass.
   */
  static protected int LAYER_PADDING = 20;

  protected ProminenceModel model;
  protected Graph2D graph;
  protected Rectangle drawingArea;
  protected final Point2D referencePoint = new Point2D.Double(0d, 0d);

  /**
   * Constructs a ProminenceDrawer.
   */
  protected ProminenceDrawer() {
  }

  /**
   * Drops the current model.
   */
  public void clear() {
    model = null;
  }


  /**
   * Creates and applies <code>Drawable</code>s.
   * 
   * @param addBG Add a new background drawable to the graph
   */
  public void assignCoordinates(final boolean addBG) {
    // Order matters: init runs before positions are assigned, and the background is added only
    // after both, and only when asked.
    init();

    assignPositions();

    if (addBG)
      assignBackgroundDrawable();
  }

  /**
   * 
   * @return the area which will be covered with the analysis layout
   */
  public Rectangle getBounds() {
    // Returns null until a subclass assigns drawingArea.
    return drawingArea;
  }


  /**
   * The graph is taken from the model's network, so a null model throws here. clear() drops only
   * the model and keeps graph.
   */
  public void setModel(final ProminenceModel model) {
    this.model = model;
    graph = model.getNetwork().getGraph2D();
  }



  protected abstract void init();

  protected abstract void assignPositions();

  protected abstract void assignBackgroundDrawable();



}
