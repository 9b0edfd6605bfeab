/*
 * Builds an edge strength attribute and a boolean backbone mask for a network, then lays out,
 * colors and z-orders the edges from them. The backbone type picks the strength source: either the
 * weight already set on the sparsifier, or a Simmelian backbone analysis whose result is stored on
 * the network and handed to the sparsifier as its weight. The sparsifier then turns that strength
 * into the mask, except for ATTRIBUTE_BINARY, where the strength itself serves as the mask.
 * Setters only store settings that are read later in doLayout, so setBackboneType should come
 * before setEdgeWeight, whose routing depends on the current type.
 */
package de.caldenia.visualization.layout.backbone;

import de.caldenia.analysis.backbone.AbstractParametricSimmelianBackbone;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.ExtendedSimmelianBackbone;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.mapping.EdgeZLayerVisualization;
import de.caldenia.visualization.mapping.color.EdgeColorVisualization;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class BackboneLayout implements Layouter {

  /**
   * Selects where edge strength and the backbone mask come from; toString gives the label for each
   * constant.
   */
  public enum BackboneType {
    QUADRILATERAL,
    SIMMELIAN,
    ATTRIBUTE_REDUNDANCY_NUMERIC,
    ATTRIBUTE_EMBEDDEDNESS_NUMERIC,
    ATTRIBUTE_BINARY;

    @Override
    public String toString() {
      switch (this) {
        case QUADRILATERAL:
          return "quadrilateral Simmelian";
        case SIMMELIAN:
          return "triadic Simmelian";
        case ATTRIBUTE_REDUNDANCY_NUMERIC:
          return "backbone strength attribute (numeric)";
        case ATTRIBUTE_EMBEDDEDNESS_NUMERIC:
          return "link embeddedness attribute (numeric)";
        case ATTRIBUTE_BINARY:
          return "attribute (binary)";
        default:
          throw new IllegalArgumentException("This case is not implemented yet.");
      }
    }
  };

  private static final Logger logger = Logger.getLogger(BackboneLayout.class);

  AbstractParametricSimmelianBackbone simmelianBackbone;
  BackboneSparsification sparsifyer;
  /**
   * Defaults: quadrilateral ranking, weak edges hidden rather than deleted, and layout enabled;
   * the three colors stay null until setHighlightColors is called.
   */
  BackboneType backboneType = BackboneType.QUADRILATERAL;
  boolean keepConnectivity = true;
  boolean removeEdges = false;
  boolean doLayout = true;
  boolean highlightBackbone;
  Color colorMin, colorMax, colorBackbone;

  /**
   * Uses an ExtendedSimmelianBackbone as the strength analysis.
   */
  public BackboneLayout() {
    this(new ExtendedSimmelianBackbone());
  }

  public BackboneLayout(final AbstractParametricSimmelianBackbone simBb) {
    super();
    this.simmelianBackbone = simBb;
    this.sparsifyer = new BackboneSparsification();
  }

  @Override
  public boolean canLayout(final LayoutGraph g) {
    return true;
  }

  /**
   * Runs the same strength and mask steps as doLayout and leaves both results stored as network
   * attributes, with no layout, coloring, z-ordering or disposal of the sparsifier maps.
   */
  public void doLayoutWithoutDrawing(final Network network) {
    if (network == null) {
      return;
    }

    // retrieve global link strength
    AttributeInterface<Edge> strength = null;

    // Attribute types run no analysis and take whatever weight setEdgeWeight last passed to the
    // sparsifier.
    if ((backboneType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC)
        || (backboneType == BackboneType.ATTRIBUTE_BINARY)) {
      strength = sparsifyer.mEdgeWeight;
    } else {
      // The analysis result is stored under the sparsifier's result name plus "_strength", read
      // back as an attribute and set as the sparsifier's weight, so the sparsifier ranks edges by
      // it.
      simmelianBackbone.setNetwork(network);
      simmelianBackbone.doAnalysis();
      final String simName = sparsifyer.getResultName() + "_strength";
      simmelianBackbone.setToAttribute(simName);
      strength = network.getEdgeAttributeManager()
          .getAttribute(simName);
      sparsifyer.setEdgeWeight(strength);
    }

    // retrieve sparse backbone mask
    AttributeInterface<Edge> sparseBackbone = null;
    // A binary attribute is already a mask, so getBool on the strength decides backbone membership
    // directly.
    if (backboneType == BackboneType.ATTRIBUTE_BINARY) {
      sparseBackbone = strength;
    } else {
      sparsifyer.setNetwork(network);
      sparsifyer.doAnalysis();
      sparsifyer.setToAttribute(sparsifyer.getResultName());
      sparseBackbone = network.getEdgeAttributeManager()
          .getAttribute(sparsifyer.getResultName());
    }

  }

  public void doLayout(final Network network) {
    if (network == null) {
      return;
    }

    // retrieve global link strength
    AttributeInterface<Edge> strength = null;

    // Elapsed time is converted from milliseconds to seconds, e.g. 1500 ms becomes 1.5.
    final long t1 = System.currentTimeMillis();
    if ((backboneType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC)
        || (backboneType == BackboneType.ATTRIBUTE_BINARY)) {
      strength = sparsifyer.mEdgeWeight;
    } else {
      simmelianBackbone.setNetwork(network);
      simmelianBackbone.doAnalysis();
      final String simName = sparsifyer.getResultName() + "_strength";
      simmelianBackbone.setToAttribute(simName);
      strength = network.getEdgeAttributeManager()
          .getAttribute(simName);
      sparsifyer.setEdgeWeight(strength);
    }

    // retrieve sparse backbone mask
    AttributeInterface<Edge> sparseBackbone = null;
    if (backboneType == BackboneType.ATTRIBUTE_BINARY) {
      sparseBackbone = strength;
    } else {
      sparsifyer.setNetwork(network);
      sparsifyer.doAnalysis();
      sparsifyer.setToAttribute(sparsifyer.getResultName());
      sparseBackbone =
          network.getEdgeAttributeManager()
              .getAttribute(sparsifyer.getResultName());
    }

    final long t2 = System.currentTimeMillis();
    double dt = (t2 - t1)*1.0/1000.0;
    if (Mediator.DEVEL_MODE) {
      System.out.println("Simmelian backbone (total) time:"+dt);
    }
    
    final Graph2D graph = network.getGraph2D();

    // delete weaklings
    if (removeEdges) {
      // Deletion is permanent and happens outside any hider, so these edges do not come back after
      // layout.
      for (Edge e : graph.getEdgeArray()) {
          if (!sparseBackbone.getBool(e)) {
              graph.removeEdge(e);
          }
      }
    }

    try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
      // hide weak edges while doing the layout if desired
      if (!removeEdges && doLayout) {
        for (Edge e : graph.getEdgeArray()) {
            if (!sparseBackbone.getBool(e)) {
                hider.hide(e);
            }
        }
      }

      // do layout; hidden edges are restored when the hider is closed
      if (doLayout) {
        LayoutUtils.doDefaultLayout(network);
      }
    }
    
    if (highlightBackbone) {
      
      // Backbone edges are hidden here so the gradient below only recolors the non-backbone edges;
      // they reappear when this hider closes.
      try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
          // color the non-backbone edges according to link strength in a bicolor gradient
          for (Edge e : graph.getEdgeArray()) {
              if (sparseBackbone.getBool(e)) {
                  hider.hide(e);
              }
          }
          // With a binary attribute both gradient ends are colorMin, so every non-backbone edge
          // gets one color.
          if (backboneType == BackboneType.ATTRIBUTE_BINARY) {
              interpolateEdgeColors(network, colorMin, colorMin, strength);
          } else {
            interpolateEdgeColors(network, colorMin, colorMax, strength);
          }
      }
      
      // highlight backbone with specified color
      EdgeCursor ec = graph.edges();
      // Runs after the hider has closed, so it walks all edges again and gives every backbone edge
      // the backbone color on top of the gradient.
      while (ec.ok()) {
          if (sparseBackbone.getBool(ec.edge())) {
              graph.getRealizer(ec.edge()).setLineColor(colorBackbone);
          }
          ec.next();
      }
    }
    // Edges are first z-ordered by strength, then by the mask, which is applied last.
    applyZLayerEdgeOrdering(network, strength);
    applyZLayerEdgeOrdering(network, sparseBackbone);

    // post clean-up
    sparsifyer.disposeMaps();
  }

  /**
   * Does nothing when no strength attribute exists; otherwise it maps strength onto a two-color
   * gradient over edges, ignoring the selection.
   */
  private void interpolateEdgeColors(final Network network, Color from, Color to, final AttributeInterface<Edge> strength) {
    if (strength == null) {
      return;
    }
    final EdgeColorVisualization edgeColorViz = new EdgeColorVisualization();
    edgeColorViz.setNetwork(network);
    edgeColorViz.setRespectSelection(false);
    edgeColorViz.setWeight(strength);
    edgeColorViz.setBicolor(from, to);
    edgeColorViz.doLayout();
  }

  /**
   * Skips a null attribute; otherwise orders edge drawing layers by the given attribute.
   */
  private static void applyZLayerEdgeOrdering(final Network network, final AttributeInterface<Edge> strength) {
    if (strength == null) {
      return;
    }
    final EdgeZLayerVisualization edgeZLayerViz = new EdgeZLayerVisualization();
    edgeZLayerViz.setNetwork(network);
    edgeZLayerViz.setWeight(strength);
    edgeZLayerViz.doLayout();
  }

  public BackboneSparsification getSparsifyer() {
    return this.sparsifyer;
  }

  /**
   * Only the three Simmelian-based types set a ranking type; the other two leave the analysis
   * untouched, since doLayout does not run it for them.
   */
  public void setBackboneType(final BackboneType match) {

    this.backboneType = match;

    switch (this.backboneType) {
      case QUADRILATERAL:
        simmelianBackbone
            .setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
        break;
      case SIMMELIAN:
        simmelianBackbone
            .setRankingType(AbstractSimmelianBackbone.RankingType.SIMMELIAN);
        break;

      case ATTRIBUTE_EMBEDDEDNESS_NUMERIC:
        simmelianBackbone
            .setRankingType(AbstractSimmelianBackbone.RankingType.ATTRIBUTE);
        break;
      default:
        break;
    }
  }

  public BackboneType getBackboneType() {
    return backboneType;
  }

  /**
   * The Layouter entry point always throws even though canLayout accepts every graph, because the
   * backbone needs the network's attribute managers.
   */
  @Override
  public void doLayout(final LayoutGraph g) {
    throw new IllegalArgumentException("please call method with network argument.");
  }

  // sparsifier setup methods

  public void setEdgeWeight(final AttributeInterface<Edge> edgeWeight) {
    // For attribute types the weight goes straight to the sparsifier; for the others it becomes
    // the input strength of the Simmelian analysis.
    if ((backboneType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC)
        || (backboneType == BackboneType.ATTRIBUTE_BINARY)) {
      sparsifyer.setEdgeWeight(edgeWeight);
    } else {
      simmelianBackbone.setEdgeStrength(edgeWeight);
    }
  }

  /**
   * When true, doLayout deletes weak edges instead of hiding them during layout.
   */
  public void setDeleteWeakEdges(final boolean deleteWeakEdges) {
    removeEdges = deleteWeakEdges;
  }

  public void setDoLayout(final boolean doLayout) {
    this.doLayout = doLayout;
  }

  public void setHighlightStrongEdges(final boolean highlliteBackbone) {
    this.highlightBackbone = highlliteBackbone;
  }
  
  public void setHighlightColors(Color min, Color max, Color backbone) {
    colorMin = min;
    colorMax = max;
    colorBackbone = backbone;
  }

  /**
   * Passed on unchanged to the Simmelian analysis, as are the strength type and maximum ranking
   * below.
   */
  public void setIncludeComparedDyad(final boolean includeDeg2Nodes) {
    simmelianBackbone.setIncludeComparedDyad(includeDeg2Nodes);
  }

  public void setStrengthType(
      final AbstractParametricSimmelianBackbone.StrengthType sType) {
    simmelianBackbone.setStrengthType(sType);
  }

  public void setMaxRanking(final int rankingMax) {
    simmelianBackbone.setMaxRanking(rankingMax);
  }

}//class BackboneLayout
