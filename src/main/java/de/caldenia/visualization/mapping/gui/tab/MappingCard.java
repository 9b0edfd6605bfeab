/*
 * Builds the mapping tab as a chooser of six property choosers (color, size, style, label,
 * coordinates and z-layer), each filled with algorithm cards. Every algorithm card gets a display
 * name, the one mediator passed to the constructor, and its own new visualization object, so the
 * cards share the mediator but no visualization instance. Each chooser is filled completely before
 * it is added to this card, and the chooser order here is the order in which addCards receives
 * them. The color chooser gets an extra node diagram card only when Mediator.DEVEL_MODE is set at
 * construction time.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.visualization.mapping.EdgeZLayerVisualization;
import de.caldenia.visualization.mapping.NodeZLayerVisualization;
import de.caldenia.visualization.mapping.color.EdgeColorVisualization;
import de.caldenia.visualization.mapping.color.EdgeLabelColorVisualization;
import de.caldenia.visualization.mapping.color.NodeBorderColorVisualization;
import de.caldenia.visualization.mapping.color.NodeColorVisualization;
import de.caldenia.visualization.mapping.color.NodeLabelColorVisualization;
import de.caldenia.visualization.mapping.diagram.NodeDiagram;
import de.caldenia.visualization.mapping.diagram.NodeDiagramCard;
import de.caldenia.visualization.mapping.label.EdgeLabelVisualization;
import de.caldenia.visualization.mapping.label.NodeLabelVisualization;
import de.caldenia.visualization.mapping.osm.OSMCoordinateVisualization;
import de.caldenia.visualization.mapping.polar.PolarCoordinatesVisualization;
import de.caldenia.visualization.mapping.shape.EdgeShapeVisualization;
import de.caldenia.visualization.mapping.shape.NodeShapeVisualization;
import de.caldenia.visualization.mapping.size.EdgeLabelSizeVisualization;
import de.caldenia.visualization.mapping.size.EdgeWidthVisualization;
import de.caldenia.visualization.mapping.size.NodeAreaVisualization;
import de.caldenia.visualization.mapping.size.NodeHeightVisualization;
import de.caldenia.visualization.mapping.size.NodeLabelSizeVisualization;
import de.caldenia.visualization.mapping.size.NodeWidthVisualization;
import de.caldenia.visualization.mapping.status.StatusCoordinatesVisualization;
import de.caldenia.visualization.mapping.template.EdgeTemplateVisualization;
import de.caldenia.visualization.mapping.template.NodeTemplateVisualization;

/**
 * Top-level chooser for the mapping tab; its entries are the property choosers built in the
 * constructor, not algorithm cards directly.
 */
@SuppressWarnings("boxing")
public class MappingCard extends DropdownChooseCard {

  /**
   * @param mediator
   *          mediator object
   */
  public MappingCard(Mediator mediator) {
    // Uses the key "type" where the nested choosers all use PROPERTY_BOX_LABEL, since this outer
    // card holds the property choosers and each inner one holds the algorithm cards for one
    // property.
    super("type", "mapping");

    DropdownChooseCard colorChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "color");

    // Each color card wraps a fresh visualization for one drawable part (node fill, node border,
    // link, and the two label kinds) together with the shared mediator.
    ColorAlgorithmCard nodeColorAlgorithmCard = new ColorAlgorithmCard<>("node color", mediator, new NodeColorVisualization());
    ColorAlgorithmCard nodeBorderColorAlgorithmCard = new ColorAlgorithmCard<>("node border color", mediator, new NodeBorderColorVisualization());
    ColorAlgorithmCard edgeColorAlgorithmCard = new ColorAlgorithmCard<>("link color", mediator, new EdgeColorVisualization());
    ColorAlgorithmCard nodeLabelColorAlgorithmCard = new ColorAlgorithmCard<>("node label color", mediator, new NodeLabelColorVisualization());
    ColorAlgorithmCard edgeLabelColorAlgorithmCard = new ColorAlgorithmCard<>("link label color", mediator, new EdgeLabelColorVisualization());

    // The order passed here, not the construction order above, fixes the sequence: node label
    // color comes before link color.
    colorChooser.addCards(nodeColorAlgorithmCard, nodeBorderColorAlgorithmCard, nodeLabelColorAlgorithmCard, edgeColorAlgorithmCard, edgeLabelColorAlgorithmCard);

    // add node diagram algorithm card to the color card if we are in devel mode
    if (Mediator.DEVEL_MODE) {
      // Added in a separate call after the five standard cards, so it follows them in the color
      // chooser.
      NodeDiagramCard nodeDiagramAlgorithmCard = new NodeDiagramCard("node color diagram", mediator, new NodeDiagram());
      colorChooser.addCards(nodeDiagramAlgorithmCard);
    }
    // Registered only after all its cards are in place, including the optional diagram card.
    addCards(colorChooser);

    DropdownChooseCard sizeChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "size");

    SizeAlgorithmCard nodeWidthAndHeightAlgorithmCard = new SizeAlgorithmCard<>("node area", mediator, new NodeAreaVisualization());
    SizeAlgorithmCard nodeWidthAlgorithmCard = new SizeAlgorithmCard<>("node width", mediator, new NodeWidthVisualization());
    SizeAlgorithmCard nodeHeightAlgorithmCard = new SizeAlgorithmCard<>("node height", mediator, new NodeHeightVisualization());
    SizeAlgorithmCard edgeThicknessAlgorithmCard = new SizeAlgorithmCard<>("link width", mediator, new EdgeWidthVisualization());
    SizeAlgorithmCard nodeLabelFontSizeAlgorithmCard = new SizeAlgorithmCard<>("node label size", mediator, new NodeLabelSizeVisualization());
    SizeAlgorithmCard edgeLabelFontSizeAlgorithmCard = new SizeAlgorithmCard<>("link label size", mediator, new EdgeLabelSizeVisualization());

    // Again the argument order differs from construction: node label size is placed before link
    // width.
    sizeChooser.addCards(nodeWidthAndHeightAlgorithmCard, nodeWidthAlgorithmCard, nodeHeightAlgorithmCard, nodeLabelFontSizeAlgorithmCard, edgeThicknessAlgorithmCard, edgeLabelFontSizeAlgorithmCard);

    addCards(sizeChooser);

    DropdownChooseCard styleChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "style");

    // Shape and template cards take an attribute scope, NODE or EDGE, besides the visualization;
    // the color, size and label cards get no scope argument.
    ShapeAlgorithmCard nodeShapeAlgorithmCard = new ShapeAlgorithmCard<>("node shape", mediator, AttributeStructure.AttributeScope.NODE, new NodeShapeVisualization());
    TemplateAlgorithmCard nodeTemplateAlgorithmCard = new TemplateAlgorithmCard<>("node template", mediator, AttributeStructure.AttributeScope.NODE,
        new NodeTemplateVisualization());
    ShapeAlgorithmCard lineStyleAlgorithmCard = new ShapeAlgorithmCard<>("line style", mediator, AttributeStructure.AttributeScope.EDGE, new EdgeShapeVisualization());
    TemplateAlgorithmCard edgeTemplateAlgorithmCard = new TemplateAlgorithmCard<>("link template", mediator, AttributeStructure.AttributeScope.EDGE,
        new EdgeTemplateVisualization());

    styleChooser.addCards(nodeShapeAlgorithmCard, nodeTemplateAlgorithmCard, lineStyleAlgorithmCard, edgeTemplateAlgorithmCard);

    addCards(styleChooser);

    DropdownChooseCard labelChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "label");

    LabelAlgorithmCard nodeLabelAlgorithmCard = new LabelAlgorithmCard<>("node label", mediator, new NodeLabelVisualization());
    LabelAlgorithmCard edgeLabelAlgorithmCard = new LabelAlgorithmCard<>("link label", mediator, new EdgeLabelVisualization());

    labelChooser.addCards(nodeLabelAlgorithmCard, edgeLabelAlgorithmCard);

    addCards(labelChooser);

    /* 2D coordinate card */
    DropdownChooseCard coordinateLayoutChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "coordinates");

    // Unlike the other groups, each coordinate card has its own non-generic class, one per
    // projection: cartesian, polar and Mercator geographic.
    StatusCoordinateAlgorithmCard genericCoordinateAlgorithmCard = new StatusCoordinateAlgorithmCard("cartesian", mediator, new StatusCoordinatesVisualization());
    PolarCoordinateAlgorithmCard polarCheckCard = new PolarCoordinateAlgorithmCard("polar", mediator, new PolarCoordinatesVisualization());
    OSMCoordinateAlgorithmCard osmCheckCard = new OSMCoordinateAlgorithmCard("geographic (mercator)", mediator, new OSMCoordinateVisualization());

    coordinateLayoutChooser.addCards(genericCoordinateAlgorithmCard, polarCheckCard, osmCheckCard);

    addCards(coordinateLayoutChooser);

    DropdownChooseCard zLayerChooser = new DropdownChooseCard(PROPERTY_BOX_LABEL, "z-layer");

    ZLayerVisualizationAlgorithmCard nodeZLayerVisualizationAlgorithmCard = new ZLayerVisualizationAlgorithmCard<>("node z-layer", mediator, new NodeZLayerVisualization());
    ZLayerVisualizationAlgorithmCard edgeZLayerVisualizationAlgorithmCard = new ZLayerVisualizationAlgorithmCard<>("link z-layer", mediator, new EdgeZLayerVisualization());

    zLayerChooser.addCards(nodeZLayerVisualizationAlgorithmCard, edgeZLayerVisualizationAlgorithmCard);
    // The z-layer chooser is added last, so it ends the sequence of property choosers.
    addCards(zLayerChooser);
  }

  /**
   * Shared first argument of all six property choosers; as a static constant it can be used in the
   * constructor even though it is declared below it.
   */
  private static final String PROPERTY_BOX_LABEL = "property";
}
