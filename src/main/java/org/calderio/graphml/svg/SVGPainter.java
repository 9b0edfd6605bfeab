package org.calderio.graphml.svg;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Y.SVGIOHandler;

/**
 * Custom GraphPainter which renders to svg.
 */
public class SVGPainter extends DefaultGraph2DRenderer {
  private SVGIOHandler svgIOHandler;

  /**
   * Method used to set the SVGIOHandler used to
   * create the document.
   */
  public void setSVGIOHandler( SVGIOHandler handler ) {
    svgIOHandler = handler;
  }

  /**
   * Method used to get the SVGIOHandler used to
   * create the svg document.
   */
  protected SVGIOHandler getSVGIOHandler() {
    return svgIOHandler;
  }

  /**
   * Method used to get the document managed by the SVGIOHandler.
   */
  protected Document getSVGDocument() {
    return getSVGIOHandler().getDocument();
  }

  /**
   * Method used to get top level group drawn
   */
  protected Element getTopLevelGroup() {
    return getSVGIOHandler().getSVGGraphics().
      getTopLevelGroup(false);
  }

  /**
   * Method used to set top level group drawn
   */
  protected void setTopLevelGroup( Element e ) {
    getSVGIOHandler().getSVGGraphics().
      setTopLevelGroup(e);
  }

  /**
   * Create and return a new SVG Element
   */
  protected Element createElement( String name ) {
    return getSVGDocument().createElement(name);
  }

  /**
   * Create and return a new SVG CData Section
   */
  protected CDATASection createCDATASection( String data ) {
    return getSVGDocument().createCDATASection(data);
  }

  /**
   * Inserts the node <code>parent</code> above <code>child</code>,
   * i.e. the node <code>parent</code> is added to the parent Node
   * of <code>child</code> and <code>child</code> becomes a child of
   * <code>parent</code>.  <code>child</code> must not be the root node.
   */
  protected void insertNodeAbove( Node parent, Node child ) {
    // child must have a parent, otherwise getParentNode returns null and removeChild throws.
    // parent is appended last, so child's former position among its siblings is not kept.
    Node parentChild = child.getParentNode();
    parentChild.removeChild( child );
    parent.appendChild( child );
    parentChild.appendChild( parent );
  }

  /**
   * Inserts the node <code>child</code> below the <code>parent</code>-node,
   * i.e. all children of <code>parent</code> become children of
   * <code>child</code> and <code>child</code> becomes the only child of
   * <code>parent</code>.
   */
  protected void insertNodeBelow( Node child, Node parent ) {
    Node compositeChild;
    // Children are moved first to last, so their order is kept, and they follow any children child
    // already had.
    while (( compositeChild = parent.getFirstChild() ) != null ) {
      parent.removeChild( compositeChild );
      child.appendChild( compositeChild );
    }
    parent.appendChild( child );
  }

  /**
   * Adds the element to the definition section
   */
  protected void addToSVGDefinition( Element e ) {
    getSVGIOHandler().getSVGGraphics().
      getDOMTreeManager().addOtherDef( e );
  }

  /**
   * Method used to write a given node
   */
  protected void writeDocument( Node node, Writer writer ) throws IOException {
    getSVGIOHandler().writeNode( node, writer );
  }

  /**
   * Paints the <code>NodeLayout</code> using the specified
   * <code>Graphics2D</code>.
   * @param gfx the <code>Graphics2D</code> used to paint with.
   */
  public void paint(Graphics2D gfx, NodeRealizer nl) {
    // The clip is dropped only when it fully contains the item's painted area, so the output looks
    // the same. The clip is restored after painting.
    Shape clipShape = gfx.getClip();
    if ((clipShape != null) && clipShape.contains(getBoundingRect(nl))) {
      gfx.setClip(null);
    }
    nl.paint(gfx);
    gfx.setClip(clipShape);
  }
  
  public void paintSloppy(Graphics2D gfx, NodeRealizer nl) {
    Shape clipShape = gfx.getClip();
    if ((clipShape != null) && clipShape.contains(getBoundingRect(nl))) {
      gfx.setClip(null);
    }
    nl.paintSloppy(gfx);
    gfx.setClip(clipShape);
  }

  /**
   * Paints the <code>EdgeRealizer</code> using the specified
   * <code>Graphics2D</code>.
   * @param gfx the <code>Graphics2D</code> used to paint with.
   */
  public void paint(Graphics2D gfx, EdgeRealizer edgeRealizer) {
    Shape clipShape = gfx.getClip();
    if ((clipShape != null) && clipShape.contains(getUnionRect(edgeRealizer))) {
      gfx.setClip(null);
    }
    edgeRealizer.paint(gfx);
    gfx.setClip(clipShape);
  }
  
  public void paintSloppy(Graphics2D gfx, EdgeRealizer edgeRealizer) {
    Shape clipShape = gfx.getClip();
    if ((clipShape != null) && clipShape.contains(getUnionRect(edgeRealizer))) {
      gfx.setClip(null);
    }
    edgeRealizer.paintSloppy(gfx);
    gfx.setClip(clipShape);
  }

  private static Rectangle2D getBoundingRect(NodeRealizer nl) {
    
    Rectangle2D.Double r = nl.getBoundingBox();
    if (nl.isSelected()) {
      // A selected node's box grows by 10 on every side. For example, a box at (0,0) of 100x50
      // becomes (-10,-10) of 120x70.
      final int width = 10;
      final int height = 10;

      r.setFrame(
          r.getX() - width,
          r.getY() - height,
          r.getWidth() + 2 * width,
          r.getHeight() + 2 * height
      ); 
    }
    nl.calcUnionRect(r);
    return r;
  }
  
  private static Rectangle2D getUnionRect(EdgeRealizer edgeRealizer) {
    // Starts with a negative size, which makes the rectangle empty, for calcUnionRect to fill with
    // the edge's area.
    Rectangle2D.Double r = new Rectangle2D.Double(0,0,-1,-1);
    edgeRealizer.calcUnionRect(r);
    return r;
  }

}
