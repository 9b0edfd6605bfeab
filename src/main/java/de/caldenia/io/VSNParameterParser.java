/*
 * Reads gw records back into a network, following the same field layout the encoder writes. The
 * constructor creates a text label attribute and a decimal value attribute under the configured
 * vsnLabel and vsnValue names on both the node and the edge manager. Each parse call then writes
 * one record's fields into them. For edges, the structure number also sets directedness and
 * confirmation, and for structures 1 and 2 a half-transparent line colour.
 */
package de.caldenia.io;

import de.teltadex.algo.io.GWParameterParser;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;

import java.awt.Color;
import org.calderio.graphml.P.Graph2D;

/**
 * This class parses nodes and edges from gw code.
 * 
 */
public class VSNParameterParser implements GWParameterParser {
  private final Network net;

  private final AttributeInterface<Node> nodeLabel;
  private final AttributeInterface<Node> nodeValue;
  private final AttributeInterface<Edge> edgeLabel;
  private final AttributeInterface<Edge> edgeValue;

  public VSNParameterParser(Network net) {
    this.net = net;

    // node attribute map
    AttributeManager nm = this.net.getNodeAttributeManager();
    // Created with fixed types, the label as Text and the value as Decimal, so parse converts the
    // value field to a double before storing it.
    this.nodeLabel = (AttributeInterface<Node>) nm.createAttribute(ConfigurationManager
        .getString("attributes.vsnLabel"), AttributeStructure.AttributeType.Text);
    this.nodeValue = (AttributeInterface<Node>) nm.createAttribute(ConfigurationManager
        .getString("attributes.vsnValue"), AttributeStructure.AttributeType.Decimal);

    // edge attribute map
    AttributeManager em = this.net.getEdgeAttributeManager();
    this.edgeLabel = (AttributeInterface<Edge>) em.createAttribute(ConfigurationManager
        .getString("attributes.vsnLabel"), AttributeStructure.AttributeType.Text);
    this.edgeValue = (AttributeInterface<Edge>) em.createAttribute(ConfigurationManager
        .getString("attributes.vsnValue"), AttributeStructure.AttributeType.Decimal);
  }

  public void start(Graph2D g2d) {

  }

  public void end() {

  }

  public void parse(Node node, String[] s) {
    try {
      // Only fields 0 and 1 are read; the constant third field the encoder writes is not used.
      this.nodeLabel.set(node, s[0]);
      this.nodeValue.set(node, Helper4Attributes.convertToDouble(s[1]));
    } catch (NullPointerException e) {

    }
  }

  public void parse(Edge edge, String[] s) {
    try {
      this.edgeLabel.set(edge, s[0]);
      try {
        int structure = Integer.parseInt(s[1]);
        // Structures 0 and 4 mean undirected and every other number directed; "2" gives a directed
        // edge with confirmation 2, while "5" gives a directed edge with confirmation 3.
        if (structure == 0 || structure == 4) {
          this.net.setDirected(edge, false);
        } else {
          this.net.setDirected(edge, true);
        }
        // Only 1 and 2 keep their own confirmation level; 3, 4 and every other number map to 3.
        switch (structure) {
        case 1:
          this.net.setConfirmation(edge, 1);
          break;
        case 2:
          this.net.setConfirmation(edge, 2);
          break;
        case 3:
          this.net.setConfirmation(edge, 3);
          break;
        case 4:
          this.net.setConfirmation(edge, 3);
          break;
        default:
          this.net.setConfirmation(edge, 3);
          break;
        }
      } catch (NumberFormatException e) {

      }
      // Still runs when the structure field is not a number, since the inner catch only skips the
      // direction and confirmation settings.
      this.edgeValue.set(edge, Helper4Attributes.convertToDouble(s[2]));
      Color color = VSNIOHandler.parseCaldeniaColor(Integer.parseInt(s[4]));

      // The structure is parsed again because the first result is scoped to the inner try; -1
      // marks an unreadable field and matches neither case below.
      int structure;
      try {
        structure = Integer.parseInt(s[1]);
      } catch (NumberFormatException e) {
        structure = -1;
      }
      if (structure == 1 || structure == 2) {
        // Alpha 128 of 255 makes edges with structure 1 or 2 about half transparent while keeping
        // the colour's red, green and blue.
        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
      }

      this.net.getGraph2D().getRealizer(edge).setLineColor(color);
    } catch (NullPointerException e) {

    }
  }

  /**
   * The type strings of the gw data are ignored for both nodes and edges.
   */
  public void setNodeTypeString(String typeString) {
  }

  public void setEdgeTypeString(String typeString) {
  }

}
