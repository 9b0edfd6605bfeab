/*
 * Edits the visual properties of one or more graph nodes, or of the node template when no nodes
 * are given. getRealizers turns per-network node collections into matching lists of realizers,
 * using the attribute managers that setManagerSet stored in the same network order.
 * updateGeneralItems and updateLabelItems show each value that all realizers share and flag
 * differing fields unused. applyGeneralValues and applyLabelValues write back only the fields not
 * flagged unused. The shape arrays built in createGeneralTab must exist before updateGeneralItems
 * swaps the shape combo's model.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.external.LineCellRenderer;
import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;
import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.gui.util.NodeLabelPositions;
import de.caldenia.util.CompareUtils;
import de.caldenia.util.Lang;
import de.caldenia.visualization.mapping.NodeRealizerIconRenderer;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.h.Node;

@SuppressWarnings("serial")
public class NodeProperty extends AbstractPropertyDialog<Node, NodeRealizer> {

	/**
	 * UID of the NodeProperty class for serialization.
	 */
	private static final long serialVersionUID = -1401782765362015897L;

	/**
	 * Label model combo; its listener, added in createLabelPositionItems, refills the position
	 * combo through changeModel.
	 */
	private JComboBox<String> positionCombo;
	/**
	 * Shape choices for ordinary nodes; updateGeneralItems switches the shape combo to the group
	 * list below whenever any edited realizer is a group node.
	 */
	private ShapeNodeRealizer[] nodeShapes;
	private ShapeNodeRealizer[] nodeShapesWithPolygon;

	/**
	 * Creates a node Property dialog
	 * 
	 * @param med
	 *            the mediator
	 */
	public NodeProperty(Mediator med) {
		// Listener registration and the initial fill from the current selection both happen before
		// the dialog is made visible.
		super("properties.node", "node properties", med.getWindow());
		// Registers this dialog for node template changes; removeListener must undo it with the
		// same template manager.
		initListener();
		addApplayOnListener();
		onSelectedItemsChange();
		setVisible(true);
	}

	/**
	 * update the ui components with the values of the selected nodes.
	 * 
	 * @param realizerSet
	 *            the realizers of the nodes to be edited.
	 */
	protected void updateGeneralItems(ArrayList<ArrayList<NodeRealizer>> realizerSet) {
		// The reference values come from the last realizer of the first list, so realizerSet and
		// its first list must be non-empty; getRealizers always yields at least one non-empty
		// list.
		NodeRealizer first = realizerSet.get(0).get(realizerSet.get(0).size() - 1);
		// Stays 0 for non-shape realizers; the loop then clears sameNodeShape, because the first
		// realizer is compared with itself too.
		byte nodeShape = 0;
		// set all values to those of the first element.
		if (first instanceof ShapeNodeRealizer) {
			nodeShape = ((ShapeNodeRealizer) first).getShapeType();
		}
		Color color = first.getFillColor();
		boolean transparent = first.isTransparent();

		LineType borderStyle = first.getLineType();
		Color borderColor = first.getLineColor();

		Double xCoord = first.getCenterX();
		Double yCoord = first.getCenterY();

		Double width = first.getWidth();
		Double height = first.getHeight();

		// A non-group reference keeps true here; only group realizers are compared against it
		// below.
		boolean autoResizeGroupNode = true;
		if (first instanceof GroupNodeRealizer) {
			autoResizeGroupNode = ((GroupNodeRealizer) first).isAutoBoundsEnabled();
		}

		// true if all nodes have same properties.
		boolean sameNodeShape = true;
		boolean sameColor = true;
		boolean sameTransparent = true;
		boolean sameBorderStyle = true;
		boolean sameBorderColor = true;
		boolean sameXCoord = true;
		boolean sameYCoord = true;
		boolean sameWidth = true;
		boolean sameHeight = true;
		boolean sameAutoResize = true;
		boolean groupNodePresent = false;
		NodeRealizer current;
		// Every realizer, including the reference, is compared; once a flag turns false, its
		// short-circuit keeps it false.
		for (ArrayList<NodeRealizer> l : realizerSet) {
			for (int i = 0; i < l.size(); i++) {
				current = l.get(i);
				if (sameNodeShape
						&& (!(current instanceof ShapeNodeRealizer) 
								|| nodeShape != ((ShapeNodeRealizer) current)
										.getShapeType())) {
					sameNodeShape = false;
				}
				if (sameColor
						&& !CompareUtils.equalsOrBothNull(color,
								current.getFillColor())) {
					sameColor = false;
				}
				if (sameTransparent
						&& !CompareUtils.equalsOrBothNull(transparent,
								current.isTransparent())) {
					sameTransparent = false;
				}
				if (sameBorderStyle
						&& !CompareUtils.equalsOrBothNull(borderStyle,
								current.getLineType())) {
					sameBorderStyle = false;
				}
				if (sameBorderColor
						&& !CompareUtils.equalsOrBothNull(borderColor,
								current.getLineColor())) {
					sameBorderColor = false;
				}
				// Outside dialog mode both coordinate flags are forced false, and those fields are
				// never created or filled.
				if (!m_inDialogMode
						|| (sameXCoord && !CompareUtils.equalsOrBothNull(
								xCoord, current.getCenterX()))) {
					sameXCoord = false;
				}
				if (!m_inDialogMode
						|| (sameYCoord && !CompareUtils.equalsOrBothNull(
								yCoord, current.getCenterY()))) {
					sameYCoord = false;
				}
				if (sameWidth
						&& !CompareUtils.equalsOrBothNull(width, current.getWidth())) {
					sameWidth = false;
				}
				if (sameHeight
						&& !CompareUtils.equalsOrBothNull(height,
								current.getHeight())) {
					sameHeight = false;
				}
				// Non-group realizers are ignored here; e.g. a plain reference (true) plus a group
				// with auto bounds off gives false.
				if (sameAutoResize
						&& current instanceof GroupNodeRealizer
						&& !CompareUtils.equalsOrBothNull(autoResizeGroupNode,
								((GroupNodeRealizer) current).isAutoBoundsEnabled())) {
					sameAutoResize = false;
				}
				if (current instanceof GroupNodeRealizer) {
					groupNodePresent = true;
				}
				
				// Once all ten flags are false, the rest of this inner list is skipped; the outer
				// loop still moves on to the next list.
				if (!sameNodeShape && !sameColor && !sameTransparent
						&& !sameBorderStyle && !sameBorderColor && !sameXCoord
						&& !sameYCoord && !sameWidth && !sameHeight && !sameAutoResize) {
					break;
				}
			}
		}
		if (!groupNodePresent) {
			((JComboBox<ShapeNodeRealizer>) getComponent("property.nodeShape"))
			.setModel(new DefaultComboBoxModel<ShapeNodeRealizer>(nodeShapes));
		} else {
			((JComboBox<ShapeNodeRealizer>) getComponent("property.nodeShape"))
			.setModel(new DefaultComboBoxModel<ShapeNodeRealizer>(nodeShapesWithPolygon));
		}
		
		enableItem("property.autoResize", groupNodePresent);
		
		if (sameNodeShape) {
			// The shape byte is turned into a combo index through the NodeShapes map, so the map
			// must cover every byte a realizer may hold.
			setValuePosDef("property.nodeShape", NodeShapes
					.getByteToIndexMap().get(nodeShape));
		}
		// applyGeneralValues skips fields flagged unused, so mixed values are left untouched on
		// apply.
		setUnused("property.nodeShape", !sameNodeShape);

		if (sameColor) {
			setValueDef("property.color", color);
		}
		setUnused("property.color", !sameColor);

		if (sameTransparent) {
			setValueDef("property.transparent", transparent);
		}
		setUnused("property.transparent", !sameTransparent);

		if (sameBorderStyle) {
			// The style is shown by its position in LineType.getPredefinedLineTypes(), which is the same list the combobox
			// was built from in createGeneralTab.
			setValuePosDef("property.borderStyle", LineType.getPredefinedLineTypes()
					.indexOf(borderStyle));
		}
		setUnused("property.borderStyle", !sameBorderStyle);

		if (sameBorderColor) {
			setValueDef("property.borderColor", borderColor);
		}
		setUnused("property.borderColor", !sameBorderColor);

		// A null value clears the coordinate text; applyGeneralValues then skips an empty
		// coordinate, leaving each node where it is.
		if (m_inDialogMode) {
			if (sameXCoord) {
				setValueDef("property.xCoord", xCoord.toString());
			} else {
				setValueDef("property.xCoord", null);
			}
			// In template mode the coordinates stay disabled, since a template has no position of
			// its own.
			enableItem("property.xCoord", !isInTemplateMode());

			if (sameYCoord) {
				setValueDef("property.yCoord", yCoord.toString());
			} else {
				setValueDef("property.yCoord", null);
			}
			enableItem("property.yCoord", !isInTemplateMode());
		}

		if (sameWidth) {
			setValueDef("property.width", width.toString());
		} else {
			setValueDef("property.width", null);
		}
		if (sameHeight) {
			setValueDef("property.height", height.toString());
		} else {
			setValueDef("property.height", null);
		}
		if (sameAutoResize) {
			setValueDef("property.autoResize", autoResizeGroupNode);
		}
		setUnused("property.autoResize", !sameAutoResize);
	}

	/**
	 * @see AbstractPropertyDialog#getLabelsForRealizer(ArrayList)
	 */
	protected ArrayList<ArrayList<GraphLabel>> getLabelsForRealizer(
			ArrayList<ArrayList<NodeRealizer>> realizerSet) {
		// Keeps the same nesting as realizerSet, one label per realizer, so label lists line up
		// with realizer lists by index.
		ArrayList<ArrayList<GraphLabel>> labelrealizerSet = new ArrayList<ArrayList<GraphLabel>>();
		for (ArrayList<NodeRealizer> nrs : realizerSet) {
			ArrayList<GraphLabel> labels = new ArrayList<GraphLabel>();
			for (NodeRealizer nr : nrs) {
				labels.add(nr.getLabel());
			}
			labelrealizerSet.add(labels);
		}
		return labelrealizerSet;
	}

	/**
	 * @see AbstractPropertyDialog#getRealizers(ArrayList)
	 */
	protected ArrayList<ArrayList<NodeRealizer>> getRealizers(
			ArrayList<Collection<Node>> nodeSet) {
		// Counts nodes over all collections; zero nodes or a null or empty nodeSet means template
		// editing.
		ArrayList<ArrayList<NodeRealizer>> realizerSet = new ArrayList<ArrayList<NodeRealizer>>();
		int nodes = 0;
		if (nodeSet != null) {
			for (Collection<Node> networknodes : nodeSet) {
				nodes += networknodes.size();
			}
		}

		if (nodes == 0 || (nodeSet == null || nodeSet.isEmpty())) {
			// A copy of the template realizer is edited, so the stored template changes only when
			// doCreateTemplate passes it back.
			ArrayList<NodeRealizer> r = new ArrayList<NodeRealizer>();
			r.add(m_mediator.getTemplateManager().getNodeRealizer()
					.createCopy());
			realizerSet.add(r);
		} else {
			// Collections are paired with managers by position, so managerSet needs at least as
			// many entries as nodeSet. Empty collections add no list but still consume a manager,
			// keeping the pairing aligned: for [{a,b},{},{c}] the result is [[ra,rb],[rc]], with c
			// resolved through the third manager.
			Iterator<AttributeManager<Node>> m = managerSet.iterator();
			for (Collection<Node> networknodes : nodeSet) {
				AttributeManager man = m.next();
				ArrayList<NodeRealizer> r = new ArrayList<NodeRealizer>();
				if (networknodes != null && !networknodes.isEmpty()) {
					for (Node node : networknodes) {
						r.add(man.getNetwork().getGraph2D().getRealizer(node));
					}
					realizerSet.add(r);
				}
			}
		}
		return realizerSet;
	}

	/**
	 * Builds one node attribute manager per network, in getNetworks order, which must match the
	 * collection order passed to getRealizers.
	 */
	protected void setManagerSet(NetworkSet nets) {
		managerSet = null;
		if (nets == null) {
			managerSet = null;
		} else {
			managerSet = new ArrayList<AttributeManager<Node>>();
			for (Network n : nets.getNetworks()) {
				managerSet.add(n.getNodeAttributeManager());
			}
		}
	}

	/**
	 * @see AbstractPropertyDialog#createGeneralTab()
	 */
	protected void createGeneralTab() {
		// Both arrays are built before the combo, which starts with the ordinary shape list.
		nodeShapes = NodeShapes.getNodeShapeList().toArray(
				new ShapeNodeRealizer[0]);
		nodeShapesWithPolygon = NodeShapes
				.getGroupNodeShapeList().toArray(new ShapeNodeRealizer[0]);
		addCombobox("shape:",
				nodeShapes, new NodeRealizerIconRenderer(
						AttributePropertyControl.AttributeProperty.NODE_SHAPE, null, 40),
						"property.nodeShape");
		// Stays disabled until updateGeneralItems finds a group node among the edited realizers.
		addCheckbox("<html>auto resize<br>(group node)</html>:", false,
				"property.autoResize");
		enableItem("property.autoResize", false);
		addColorchooser("color:", Color.gray, "property.color");
		addCheckbox("transparent:", false, "property.transparent");
		// node border stuff
		addCombobox("line style: ", LineType.getPredefinedLineTypes().toArray(),
				new LineCellRenderer(), "property.borderStyle");
		addColorchooser("border color:", Color.WHITE, "property.borderColor");
		// The coordinate fields exist only in dialog mode; every later use of them is guarded by
		// the same flag.
		if (m_inDialogMode) {
			addText("x-coordinate:", "0.0", "property.xCoord");
			addText("y-coordinate:", "0.0", "property.yCoord");
		}
		addText("width:", "0.0", "property.width");
		addText("height:", "0.0", "property.height");
	}

	/**
	 * @see AbstractPropertyDialog#createLabelPositionItems()
	 */
	protected void createLabelPositionItems() {
		// The position combo starts with the keys for model byte 1, until changeModel replaces
		// them.
		positionCombo = addCombobox("model:",
				Lang.getStrings(NodeLabelPositions.MODEL_KEYS),
				"property.labelModel");
		addCombobox("position:",
				Lang.getStrings(NodeLabelPositions
						.getKeys((byte) 1)),
				"property.labelPosition");
		
		positionCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changeModel();
			}
		});
	}

	private void changeModel() {
		// -1 means no model is selected; the position combo is then disabled instead of being
		// refilled.
		int m = getValuePos("property.labelModel");
		if (m != -1) {
			String[] items = Lang
					.getStrings(NodeLabelPositions.getKeys(m));
			((JComboBox<String>) getComponent("property.labelPosition"))
					.setModel(new DefaultComboBoxModel<String>(items));
			((JComboBox<?>) getComponent("property.labelPosition"))
					.setEnabled(true);
		} else {
			((JComboBox<?>) getComponent("property.labelPosition"))
					.setEnabled(false);
		}
	}

	/**
	 * Adds a text hint naming the active network's node label attribute, its type and description,
	 * each shown as "none" when absent; with no active network no hint is added.
	 */
	protected void addChildSpecificComment() {
		if (m_mediator.getActiveNetwork() == null) {
			return;
		}
		// add label hint:

		AttributeInterface nodeLabelAttribute = m_mediator.getActiveNetwork().getNodeAttributeManager()
				.getLabelAttribute();
		String label = "none";
		String type = "none";
		String desc = "none";
		if (nodeLabelAttribute != null) {
			label = nodeLabelAttribute.getName();
			if (label == null) {
				label = "none";
			}
			type = nodeLabelAttribute.getType().name();
			if (type == null) {
				label = "none";
			}
			desc = nodeLabelAttribute.getDescription();
			if (desc == null) {
				desc = "none";
			}
		}
		addTextCtrl("label: " + label + "\ntype: " + type + "\ndescription: "
				+ desc);
	}

	private void initListener() {
		m_mediator.getTemplateManager().addNodeTemplateChangeListener(this);
	}

	protected void removeListener() {
		m_mediator.getTemplateManager().removeNodeTemplateChangeListener(this);
	}

	/**
	 * Changes are grouped per network list. Outside template mode, the graph of the first
	 * realizer's node gets firePreEvent, and the finally block fires the matching firePostEvent
	 * even when an exception leaves the loop. Template copies fire no events.
	 */
	protected void applyGeneralValues(ArrayList<ArrayList<NodeRealizer>> realizerSet) {
		Graph2D graph;
		for (ArrayList<NodeRealizer> realizers : realizerSet) {
			// get the event source
			graph = null;
			if (!isInTemplateMode()) {
				Node node = realizers.get(0).getNode();
				if (node != null) {
					graph = (Graph2D) node.getGraph();
					graph.firePreEvent();
				}
			}

			try {
				NodeRealizer nr;
				for (Iterator<NodeRealizer> iter = realizers.iterator(); iter.hasNext();) {
					nr = iter.next();
					// Null realizers are skipped, so a list may contain gaps.
					if (nr == null) {
						continue;
					}
					if (!isUnused("property.nodeShape")) {
						setDefault("property.nodeShape");
						// The selected index is resolved against the group shape list to get the
						// shape byte.
						int index = getValuePos("property.nodeShape");
						byte newNodeShape = (NodeShapes
								.getGroupNodeShapeList().get(index))
								.getShapeType();
						// A shape byte of 11 is left off ordinary shape realizers and applied only
						// to CaldeniaGroupNodeRealizer; any other byte is set on each shape
						// realizer.
						if ((nr instanceof ShapeNodeRealizer  
								&& newNodeShape == 11) 
								&& !(nr instanceof CaldeniaGroupNodeRealizer)) {
							// shape 11 is only applied to group node realizers
						} else {

							if ((nr instanceof CaldeniaGroupNodeRealizer 
									|| nr instanceof ShapeNodeRealizer)) {
								((ShapeNodeRealizer) nr)
								.setShapeType(newNodeShape);
							}
						}
					}
					if (!isUnused("property.color")) {
						setDefault("property.color");
						nr.setFillColor((Color) getValue("property.color"));
						// Clears the second fill color, so the chosen color is the only one set.
						nr.setFillColor2(null);
						setUnused("property.color", false);
					}
					if (!isUnused("property.transparent")) {
						setDefault("property.transparent");
						nr.setTransparent((Boolean) getValue("property.transparent"));
						setUnused("property.transparent", false);
					}
					if (!isUnused("property.borderStyle")) {
						setDefault("property.borderStyle");
						nr.setLineType((LineType) getValue("property.borderStyle"));
						setUnused("property.borderStyle", false);
					}
					if (!isUnused("property.borderColor")) {
						setDefault("property.borderColor");
						nr.setLineColor((Color) getValue("property.borderColor"));
						setUnused("property.borderColor", false);
					}
					if (m_inDialogMode) {
						if (!isUnused("property.xCoord")) {
							// Empty text leaves the coordinate unchanged; text that is not a
							// number throws NumberFormatException out of the loop, and the finally
							// block still fires the post event.
							if (!getValue("property.xCoord").toString()
									.isEmpty()) {
								setDefault("property.xCoord");
								nr.setCenterX(Double
										.parseDouble((String) getValue("property.xCoord")));
							}
						}
						if (!isUnused("property.yCoord")) {
							if (!getValue("property.yCoord").toString()
									.isEmpty()) {
								setDefault("property.yCoord");
								nr.setCenterY(Double
										.parseDouble((String) getValue("property.yCoord")));
							}
						}
					}
					if (!isUnused("property.width")) {
						setDefault("property.width");
						// Unparsable text is ignored; e.g. "abc" keeps each node's current width,
						// and the field is still marked used.
						try {
							nr.setWidth(Double
									.parseDouble((String) getValue("property.width")));
						} catch (NumberFormatException e) {
						}
						setUnused("property.width", false);
					}
					if (!isUnused("property.height")) {
						setDefault("property.height");
						try {
							nr.setHeight(Double
									.parseDouble((String) getValue("property.height")));
						} catch (NumberFormatException e) {
						}
						setUnused("property.height", false);
					}
					// Only group realizers accept the auto-resize value; other realizers in the
					// same selection are left alone.
					if (!isUnused("property.autoResize") && nr instanceof GroupNodeRealizer) {
						setDefault("property.autoResize");
						((GroupNodeRealizer) nr)
								.setAutoBoundsEnabled((Boolean) getValue("property.autoResize"));
						setUnused("property.autoResize", false);
					}
				}
			} finally {
				if (graph != null) {
					graph.firePostEvent();
				}
			}
		}
	}

	/**
	 * set the values as default for the template.
	 * 
	 * @see AbstractPropertyDialog#doCreateTemplate()
	 */
	public void doCreateTemplate() {
		// With null, getRealizers returns a single list holding a fresh copy of the template
		// realizer. The general and label values are applied to that copy, which is then stored
		// back as the new node template.
		ArrayList<ArrayList<NodeRealizer>> realizerSet = getRealizers(null);
		applyGeneralValues(realizerSet);
		applyLabelValues(getLabelsForRealizer(realizerSet));
		for (ArrayList<NodeRealizer> nrs : realizerSet) {
			for (NodeRealizer nr : nrs) {
				m_mediator.getTemplateManager().setNodeRealizer(nr);
			}
		}
	}

	protected void updateLabelItems(ArrayList<ArrayList<GraphLabel>> labelSet) {
		super.updateLabelItems(labelSet);
		// As in updateGeneralItems, the last label of the first list is the reference; its model
		// and position indices are compared with those of every label.
		GraphLabel first = labelSet.get(0).get(labelSet.get(0).size() - 1);
		int model = NodeLabelPositions.getModelIndex(first.getModel());
		int pos = NodeLabelPositions.getIndex(first.getPosition());
		boolean sameModel = true;
		boolean samePos = true;

		for (ArrayList<GraphLabel> l : labelSet) {
			for (GraphLabel ll : l) {
				if (sameModel
						&& !CompareUtils
								.equalsOrBothNull(model,
										NodeLabelPositions.getModelIndex(ll
												.getModel()))) {
					sameModel = false;
				}
				if (samePos
						&& !CompareUtils
								.equalsOrBothNull(pos,
										NodeLabelPositions.getIndex(ll
												.getPosition()))) {
					samePos = false;
				}
			}
		}
		// The combos hold localized names, so the reference indices are shown as translated
		// strings, not as index positions.
		setValueDef("property.labelModel",
				Lang.getString(NodeLabelPositions.MODEL_KEYS[model]));
		setUnused("property.labelModel", !sameModel);
		setValueDef(
				"property.labelPosition",
				Lang.getString(NodeLabelPositions.getName(pos)));
		setUnused("property.labelPosition", !samePos);
	}

	/**
	 * @see AbstractPropertyDialog#applyLabelValues(ArrayList)
	 */
	protected void applyLabelValues(ArrayList<ArrayList<GraphLabel>> labelSet) {
		super.applyLabelValues(labelSet);
		for (ArrayList<GraphLabel> labels : labelSet) {
			for (GraphLabel nl : labels) {
				// If the model field is unused, the position byte is looked up with the label's own model.
				byte model=nl.getModel();
				if (!isUnused("property.labelModel")) {
					// The model is applied before the position, so the position byte below is
					// resolved against the newly chosen model.
					setDefault("property.labelModel");
					model = NodeLabelPositions.getModelByte(
							getValuePos("property.labelModel"));
					nl.setModel(model);
				}
				if (!isUnused("property.labelPosition")) {
					nl.setPosition(NodeLabelPositions.getByte(model, 
							getValuePos("property.labelPosition"))
									);
				}
			}
		}
	}

	@Override
	protected Set<String> getCommonAttributes(NetworkSet nets) {
		// Returns only node-scope attribute names that all given networks share.
		return nets.getCommonAttributes(AttributeStructure.AttributeScope.NODE);
	}

	@Override
	protected AttributeInterface<Node> getAttribute(
			NetworkSet nets, String typeId) {
		// Looks the attribute up in the first network only, so nets must contain at least one
		// network.
		return nets.getNetworks().get(0)
				.getNodeAttributeManager().getAttribute(typeId);
	}
}
