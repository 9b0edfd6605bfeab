/*
 * Configures a VoronoiDiagramClusterBusting layouter. The user picks either a rectangle given by
 * two margins or a custom convex polygon typed as SVG point text, plus an iteration count.
 * toggleOptionItemsEnabled enables only the inputs of the chosen polygon type, and setParameters
 * applies the same choice when copying values to the layouter.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.visualization.layout.VoronoiDiagramClusterBusting;

public class VoronoiDiagramClusterBustingLayoutCard extends AbstractLayoutAlgorithmCard<VoronoiDiagramClusterBusting> {

  /**
   * Same object as the algorithm handed to the superclass, kept under its concrete type for the
   * setter calls.
   */
  private VoronoiDiagramClusterBusting algo;
  private String RECTANGLE = "rectangle";
  private String CUSTOM = "custom";
  private LengthOptionItem leftRightMargin;
  private LengthOptionItem topBottomMargin;
  private DropdownOptionItem<String> polygonOptionItem;
  private TextOptionItem svgParse;
  private IterationsOptionItem iterations;

  public VoronoiDiagramClusterBustingLayoutCard(String title, Mediator mediator, VoronoiDiagramClusterBusting algo) {
    super(title, mediator, algo);
    this.algo = algo;
  }

  @Override
  protected void initializePanel() {
    addHeading("root polygon");
    polygonOptionItem = new DropdownOptionItem<String>(new String[] { RECTANGLE, CUSTOM });
    polygonOptionItem.setValue(RECTANGLE);
    addOptionItem(polygonOptionItem, "type");
    affectsOthers(polygonOptionItem);

    leftRightMargin = new LengthOptionItem(150.0);
    addOptionItem(leftRightMargin, "left-right margin");
    topBottomMargin = new LengthOptionItem(150.0);
    addOptionItem(topBottomMargin, "top-bottom margin");
    svgParse = new TextOptionItem();
    // The default text lists the four corners of a 1300 by 700 rectangle starting at the origin.
    svgParse.setValue("0,0 0,700 1300,700 1300,0");
    addOptionItem(svgParse, "convex polygon (svg)");
    svgParse.setToolTip("<html>list of points defining a convex polygon as in SVG format <br>e.g., triangle: 200,10 250,190 160,210</html>");

    addHeading("cluster busting");
    iterations = new IterationsOptionItem(20);
    addOptionItem(iterations, "iterations");
  }

  @Override
  protected void setParameters(Network network) {
    if (polygonOptionItem.getValue().equals(RECTANGLE)) {
      // Margins are truncated to whole numbers, so 150.9 becomes 150, and the polygon is cleared.
      // In custom mode the card does not set the margins at all.
      algo.setLeftRightMargin(leftRightMargin.getValue().intValue());
      algo.setTopBottomMargin(topBottomMargin.getValue().intValue());
      algo.setPolygon(null);
    } else {
      algo.setPolygon(svgParse.getValue());
    }
    // Iterations and network are set in both polygon modes.
    algo.setIterations(iterations.getValue());
    algo.setNetwork(network);
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // Mirrors the branch in setParameters, so only the inputs that will be applied are editable.
    if (polygonOptionItem.getValue().equals(RECTANGLE)) {
      leftRightMargin.setEnabled(true);
      topBottomMargin.setEnabled(true);
      svgParse.setEnabled(false);
    } else {
      leftRightMargin.setEnabled(false);
      topBottomMargin.setEnabled(false);
      svgParse.setEnabled(true);
    }
  }
}
