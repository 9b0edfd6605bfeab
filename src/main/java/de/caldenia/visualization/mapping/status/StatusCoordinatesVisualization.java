/*
 * Places a network's nodes from one or two node attributes, either by writing the values straight
 * into node centres or by scaling each mapped axis into the visible view with a
 * StatusCoordinatesDrawer. doLayout opens folder nodes first and closes them afterwards. It hides
 * unselected nodes for the duration when the selection is respected, then refreshes group node
 * bounds and fits the window. The setters choose the attributes, the mapped axes and which axes
 * get a background, and take effect on the next doLayout.
 */
package de.caldenia.visualization.mapping.status;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.mapping.ProminenceModel;
import de.caldenia.visualization.mapping.ProminenceVisualization;
import de.caldenia.visualization.mapping.Visualization;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * A visualization that positions nodes along the x and/or y axis according
 * to attribute values.
 */
public class StatusCoordinatesVisualization extends ProminenceVisualization {

  private static final Logger logger = Logger.getLogger(StatusCoordinatesVisualization.class);

  /**
   * When set, attribute values become centre coordinates as they are, with no scaling and no
   * background.
   */
  private boolean useAsRealCoords;
  private boolean mapToX;
  private boolean mapToY;
  private boolean drawBGforX;
  private boolean drawBGforY;

  private AttributeInterface<Node> x_attr;
  private AttributeInterface<Node> y_attr;
  /**
   * Limits the layout to selected nodes, but only when at least one node is selected.
   */
  private boolean respectSelection;

  @Override
  public void doLayout() {
    Graph2D graph = net.getGraph2D();
    // if folderNodes are existing, open them first
    List<Node> folders = new ArrayList<Node>();
    if (net instanceof HierarchyNetwork) {
      HierarchyNetwork h = (HierarchyNetwork) net;
      // Opened folders are remembered so that exactly these are closed again after the layout.
      for (Node n : graph.getNodeArray()) {
        if (h.isFolderNode(n)) {
          folders.add(n);
          h.openFolder(n);
        }
      }
    }
    // temporary hide the unneeded nodes
    try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
      if (respectSelection && graph.selectedNodes().size() > 0) {
        for (Node node : graph.getNodeArray()) {
          // if this node is not selected it should be hidden
          if (!graph.getRealizer(node).isSelected()) {
            hider.hide(node);
          }
        }
      }
      if (useAsRealCoords) {
        // store x and y in the realizer
        for (Node node : graph.getNodeArray()) {
          if (mapToX) {
            graph.getRealizer(node).setCenterX(x_attr.getDouble(node));
          }
          if (mapToY) {
            graph.getRealizer(node).setCenterY(y_attr.getDouble(node));
          }
        }
      } else {
        // When only X gets a background, Y is laid out first so that X runs last; in every other
        // case X runs first. The later pass reads the network's current background drawable when
        // it picks its partner.
        if (drawBGforX && !drawBGforY) {
          if (mapToY) {
            layoutToScale(Visualization.Orientation.BOTTOM_TOP, drawBGforY);
          }
          if (mapToX) {
            layoutToScale(Visualization.Orientation.LEFT_RIGHT, drawBGforX);
          }
        } else {
          if (mapToX) {
            layoutToScale(Visualization.Orientation.LEFT_RIGHT, drawBGforX);
          }
          if (mapToY) {
            layoutToScale(Visualization.Orientation.BOTTOM_TOP, drawBGforY);
          }
        }
      }
    }

    if (net instanceof HierarchyNetwork) {
      HierarchyNetwork h = (HierarchyNetwork) net;
      for (Node n : folders) {
        h.closeGroupNode(n);
      }
    }
    // update all groupNodes
    for (Node n : graph.getNodeArray()) {
      NodeRealizer realizer = graph.getRealizer(n);
      if (realizer instanceof CaldeniaGroupNodeRealizer) {
        ((CaldeniaGroupNodeRealizer) realizer).updateAutoSizeBounds();
      }
    }
    // Fitting is skipped when no window exists.
    if (Mediator.getInstance().getWindow() != null) {
      Mediator.getInstance().getWindow().doFitContent();
    }
  }

  /**
   * Lays out one axis with a fresh model built from that axis's attribute. init and clear bracket
   * the pass, and clear runs even if the layout throws.
   */
  private void layoutToScale(Visualization.Orientation orientation, boolean drawBackground) {
    init();
    try {

      model = new ProminenceModel(net, orientation == Visualization.Orientation.LEFT_RIGHT ? x_attr : y_attr, 0, true);

      Graph2DView view = net.getGraph2D().getCurrentView();
      StatusCoordinatesDrawer drawer = new StatusCoordinatesDrawer();
      drawer.setModel(model);
      drawer.setDrawingArea(view.getVisibleRect(), view.getGraph2D().getBoundingBox(), orientation);
      drawer.assignCoordinates(drawBackground);
      drawer.clear();

    } finally {
      clear();
    }

  }

  @Override
  public String getName() {
    return "Status Coordinates";
  }

  @Override
  public String getProperty() {
    return "Property.ParallelCoord";
  }

  /*
   * setter
   */

  public void setUseAsRealCoords(boolean flag) {
    useAsRealCoords = flag;
  }

  public void setXAttribute(AttributeInterface<Node> attr) {
    x_attr = attr;
  }

  public void setYAttribute(AttributeInterface<Node> attr) {
    y_attr = attr;
  }

  public void setMapToX(boolean flag) {
    mapToX = flag;
  }

  public void setMapToY(boolean flag) {
    mapToY = flag;
  }

  public void setdrawBGforX(boolean drawBackground) {
    drawBGforX = drawBackground;
  }

  public void setdrawBGforY(boolean drawBackground) {
    drawBGforY = drawBackground;
  }

  public void setRespectSelection(boolean value) {
    respectSelection = value;
  }

}
