/*
 * Reads and writes graphs in the DOT text format for a Network. Reading hands the stream to
 * DOTReader and records whether the parsed file carried node positions, which later decides
 * whether a layout must be run. Writing walks the network's Graph2D: a header chosen from the
 * first edge's direction, then one statement per node with position, colour, shape, attributes and
 * size, then one statement per edge with attributes and line colour. The class also acts as its
 * own factory, handing out a new instance per request.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class DOTHandler implements InputHandler, InputHandlerFactory, OutputHandler,
    OutputHandlerFactory {

  private static final Logger logger = Logger.getLogger(DOTHandler.class);


  /**
   * Set by read from the reader's result; it starts true, so doLayoutAfterLoading reports false
   * until a read finds no layout.
   */
  private boolean hasLayout;

  public DOTHandler() {
    hasLayout = true;
  }

  @Override
  public String getFileFormatDescription() {
    return "DOT Files";
  }

  @Override
  public String getFileFormatID() {
    return "filetype.dot";
  }

  @Override
  public String[] getFileNameExtensions() {
    // The same handler is offered for every listed extension, including plain txt.
    return new String[] {"dot", "canon", "gv", "xdot", "xdot1.2", "xdot1.4", "txt"};
  }

  @Override
  public boolean isLayoutEnabled() {
    return false;
  }

  @Override
  public void read(InputStream in, Network net) throws IOException {
    DOTReader dr = new DOTReader(in, net);
    dr.parse();
    // Must run after parse, because the reader only knows whether positions were present once the
    // whole input is consumed.
    hasLayout = dr.getHasLayout();
  }

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public IOOptions getInputOptions() {
    return null;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return false;
  }

  /**
   * True only when the last read found no layout information in the file.
   */
  @Override
  public boolean doLayoutAfterLoading() {
    if(hasLayout)
      return false;
    else
      return true;
  }

  /**
   * Returns early without writing anything when the network or stream is null, and also when the
   * network has neither a name nor an id node attribute.
   */
  @Override
  public void performWrite(OutputStream out, Network net) throws IOException {

    if(net == null) {
      logger.error("No network specified");
      return;
    }
    if(out == null) {
      logger.error("No outputstream specified");
      return;
    }

    Graph2D graph = net.getGraph2D();
    Node[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    BufferedWriter writer = Helper4IO.createBufferedStreamWriter(out);

    String link = "";

    // Only the first edge is checked, so its direction sets the graph keyword and edge operator
    // for the whole output; with no edges the output is an undirected graph.
    boolean directed = false;
    if(edges != null && edges.length > 0) {
      if(net.isDirected(edges[0]))
        directed = true;
    }

    if(directed) {
      writer.write("digraph {");
      link = " -> ";
      writer.newLine();
    } else {
      writer.write("graph {");
      link = " -- ";
      writer.newLine();
    }

    // The name attribute identifies nodes in the output, with id as the fallback; edges later
    // reuse the same attribute so their endpoints match the node statements.
    AttributeInterface nodename =
        (AttributeInterface) net.getNodeAttributeManager().getAttribute("name");
    if(nodename == null) {
      nodename = (AttributeInterface) net.getNodeAttributeManager().getAttribute("id");
      if(nodename == null) {
        logger.error("Nodeattribute ID fehlt");
        return;
      }
    }
    for(Node node : nodes) {
      NodeRealizer nr = graph.getRealizer(node);

      // Text names are quoted and cleaned, while integer names are written bare.
      if(nodename.getType().equals(AttributeStructure.AttributeType.Text)) {
        writer.write("\"" + formatAttributeString(nodename.getString(node)) + "\" [");
      } else if(nodename.getType().equals(AttributeStructure.AttributeType.Integer)) {
        writer.write(nodename.getInt(node) + " [");
      } else
        logger.error("Name attribute for nodes not found");

      // Pixel coordinates become points, so a centre at 100,40 is written as pos = "75.0,30.0".
      writer.write("pos = \"" + pixelToPoint(nr.getCenterX()) + "," + pixelToPoint(nr.getCenterY())
          + "\"");

      // A colour is written only when the fill differs from RGB 204,204,255.
      if(!nr.getFillColor().equals(new Color(204, 204, 255))) {
        int red = 0, green = 0, blue = 0;
        String hexred = "", hexgreen = "", hexblue = "";

        Color color = nr.getFillColor();

        red = color.getRed();
        green = color.getGreen();
        blue = color.getBlue();

        // Each channel is padded to two hex digits, so red 10, green 200, blue 0 gives #0ac800.
        hexred = red < 16 ? ("0" + Integer.toHexString(red)) : Integer.toHexString(red);
        hexgreen = green < 16 ? ("0" + Integer.toHexString(green)) : Integer.toHexString(green);
        hexblue = blue < 16 ? ("0" + Integer.toHexString(blue)) : Integer.toHexString(blue);

        writer.write(", color = \"#" + hexred + hexgreen + hexblue + "\"");
      }

      // Only shape realizers get a shape, mapped from the shape type codes listed below; any other
      // code writes no shape.
      if(nr instanceof ShapeNodeRealizer) {
        String shape = null;
        ShapeNodeRealizer snl = (ShapeNodeRealizer) nr;

        // map the realizer's shape type codes to DOT shape names
        if(snl.getShapeType() == 0) {
          shape = "box";
        } else if(snl.getShapeType() == 2) {
          shape = "ellipse";
        } else if(snl.getShapeType() == 5) {
          shape = "triangle";
        } else if(snl.getShapeType() == 9) {
          shape = "trapezium";
        } else if(snl.getShapeType() == 3) {
          shape = "parallelogramm";
        } else if(snl.getShapeType() == 4) {
          shape = "hexagon";
        } else if(snl.getShapeType() == 7) {
          shape = "octagon";
        } else if(snl.getShapeType() == 6) {
          shape = "box3d";
        }
        // Transparency overrides the mapped shape.
        if(snl.isTransparent()) {
          shape = "none";
        }
        if(shape != null)
          writer.write(", shape = \"" + shape + "\"");
      }

      String attrname;
      // Name, id and the internal id are skipped because they are already used as the identifier
      // or are internal; values that format to null are left out.
      for(AttributeInterface attr : net.getNodeAttributeManager().getAttributes()) {
        attrname = "";
        if(!attr.getName().equals("name") && !attr.getName().equals("id")
            && !attr.getName().equals("caldenia_internal_id"))
        {
          // A leading v_ is removed from the key, so v_weight is written as weight.
          if(attr.getName().startsWith("v_")) {
            attrname = attr.getName().substring(2);
            attrname = formatAttributeString(attrname);
            if(attrname == null)
              continue;
          } else
            attrname = formatAttributeString(attr.getName());
          if(attrname == null)
            continue;
          String attrvalue = formatAttributeString(attr.getString(node));
          if(attrvalue == null)
            continue;
          writer.write(", \"" + attrname + "\" = \"" + attrvalue + "\"");
        }
      }

      // Sizes are converted to inches at 96 pixels per inch, so a width of 192 becomes 2.0.
      writer.write(", width = \"" + pixelToInch(nr.getWidth()) + "\"");
      writer.write(", height = \"" + pixelToInch(nr.getHeight()) + "\"");
      writer.write("];");
      writer.newLine();
    }

    String attrname;
    // Each edge is written as source, operator and target using the same identifiers as the node
    // statements.
    for(Edge edge : edges) {

      if(nodename.getType() == AttributeStructure.AttributeType.Text)
        writer.write("\"" + formatAttributeString(nodename.getString(edge.source())) + "\"" + link + "\""
            + formatAttributeString(nodename.getString(edge.target())) + "\"[");
      else if(nodename.getType() == AttributeStructure.AttributeType.Integer)
        writer.write(nodename.getInt(edge.source()) + link + nodename.getInt(edge.target()) + "[");
      else
        logger.error("Name attribute for nodes not found");

      for(AttributeInterface ea : net.getEdgeAttributeManager().getAttributes()) {
        attrname = "";

        // Unlike nodes, edges keep a name attribute; each attribute is followed by a comma so the
        // trailing colour entry closes the list.
        if(!ea.getName().equals("id") && !ea.getName().equals("caldenia_internal_id")) {

          if(ea.getName().startsWith("v_")) {
            attrname = ea.getName().substring(2);
            attrname = formatAttributeString(attrname);
            if(attrname == null)
              continue;
          } else
            attrname = formatAttributeString(ea.getName());
          if(attrname == null)
            continue;

          String attrvalue = formatAttributeString(ea.getString(edge));
          if(attrvalue == null)
            continue;
          writer.write("\"" + attrname + "\" = \"" + attrvalue + "\", ");
        }
      }
      // The line colour is always written, padded the same way as node fill colours.
      Color col = net.getGraph2D().getRealizer(edge).getLineColor();
      int red = 0, green = 0, blue = 0;
      String hexred = "", hexgreen = "", hexblue = "";

      red = col.getRed();
      green = col.getGreen();
      blue = col.getBlue();
      hexred = red < 16 ? ("0" + Integer.toHexString(red)) : Integer.toHexString(red);
      hexgreen = green < 16 ? ("0" + Integer.toHexString(green)) : Integer.toHexString(green);
      hexblue = blue < 16 ? ("0" + Integer.toHexString(blue)) : Integer.toHexString(blue);

      writer.write("color = \"#" + hexred + hexgreen + hexblue + "\"");
      writer.write("];");
      writer.newLine();
    }

    writer.write("}");

    // Closing the writer flushes buffered output.
    writer.close();
  }

  /**
   * Strips one leading and one trailing double quote, then turns any remaining ones into
   * apostrophes so the value fits inside DOT quotes; for example "ab"c" becomes ab'c, and null
   * stays null.
   */
  private String formatAttributeString(String tmp) {
    String str = tmp;
    if(str != null && str.startsWith("\""))
      str = str.substring(1);
    if(str != null && str.endsWith("\""))
      str = str.substring(0, str.length() - 1);
    if(str != null && str.contains("\""))
      str = str.replace('"', '\'');
    return str;
  }

  /**
   * Assumes 96 pixels per inch.
   */
  private double pixelToInch(double pixel) {
    return pixel / 96.0;
  }

  /**
   * Multiplies by 0.75, the point-per-pixel ratio at 96 pixels per inch.
   */
  private double pixelToPoint(double pixel) {
    return pixel * 0.75;
  }

  @Override
  public boolean canWrite() {
    return true;
  }

  @Override
  public IOOptions getOutputOptions() {
    return null;
  }

  @Override
  public boolean isOutputOptionsEnabled() {
    return false;
  }

  /**
   * A fresh instance keeps each read's layout flag separate from other handlers.
   */
  @Override
  public InputHandler getInputHandler() {
    return new DOTHandler();
  }

  @Override
  public OutputHandler getOutputHandler() {
    return new DOTHandler();
  }

  /**
   * Nothing needs preparing before a write, and nothing needs cleaning up after it.
   */
  @Override
  public void prepareWriteOnEDT(Network net) {

  }

  @Override
  public void cleanupWriteOnEDT(Network net) {

  }

}
