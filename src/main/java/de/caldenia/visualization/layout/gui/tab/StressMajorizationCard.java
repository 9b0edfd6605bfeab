/*
 * Builds the option panel for a stress majorization layouter and copies the chosen values into it.
 * initializePanel creates the items in three groups (link lengths, stability, orthogonal
 * ordering), each under its own heading. toggleOptionItemsEnabled then enables or disables
 * dependent items from the current dropdown and checkbox choices. setParameters reads every item
 * and hands the values, with the network, to the layouter the card owns. All item fields stay null
 * until initializePanel has run, so both other methods depend on it having been called first.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.util.NodeAttributeWrapper;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Configuration panel for the stress majorization layout algorithm.
 */
public final class StressMajorizationCard extends AbstractLayoutAlgorithmCard<StressMajorizationLayouter> {

  /**
   * Labels for the option items and headings. LENGTH serves both as the first heading and as the
   * label of the uniform link length item, and NONE labels the uniform entry in the two partial
   * ordering boxes.
   */
  private static final String CHANGING_STABILITY_VALUES = "changing stability values";
  private static final String MAXIMAL_STABILITY = "maximal stability";
  private static final String ATTRIBUTE = "attribute";
  private static final String EDGE_LENGTH_SCHEME = "link length scheme";
  private static final String MIN_VALUE = "length for min value";
  private static final String MAX_VALUE = "length for max value";
  private static final String STABILITY = "stability";
  private static final String ORTHOGONAL_ORDERING = "orthogonal ordering constraints";
  private static final String LENGTH = "link length";
  private static final String MAX_ITERATIONS = "max. iterations";
  private static final String INTERPOLATE_MIN_MAX = "interpolate min-max";
  private static final String METHOD = "criterion";
  private static final String PERCENTAGE = "(initial) stability";
  private static final String NONE = "everything";
  private static final String KEEP_X = "keep x coordinate";
  private static final String KEEP_Y = "keep y coordinate";
  private static final String PROCRUSTES = "use procrustes";
  private static final String HOLD_X_ORDER = "constraints on x axis";
  private static final String HOLD_Y_ORDER = "constraints on y axis";
  private static final String PARTIAL_X_ORDERING = "keep x ordering for";
  private static final String PARTIAL_Y_ORDERING = "keep y ordering for";
  private static final String X_ORDERING = "x ordering defined by";
  private static final String Y_ORDERING = "y ordering defined by";
  private static final String CURRENT_COORDINATES = "current coordinates";
  private static final String PARTIAL_SELECTION = "selection";
  private static final String COMPONENT_LAYOUT_STYLE = "<html>layout components<br>separately</html>";

  /**
   * The checkboxes and dropdowns registered with affectsOthers are exactly the ones whose values
   * toggleOptionItemsEnabled reads.
   */
  private BooleanOptionItem componentLayout;
  private BooleanOptionItem procrustes;
  private BooleanOptionItem interpolateEdgeLength;
  private BooleanOptionItem keepX;
  private BooleanOptionItem keepY;
  private BooleanOptionItem holdXOrdering;
  private BooleanOptionItem holdYOrdering;

  private DropdownOptionItem<StressMajorizationLayouter.LinkScheme> linkLengthScheme;
  private AttributeStructureComboBox<AttributeInterface<Edge>> attribute;
  private DropdownOptionItem<StressMajorizationLayouter.OnlineMethod> onlineMethod;
  private AttributeStructureComboBox<AttributeInterface<Node>> partialXBox;
  private AttributeStructureComboBox<AttributeInterface<Node>> partialYBox;
  private AttributeStructureComboBox<AttributeInterface<Node>> xOrdering;
  private AttributeStructureComboBox<AttributeInterface<Node>> yOrdering;
  private DropdownOptionItem<StressMajorizationLayouter.ChangingStabilities> changeStabilityValues;
  private LengthOptionItem length;
  private IntegerOptionItem maxIterations;
  private LengthOptionItem minLength;
  private LengthOptionItem maxLength;
  private PercentageOptionItem minStability;
  private PercentageOptionItem maxStability;

  /**
   * Creates a new instance of this card.
   * 
   * @param title
   *          the title the card will have
   * @param mediator
   *          the mediator
   */
  public StressMajorizationCard(String title, Mediator mediator) {
    // The card creates and owns its layouter instead of taking one from the caller.
    super(title, mediator, new StressMajorizationLayouter());
  }

  @Override
  protected void setParameters(Network network) {
    // Every value is passed whatever its enabled state, so a disabled item, such as the edge
    // attribute under the uniform scheme, still reaches the layouter.
    algorithm.setNetwork(network);
    algorithm.setLayoutComponentsSeparately(componentLayout.getValue());
    // The scheme, the uniform length and the edge attribute go in one call. Likewise, the
    // interpolation flag goes with both length bounds, and the two stability bounds go with their
    // change mode.
    algorithm.setLinkLengthScheme(linkLengthScheme.getValue(), length.getValue(), attribute.getValue());
    algorithm.setInterpolateEdgeLengths(interpolateEdgeLength.getValue(), minLength.getValue(), maxLength.getValue());
    algorithm.setStability(minStability.getValue(), maxStability.getValue(), changeStabilityValues.getValue());
    algorithm.setKeep(keepX.getValue(), keepY.getValue());
    algorithm.setMaxIterations(maxIterations.getValue());
    algorithm.setHold(holdXOrdering.getValue(), holdYOrdering.getValue());
    algorithm.setPartialAttributes(partialXBox.getValue(), partialYBox.getValue());
    algorithm.setOrderingAttributes(xOrdering.getValue(), yOrdering.getValue());
    algorithm.setOnlineMethod(onlineMethod.getValue());
    algorithm.setProcrustes(procrustes.getValue());
  }

  /**
   * NONE disables all three stability items, and INTERPOLATION enables only the initial stability.
   * Any other method enables the initial stability and the change mode, plus the maximal stability
   * when the change mode is not NONE. That last branch never disables the maximal stability, so it
   * relies on the earlier switch in toggleOptionItemsEnabled having done so.
   */
  private void toggleOnlineMethod() {
    switch (onlineMethod.getValue()) {
    case NONE:
      minStability.setEnabled(false);
      changeStabilityValues.setEnabled(false);
      maxStability.setEnabled(false);
      break;
    case INTERPOLATION:
      minStability.setEnabled(true);
      changeStabilityValues.setEnabled(false);
      maxStability.setEnabled(false);
      break;
    default:
      minStability.setEnabled(true);
      changeStabilityValues.setEnabled(true);
      if (changeStabilityValues.getValue() != StressMajorizationLayouter.ChangingStabilities.NONE) {
        maxStability.setEnabled(true);
      }
    }
  }

  /**
   * Uniform lengths enable only the single length. Attribute-based lengths enable the edge
   * attribute, the interpolation checkbox and both bounds; the bounds do not follow the checkbox.
   * Any other scheme value leaves all five items as they were.
   */
  private void toggleLengthScheme() {
    switch (linkLengthScheme.getValue()) {
    case UNIFORM:
      length.setEnabled(true);
      attribute.setEnabled(false);
      interpolateEdgeLength.setEnabled(false);
      minLength.setEnabled(false);
      maxLength.setEnabled(false);
      break;
    case ATTRIBUTE_VALUE:
      length.setEnabled(false);
      attribute.setEnabled(true);
      interpolateEdgeLength.setEnabled(true);
      minLength.setEnabled(true);
      maxLength.setEnabled(true);
    }
  }

  /**
   * Builds the x and y groups with the same shape: a checkbox that enables the group, a binary
   * node attribute box picking the nodes whose ordering is kept, and a numeric node attribute box
   * defining the order.
   */
  private void createOrthogonalPanel() {
    holdXOrdering = new BooleanOptionItem();
    affectsOthers(holdXOrdering);
    addOptionItem(holdXOrdering, HOLD_X_ORDER);
    // Shared by both ordering boxes; it returns null for any network, so choosing current
    // coordinates yields no attribute object.
    AttributeFactory<AttributeInterface<Node>> currentCoordinatesFactory = new AttributeFactory<AttributeInterface<Node>>(CURRENT_COORDINATES, null, AttributeStructure.AttributeScope.NODE) {

      @Override
      public AttributeInterface<Node> getAttribute(Network n) {
        return null;
      }
    };
    // Shared by both partial boxes; each call builds a new wrapper over the selection property of
    // that network's node attributes.
    final AttributeFactory<AttributeInterface<Node>> selectionFactory = new AttributeFactory<AttributeInterface<Node>>(PARTIAL_SELECTION, null, AttributeStructure.AttributeScope.NODE) {

      @Override
      public AttributeInterface<Node> getAttribute(Network n) {
        return new NodeAttributeWrapper(n.getNodeAttributeManager(), NodeAttributeWrapper.Property.SELECTION);
      }
    };
    partialXBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Binary);
    addOptionItem(partialXBox, PARTIAL_X_ORDERING);
    // The partial boxes get their uniform entry before the selection entry. The ordering boxes get
    // their extra entry first and then a uniform entry with a null label.
    partialXBox.addUniform(NONE);
    partialXBox.addExtraAttribute(selectionFactory);
    xOrdering = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Number);
    addOptionItem(xOrdering, X_ORDERING);
    xOrdering.addExtraAttribute(currentCoordinatesFactory);
    xOrdering.addUniform(null);
    holdYOrdering = new BooleanOptionItem();
    affectsOthers(holdYOrdering);
    addOptionItem(holdYOrdering, HOLD_Y_ORDER);
    partialYBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Binary);
    addOptionItem(partialYBox, PARTIAL_Y_ORDERING);
    partialYBox.addUniform(NONE);
    partialYBox.addExtraAttribute(selectionFactory);
    yOrdering = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, false, AttributeStructure.AttributeCategory.Number);
    yOrdering.addExtraAttribute(currentCoordinatesFactory);
    yOrdering.addUniform(null);
    addOptionItem(yOrdering, Y_ORDERING);
  }

  /**
   * Defaults are 250 iterations, initial stability 0.0, maximal stability 1.0 and procrustes off.
   * The online method and change mode start at the layouter's default constants.
   */
  private void createStabilitycPanel() {
    maxIterations = new IterationsOptionItem(250);
    addOptionItem(maxIterations, MAX_ITERATIONS);
    onlineMethod = new DropdownOptionItem<>(StressMajorizationLayouter.OnlineMethod.values());
    onlineMethod.setValue(StressMajorizationLayouter.DEFAULT_ONLINE_METHOD);
    affectsOthers(onlineMethod);
    addOptionItem(onlineMethod, METHOD);
    minStability = new PercentageOptionItem(0.0);
    addOptionItem(minStability, PERCENTAGE);
    changeStabilityValues = new DropdownOptionItem<>(StressMajorizationLayouter.ChangingStabilities.values());
    changeStabilityValues.setValue(StressMajorizationLayouter.DEFAULT_STABILITY_VALUES);
    affectsOthers(changeStabilityValues);
    addOptionItem(changeStabilityValues, CHANGING_STABILITY_VALUES);
    maxStability = new PercentageOptionItem(1.0);
    addOptionItem(maxStability, MAXIMAL_STABILITY);
    keepX = new BooleanOptionItem();
    addOptionItem(keepX, KEEP_X);
    keepY = new BooleanOptionItem();
    addOptionItem(keepY, KEEP_Y);
    procrustes = new BooleanOptionItem();
    procrustes.setValue(false);
    addOptionItem(procrustes, PROCRUSTES);
  }

  /**
   * Component-wise layout starts on. The uniform length defaults to 200, and the attribute-based
   * bounds default to 20 and 300 with interpolation on. Only numeric edge attributes are offered.
   */
  private void createLengthPanel() {
    componentLayout = new BooleanOptionItem();
    componentLayout.setValue(true);
    addOptionItem(componentLayout,COMPONENT_LAYOUT_STYLE);
    linkLengthScheme = new DropdownOptionItem<>(StressMajorizationLayouter.LinkScheme.values());
    linkLengthScheme.setValue(StressMajorizationLayouter.DEFAULT_LINK_LENGTH_SCHEME);
    affectsOthers(linkLengthScheme);
    addOptionItem(linkLengthScheme, EDGE_LENGTH_SCHEME);
    length = new LengthOptionItem(200);
    addOptionItem(length, LENGTH);
    attribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
    addOptionItem(attribute, ATTRIBUTE);
    interpolateEdgeLength = new BooleanOptionItem();
    interpolateEdgeLength.setValue(true);
    addOptionItem(interpolateEdgeLength, INTERPOLATE_MIN_MAX);
    minLength = new LengthOptionItem(20);
    addOptionItem(minLength, MIN_VALUE);
    maxLength = new LengthOptionItem(300);
    addOptionItem(maxLength, MAX_VALUE);
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // The change mode sets the maximal stability first: NONE disables it, INTERPOLATE enables it,
    // and other modes leave it untouched. toggleOnlineMethod then overrides this, so under online
    // method NONE or INTERPOLATION the maximal stability ends disabled even with INTERPOLATE.
    // Swapping the two steps would let the change mode re-enable it.
    switch (changeStabilityValues.getValue()) {
    case NONE:
      maxStability.setEnabled(false);
      break;
    case INTERPOLATE:
      maxStability.setEnabled(true);
      break;
    default:
      break;
    }

    // Each axis checkbox switches its partial box and its ordering box together.
    if (holdXOrdering.getValue()) {
      partialXBox.setEnabled(true);
      xOrdering.setEnabled(true);
    } else {
      partialXBox.setEnabled(false);
      xOrdering.setEnabled(false);
    }
    if (holdYOrdering.getValue()) {
      partialYBox.setEnabled(true);
      yOrdering.setEnabled(true);
    } else {
      partialYBox.setEnabled(false);
      yOrdering.setEnabled(false);
    }
    toggleLengthScheme();
    toggleOnlineMethod();
  }

  @Override
  protected void initializePanel() {
    // Each heading is added immediately before the items of its group.
    addHeading(LENGTH);
    createLengthPanel();
    addHeading(STABILITY);
    createStabilitycPanel();
    addHeading(ORTHOGONAL_ORDERING);
    createOrthogonalPanel();
  }
}
