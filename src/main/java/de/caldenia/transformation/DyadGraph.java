/*
 * doTransformation first creates the boolean marker attribute and one edge attribute for each dyad
 * attribute. It then visits every ordered node pair, including each node paired with itself. For
 * each pair it reuses the existing edge, or creates one unless the mode skips the pair, and copies
 * the non-default dyad values onto that edge. Setters supply the marker name, mode, dyad attribute
 * and filter; IGNORE_NEUTRAL uses both the attribute and the filter, IGNORE_DEFAULT only the
 * attribute. The attribute and filter are dropped at the end, so they must be set again before
 * another run.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.selection.match.AttributeMatcherFilter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Turns the network into a dyad graph: every dyad attribute is copied to an edge attribute
 * of the same name, and directed edges are created between ordered node pairs according to
 * the selected mode. Pairs that were already linked are marked in a new boolean dyad
 * attribute with the given name (default "false").
 */
public class DyadGraph extends TransformationAlgorithm  
{

  /**
   * ALL creates edges for every unlinked pair; IGNORE_DEFAULT skips pairs where attr holds its
   * default value; IGNORE_NEUTRAL skips pairs whose attr value the filter accepts.
   */
  public enum Mode
  {
    ALL("all dyads"), IGNORE_DEFAULT("non-default"), IGNORE_NEUTRAL("non-neutral");

    private final String name;

    Mode(String name)
    {
      this.name = name;
    }

    public String toString()
    {
      return name;
    }
  }

  /**
   * New edges' line alpha is divided by this with integer division, e.g. 255 / 4 = 63.
   */
  private static final int ALPHA_SCALING_FACTOR = 4;

  private String isEdge;
  private boolean applyStyle;
  private Mode mode;
  private DyadAttribute attr;
  private AttributeMatcherFilter filter;

  protected void doTransformation()
  {
    Graph2D graph = network.getGraph2D();
    Node[] nodes = graph.getNodeArray();
    AttributeStructureManager dMan = network.getDyadAttributeManager();
    AttributeManager manEdges = network.getEdgeAttributeManager();

    // The default false means pairs that get a new edge read as not previously linked.
    DyadAttribute existAttr = (DyadAttribute)dMan.createAttribute(isEdge, AttributeStructure.AttributeType.Binary, Boolean.valueOf(false));

    HashMap<DyadAttribute, AttributeInterface> map = new HashMap<DyadAttribute, AttributeInterface>();
    // Each edge copy keeps the dyad attribute's name, type and default; the map pairs the two for
    // the value copy below.
    for(DyadAttribute dyadAtt : (Set<DyadAttribute>) dMan.getAttributes())
    {
      AttributeInterface copy = (AttributeInterface) manEdges.createAttribute(dyadAtt.getName(), dyadAtt.getType(), dyadAtt.getDefaultValue());
      copy.setDescription(dyadAtt.getDescription());
      map.put(dyadAtt, copy);
    }

    for (Node n1 : nodes)
    {
      for (Node n2 : nodes)
      {
        Edge e = n1.getEdge(n2);
        if (e == null)
        {
          switch (mode)
          {
            case ALL:
              break;
            case IGNORE_NEUTRAL:
              if (filter.acceptObject(attr.get(n1, n2)))
              {
                continue;
              }
              break;
            case IGNORE_DEFAULT:
              if (attr.isDefault(n1, n2))
              {
                continue;
              }
              break;

          }

          e = graph.createEdge(n1, n2);
        } else {
          existAttr.set(n1, n2, true);
        }
        // Both reused and created edges are marked directed.
        network.setDirected(e, true);
        for(Map.Entry<DyadAttribute, AttributeInterface> dyad : map.entrySet())
        {
          DyadAttribute key = dyad.getKey();
          AttributeInterface value = dyad.getValue();

          // Default dyad values are not written, so the edge attribute keeps the default it was
          // created with.
          if(key.isDefault(n1,n2)){
            continue;
          }
          value.set(e,key.get(n1,n2));
        }
      }
    }

    if(applyStyle){
      for(Edge e : graph.getEdgeArray()){
        // Previously existing edges are moved to the end of the graph's edge order, while created
        // ones are faded through the alpha division.
        if((Boolean)existAttr.get(e.source(),e.target())){
          graph.moveToLast(e);
        } else {
          EdgeRealizer er = graph.getRealizer(e);
          Color c = er.getLineColor();
          er.setLineColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),c.getAlpha()/ALPHA_SCALING_FACTOR));
        }
      }
    }

    // clearing up references
    this.attr = null;
    this.filter = null;

  }

  public void setAttributeName(String attributeName){
    this.isEdge = attributeName;
  }

  public void setApplyStyle(boolean applyStyle){
    this.applyStyle = applyStyle;
  }

  public void setAttribute(DyadAttribute dyadAttribute)
  {
    this.attr = dyadAttribute;
  }

  public void setFilter(AttributeMatcherFilter filter){
    this.filter = filter;
  }

  public void setMode(Mode mode)
  {
    this.mode = mode;
  }
}
