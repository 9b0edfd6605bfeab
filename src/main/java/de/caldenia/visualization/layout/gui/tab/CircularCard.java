/*
 * Builds the options panel for a partitioned circular layouter and copies its values into the
 * layouter before each run. initializePanel creates the option items under general, partition and
 * tree headings. toggleOptionItemsEnabled enables or disables dependent items based on the radius
 * checkbox and the layout style. setParameters turns the dropdown enums into byte constants and
 * copies every item into the layouter, its single-cycle options and its tree options. It also
 * installs a GroupLayoutConfigurator on the network's graph, which cleanup undoes in the same run.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DegreeOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import org.calderio.graphml.circular.PartitionedCircularLayouter;
import org.calderio.graphml.circular.SingleCycleOptions;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.q.GroupingKey;
import org.calderio.graphml.Q.GroupLayoutConfigurator;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.K.TreeOptions;

public final class CircularCard<T extends PartitionedCircularLayouter> extends
    AbstractLayoutAlgorithmCard<T> {

  private static final String GENERAL = "general";
  private static final String PARTITION = "partition";
  private static final String TREE = "tree";

  /**
   * Shared label, used for both the general style dropdown and the partition style dropdown, each
   * under its own heading.
   */
  private static final String STYLE = "layout style";

  private static final String USE_DRAWING_AS_SKETCH = "use drawing as sketch";

  private static final String MINIMAL_NODE_DISTANCE = "minimal node distance";
  private static final String CHOOSE_RADIUS_AUTOMATICALLY = "best radius";
  private static final String FIXED_RADIUS = "fixed radius";

  private static final String PREFERRED_CHILD_WEDGE = "preferred child wedge";
  private static final String MINIMAL_LINK_LENGTH = "minimum link length";
  private static final String COMPACTNESS_FACTOR = "compactness factor";
  private static final String ALLOW_OVERLAPS = "allow overlaps";

  private static final int MIN_NODE_DISTACE = 0;
  private static final int MAX_NODE_DISTANCE = 1000;
  private static final int INITIAL_NODE_DISTANCE = 150;

  private static final int MIN_FIXED_RADIUS = 50;
  private static final int MAX_FIXED_RADIUS = 800;
  private static final int INITIAL_FIXED_RADIUS = 200;

  private static final int INITIAL_CHILD_WEDGE = 340;

  private static final int MIN_LINK_LENGTH = 5;
  private static final int MAX_LINK_LENGTH = 400;
  private static final int INITIAL_LINK_LENGTH = 40;

  private static final int INITIAL_DEVIATION = 90;

  private static final double MIN_FACTOR = 0.1;
  private static final double MAX_FACTOR = 0.9;
  private static final double INITIAL_FACTOR = 0.5;

  private DropdownOptionItem<LayoutStyle> generalStyle;
  private BooleanOptionItem useDrawingAsSketch;

  private DropdownOptionItem<PartitionStyle> partitionStyle;
  private IntegerOptionItem minimalNodeDistance;
  private BooleanOptionItem chooseRadius;
  private IntegerOptionItem fixedRadius;
  private DegreeOptionItem childWedge;
  private LengthOptionItem linkLength;
  private MultipleLimitDoubleOptionItem compactnessFactor;
  private BooleanOptionItem allowOverlaps;

  /**
   * Created fresh in setParameters and set back to null in cleanup, so it only holds a value
   * between those two calls of one run.
   */
  private GroupLayoutConfigurator grouplayoutconfigurator;

  /**
   * Display text comes from toString, while the layouter receives the byte from
   * getLayoutStyleConstant. For example, CUSTOM_GROUPS shows "custom groups" and sends 2.
   */
  private enum LayoutStyle {
    SINGLE_CYCLE, BCC_COMPACT, BCC_ISOLATED, CUSTOM_GROUPS;

    @Override
    public String toString() {
      switch (this) {
        case BCC_COMPACT:
          return "BCC compact";
        case BCC_ISOLATED:
          return "BCC isolated";
        case CUSTOM_GROUPS:
          return "custom groups";
        case SINGLE_CYCLE:
          return "single cycle";
        default:
          throw new IllegalArgumentException();
      }
    }

    /**
     * Maps each style to the byte passed to setLayoutStyle. The throw after the switch is needed
     * because a switch without a default does not count as returning on every path, even though
     * all four constants return inside it.
     */
    private byte getLayoutStyleConstant() {
      switch (this) {
        case BCC_COMPACT:
          return 0;
        case BCC_ISOLATED:
          return 1;
        case CUSTOM_GROUPS:
          return 2;
        case SINGLE_CYCLE:
          return 3;
      }
      throw new IllegalArgumentException();
    }
  }

  /**
   * Same pattern as LayoutStyle: CIRCLE sends 0, DISK sends 1 and ORGANIC_DISK sends 2 through
   * getPartitionStyleConstant.
   */
  private enum PartitionStyle {
    CIRCLE, DISK, ORGANIC_DISK;

    @Override
    public String toString() {
      switch (this) {
        case CIRCLE:
          return "circle";
        case DISK:
          return "disk";
        case ORGANIC_DISK:
          return "organic disk";
        default:
          throw new IllegalArgumentException();
      }
    }

    private byte getPartitionStyleConstant() {
      switch (this) {
        case CIRCLE:
          return 0;
        case DISK:
          return 1;
        case ORGANIC_DISK:
          return 2;
      }
      throw new IllegalArgumentException();
    }
  }

  public CircularCard(String name, Mediator m, T circularLayouter) {
    super(name, m, circularLayouter);
  }

  @Override
  protected void setParameters(Network n) {
    algorithm.setLayoutStyle(generalStyle.getValue().getLayoutStyleConstant());
    algorithm.setFromSketch(useDrawingAsSketch.getValue().booleanValue());

    algorithm.setPartitionStyle(partitionStyle.getValue().getPartitionStyleConstant());

    // Single-cycle settings go to the options object returned by the layouter, not to the layouter
    // itself. fixedRadius is copied even while automatic radius is checked.
    final SingleCycleOptions cl = algorithm.getSingleCycleOptions();
    cl.setMinimalNodeDistance(minimalNodeDistance.getValue().intValue());
    cl.setAutoRadius(chooseRadius.getValue().booleanValue());
    cl.setFixedRadius(fixedRadius.getValue().intValue());

    final TreeOptions rtl = algorithm.getTreeOptions();
    // The degree and length items hold doubles. Math.round before the int cast rounds to the
    // nearest value, so a wedge of 339.6 becomes 340 instead of being truncated to 339.
    rtl.setPreferredChildWedge((int) Math.round(childWedge.getValue().doubleValue()));
    rtl.setMinimalEdgeLength((int) Math.round(linkLength.getValue().doubleValue()));
    rtl.setCompactnessFactor(compactnessFactor.getValue().doubleValue());
    rtl.setAllowOverlaps(allowOverlaps.getValue().booleanValue());

    Graph2D g = n.getGraph2D();
    // A new configurator is created on the current graph for each run, and cleanup calls
    // restoreProviders on this same instance.
    grouplayoutconfigurator = new GroupLayoutConfigurator(g);
    grouplayoutconfigurator.registerProviders();

    // For custom groups, the data provider found under e.c is registered again under a.CIRCLE_ID_KEY.
    // Cleanup removes it under the same condition.
    if (generalStyle.getValue().equals(LayoutStyle.CUSTOM_GROUPS)) {
      DataProvider groups = g.getDataProvider(GroupingKey.NODE_GROUP_KEY);
      g.addDataProvider(PartitionedCircularLayouter.CIRCLE_ID_KEY, groups);
    }
  }

  @Override
  public void cleanup(Network n) {
    Graph2D g = n.getGraph2D();
    if (generalStyle.getValue().equals(LayoutStyle.CUSTOM_GROUPS)) {
      g.removeDataProvider(PartitionedCircularLayouter.CIRCLE_ID_KEY);
    }
    grouplayoutconfigurator.restoreProviders();
    grouplayoutconfigurator = null;
    super.cleanup(n);
  }

  @Override
  protected void initializePanel() {

    addHeading(GENERAL);

    generalStyle = new DropdownOptionItem<LayoutStyle>(LayoutStyle.values());
    addOptionItem(generalStyle, STYLE);

    useDrawingAsSketch = new BooleanOptionItem();
    addOptionItem(useDrawingAsSketch, USE_DRAWING_AS_SKETCH);

    addHeading(PARTITION);

    partitionStyle = new DropdownOptionItem<PartitionStyle>(PartitionStyle.values());
    addOptionItem(partitionStyle, STYLE);

    minimalNodeDistance =
        new IntegerOptionItem(INITIAL_NODE_DISTANCE, MIN_NODE_DISTACE, Integer.MAX_VALUE,
            MIN_NODE_DISTACE, MAX_NODE_DISTANCE, 100);
    addOptionItem(minimalNodeDistance, MINIMAL_NODE_DISTANCE);

    chooseRadius = new BooleanOptionItem();
    // Automatic radius starts checked, which is why fixedRadius is disabled at the end of this
    // method.
    chooseRadius.setValue(Boolean.valueOf(true));
    addOptionItem(chooseRadius, CHOOSE_RADIUS_AUTOMATICALLY);

    fixedRadius =
        new IntegerOptionItem(INITIAL_FIXED_RADIUS, 0, Integer.MAX_VALUE,
            MIN_FIXED_RADIUS, MAX_FIXED_RADIUS, 50);
    addOptionItem(fixedRadius, FIXED_RADIUS);

    addHeading(TREE);

    childWedge = new DegreeOptionItem(INITIAL_CHILD_WEDGE, DegreeOptionItem.Mode.ANGLE);
    addOptionItem(childWedge, PREFERRED_CHILD_WEDGE);

    linkLength = new LengthOptionItem(INITIAL_LINK_LENGTH);
    addOptionItem(linkLength, MINIMAL_LINK_LENGTH);

    // A FactorOptionItem stored in a MultipleLimitDoubleOptionItem field, starting at 0.5 within
    // the range 0.1 to 0.9.
    compactnessFactor = new FactorOptionItem(INITIAL_FACTOR, MIN_FACTOR, MAX_FACTOR);
    addOptionItem(compactnessFactor, COMPACTNESS_FACTOR);

    allowOverlaps = new BooleanOptionItem();
    addOptionItem(allowOverlaps, ALLOW_OVERLAPS);

    // childWedge, linkLength and compactnessFactor start disabled, which is what
    // toggleOptionItemsEnabled sets for a single-cycle style.
    affectsOthers(chooseRadius);
    fixedRadius.setEnabled(false);
    affectsOthers(generalStyle);
    childWedge.setEnabled(false);
    linkLength.setEnabled(false);
    compactnessFactor.setEnabled(false);
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // Tree options are active for any style other than SINGLE_CYCLE, and compactnessFactor only
    // for CUSTOM_GROUPS. For example, BCC_COMPACT enables wedge, link length and overlaps but
    // leaves compactness disabled. fixedRadius is editable only while automatic radius is
    // unchecked.
    fixedRadius.setEnabled(!chooseRadius.getValue());
    boolean treeStyle = generalStyle.getValue() != LayoutStyle.SINGLE_CYCLE;
    childWedge.setEnabled(treeStyle);
    linkLength.setEnabled(treeStyle);
    compactnessFactor.setEnabled(generalStyle.getValue() == LayoutStyle.CUSTOM_GROUPS);
    allowOverlaps.setEnabled(treeStyle);
  }
}
