/*
 * A property dialog for graph edges that fills its fields from the selected edges' realizers and
 * writes edited values back to them. When no edge is selected, it works on a copy of the edge
 * template instead. Fields on which the selected edges disagree are marked unused, and apply only
 * writes fields that are not unused. The managerSet built by setManagerSet is walked in step with
 * the outer lists of realizers and labels, so the i-th list must belong to the i-th network's
 * manager. In template mode, direction and confirmation are skipped and the edited realizer is
 * stored as the new edge template.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.external.LineCellRenderer;
import de.caldenia.gui.realizer.Helper4Realizers;
import de.caldenia.gui.util.EdgeLabelPositions;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.util.CompareUtils;
import de.caldenia.util.Helper4Math;
import de.caldenia.util.Lang;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;

public class EdgeProperty extends AbstractPropertyDialog<Edge, EdgeRealizer> {

	private static final long serialVersionUID = -6389494251684226280L;

	/**
	 * Label model combo; each selection in it rebuilds the position combo's entries through
	 * changeModel.
	 */
	private JComboBox<String> positionCombo;

	/**
	 * Registers for edge template changes before reading the current selection into the fields,
	 * and only then shows the dialog.
	 */
	public EdgeProperty(Mediator m) {
		super("properties.edge", "link properties", m.getWindow());
		initListener();
		addApplayOnListener();
		onSelectedItemsChange();
		setVisible(true);
	}

	@Override
	protected void updateGeneralItems(ArrayList<ArrayList<EdgeRealizer>> realizers) {

		// Without managers there is nothing to compare, so the fields keep whatever values they
		// already show.
		if (managerSet == null || managerSet.isEmpty()) {
			return;
		}

		// The last realizer of the first non-empty list is the reference. Every other selected
		// edge is compared against it to decide which fields show a shared value.
		int ref = firstNonEmpty(realizers);
		EdgeRealizer realizer = realizers.get(ref).get(realizers.get(ref).size() - 1);
		AttributeManager manager = managerSet.get(ref);
		// get the values for the edges in the manager;
		int shapeType = Helper4Realizers.getRealizerTypeIndex(realizer);
		Color color = realizer.getLineColor();
		LineStroke.LineStyle lineStyle = LineStroke.guessStyle(realizer.getLineType());
		double width = realizer.getLineType().getLineWidth();
		int direction = isInTemplateMode() ? 0 : directedToInt(manager.getNetwork().isDirected(realizer.getEdge()));
		int confirmation = isInTemplateMode() ? 0 : manager.getNetwork().getConfirmation(realizer.getEdge());
		// Each flag starts at 1 (all edges agree so far) and drops to 0 at the first edge that
		// differs from the reference; once 0 it stays 0. In template mode direction and
		// confirmation start at 0, so they are shown as unused. Example: widths 2.0, 2.0, 3.5
		// clear onlySetWidth at the third edge.
		int onlySetShape = 1;
		int onlySetColor = 1;
		int onlySetWidth = 1;
		int onlySetStyle = 1;
		int onlySetDirection = isInTemplateMode() ? 0 : 1;
		int onlySetConfirmation = isInTemplateMode() ? 0 : 1;
		boolean checkOn;
		// The iterator advances once per outer list, so each edge is looked up in its own network.
		Iterator<AttributeManager<Edge>> it = managerSet.iterator();
		for (ArrayList<EdgeRealizer> realList : realizers) {
			manager = it.next();
			for (EdgeRealizer other : realList) {
				checkOn = onlySetShape != 0 && (shapeType != Helper4Realizers.getRealizerTypeIndex(other));
				onlySetShape = checkOn ? 0 : onlySetShape;
				checkOn = onlySetWidth != 0 && (width != other.getLineType().getLineWidth());
				onlySetWidth = checkOn ? 0 : onlySetWidth;
				checkOn = onlySetStyle != 0 && (!CompareUtils.equalsOrBothNull(lineStyle, LineStroke.guessStyle(other.getLineType())));
				onlySetStyle = checkOn ? 0 : onlySetStyle;
				checkOn = onlySetColor != 0 && (!CompareUtils.equalsOrBothNull(color, other.getLineColor()));
				onlySetColor = checkOn ? 0 : onlySetColor;
				checkOn = !isInTemplateMode() && onlySetDirection != 0
						&& (direction != directedToInt(manager.getNetwork().isDirected(other.getEdge())));
				onlySetDirection = checkOn ? 0 : onlySetDirection;
				checkOn = !isInTemplateMode() && onlySetConfirmation != 0
						&& (confirmation != manager.getNetwork().getConfirmation(other.getEdge()));
				onlySetConfirmation = checkOn ? 0 : onlySetConfirmation;
				// The OR is zero only when every flag is zero, so further comparisons could change
				// nothing; the break leaves only the inner loop.
				if ((onlySetColor | onlySetConfirmation | onlySetDirection | onlySetWidth | onlySetStyle | onlySetShape) == 0) {
					break;
				}
			}
		}

		if (onlySetShape != 0) {
			setValuePosDef("property.edgeShape", shapeType);
		}
		setUnused("property.edgeShape", !(onlySetShape != 0));

		if (onlySetColor != 0) {
			setValue("property.edgeColor", color);
		}
		setUnused("property.edgeColor", !(onlySetColor != 0));

		if (onlySetWidth != 0) {
			setValueDef("property.edgeWidth", Helper4Math.round(width, 1));
		}
		setUnused("property.edgeWidth", !(onlySetWidth != 0));

		if (onlySetStyle != 0) {
			// The style is shown as the LineStyle ordinal, and applyGeneralValues indexes both
			// getAvailableStyles() and LineStyle.values() with the same position, so both must
			// share one order.
			setValuePosDef("property.edgeStyle", lineStyle.ordinal());
		}
		setUnused("property.edgeStyle", !(onlySetStyle != 0));

		if (onlySetDirection != 0) {
			setValuePosDef("property.direction", direction);
		}
		setUnused("property.direction", !(onlySetDirection != 0));
		// The template realizer has no edge in a network, so direction and confirmation cannot be
		// edited in template mode.
		enableItem("property.direction", !isInTemplateMode());

		if (onlySetConfirmation != 0) {
			// The combo lists confirmations in reverse; getConfirmationProperty maps back.
			// Example: confirmation 1 is shown at position 2, and position 2 returns 1.
			setValuePosDef("property.confirmation", 3 - confirmation);
		}
		setUnused("property.confirmation", !(onlySetConfirmation != 0));
		enableItem("property.confirmation", !isInTemplateMode());

	}

	@Override
	protected ArrayList<ArrayList<GraphLabel>> getLabelsForRealizer(ArrayList<ArrayList<EdgeRealizer>> realizers) {
		// Keeps the same nested shape as the realizer lists, so label lists stay aligned with the
		// managers.
		ArrayList<ArrayList<GraphLabel>> result = new ArrayList<ArrayList<GraphLabel>>();
		ArrayList<GraphLabel> labels;
		for (ArrayList<EdgeRealizer> realArray : realizers) {
			labels = new ArrayList<GraphLabel>();
			for (EdgeRealizer rc : realArray) {
				labels.add(rc.getLabel());
			}
			result.add(labels);
		}
		return result;
	}

	@Override
	protected ArrayList<ArrayList<EdgeRealizer>> getRealizers(ArrayList<Collection<Edge>> nodesSet) {
		ArrayList<ArrayList<EdgeRealizer>> real = new ArrayList<ArrayList<EdgeRealizer>>();
		AttributeManager manager;
		ArrayList<EdgeRealizer> realizers;
		// Counts the edges across all networks; a set made only of empty collections is treated
		// like no selection.
		int nodeSum = 0;
		if (nodesSet != null) {
			for (Collection<Edge> nodes : nodesSet) {
				nodeSum += nodes.size();
			}
		}
		if (nodeSum == 0 || nodesSet == null || nodesSet.isEmpty()) {
			realizers = new ArrayList<EdgeRealizer>();
			// With no edges, a single list holding a copy of the template's edge realizer is
			// returned; doCreateTemplate relies on this path by passing null.
			realizers.add(m_mediator.getTemplateManager().getEdgeRealizer().createCopy());
			real.add(realizers);
		} else {
			Iterator<AttributeManager<Edge>> it = managerSet.iterator();
			for (Collection<Edge> nodes : nodesSet) {
				manager = it.next();
				realizers = new ArrayList<EdgeRealizer>();
				// A null or empty collection still adds an empty list, so positions stay aligned
				// with managerSet.
				if (nodes != null && !nodes.isEmpty()) {
					for (Edge e : nodes) {
						realizers.add(manager.getNetwork().getGraph2D().getRealizer(e));
					}
				}
				real.add(realizers);
			}
		}
		return real;
	}

	@Override
	protected void setManagerSet(NetworkSet networks) {
		managerSet = null;
		if (networks == null) {
			managerSet = null;
		} else {
			// One edge attribute manager per network, in the order getNetworks returns them.
			managerSet = new ArrayList<AttributeManager<Edge>>();
			for (Network n : networks.getNetworks()) {
				managerSet.add(n.getEdgeAttributeManager());
			}
		}
	}

	@Override
	protected void createGeneralTab() {
		addCombobox("shape:", getEdgeShapeTexts(), "property.edgeShape");
		addColorchooser("color:", Color.GRAY, "property.edgeColor");
		addCombobox("line style: ", LineStroke.getAvailableStyles(), new LineCellRenderer(), "property.edgeStyle");
		addDoubleSlider("width:", 1.0, 20.0, 3.0, 0.1, "property.edgeWidth");
		addCombobox("direction:", getDirectionTexts(), "property.direction");
		addCombobox("confirmation:", getConfirmationTexts(), "property.confirmation");
	}

	@Override
	protected void createLabelPositionItems() {
		positionCombo = addCombobox("model:", Lang.getStrings(EdgeLabelPositions.MODEL_KEYS), "property.labelModel");
		addCombobox("position:", Lang.getStrings(EdgeLabelPositions.getKeys(0)), "property.labelPosition");
		setValue("property.labelPosition", -1);
		// Valid positions depend on the model, so each model change swaps in that model's position
		// list.
		positionCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changeModel();
			}

		});
	}

	private void changeModel() {
		int model = getValuePos("property.labelModel");
		String[] set = Lang.getStrings(EdgeLabelPositions.getKeys(model));
		JComboBox com = ((JComboBox) getComponent("property.labelPosition"));
		// The new model selects its own first entry, so a position picked under the old model is
		// not kept.
		com.setModel(new DefaultComboBoxModel<String>(set));

	}

	@Override
	protected void addChildSpecificComment() {
		// Describes the active network's edge label attribute; each part that is missing is shown
		// as "none".
		AttributeInterface actAt = m_mediator.getActiveNetwork().getEdgeAttributeManager().getLabelAttribute();
		String name = "none";
		String type = "none";
		String description = "none";
		if (actAt != null) {
			name = actAt.getName();
			if (name == null) {
				name = "none";
			}
			type = actAt.getType().name();
			if (type == null) {
				name = "none";
			}
			description = actAt.getDescription();
			if (description == null) {
				description = "none";
			}
		}
		addTextCtrl("label: " + name + "\ntype: " + type + "\ndescription: " + description);
	}

	private void initListener() {
		m_mediator.getTemplateManager().addEdgeTemplateChangeListener(this);
	}

	@Override
	protected void removeListener() {
		m_mediator.getTemplateManager().removeEdgeTemplateChangeListener(this);
	}

	@Override
	protected void applyGeneralValues(ArrayList<ArrayList<EdgeRealizer>> real) {
		// apply the general values to all realizers given
		Iterator<AttributeManager<Edge>> it = managerSet.iterator();
		EdgeRealizer realizer;
		LineType type;
		AttributeManager manager;
		ListIterator<EdgeRealizer> listIt;
		Edge e;
		boolean changed = false;
		int confirmation;
		boolean direction;
		Color lineColor;
		for (ArrayList<EdgeRealizer> realizers : real) {
			manager = it.next();
			listIt = realizers.listIterator();
			while (listIt.hasNext()) {
				realizer = listIt.next();
				e = realizer.getEdge();
				changed = false;
				// The original color, line type, direction and confirmation are saved first, so
				// that when a shape change builds a new realizer the untouched properties can be
				// copied onto it.
				lineColor = realizer.getLineColor();
				type = realizer.getLineType();
				if (!isInTemplateMode()) {
					direction = manager.getNetwork().isDirected(e);
					confirmation = manager.getNetwork().getConfirmation(e);
				} else {
					confirmation = 0;
					direction = false;
				}
				// first we check if the shape was changed
				if (!isUnused("property.edgeShape")) {
					int shapeType = getValuePos("property.edgeShape");
					setDefault("property.edgeShape");
					// if the edge type changed, the edge realizer has to be rebuilt and replaced
					if (shapeType != Helper4Realizers.getRealizerTypeIndex(realizer)) {
						// The rebuilt realizer replaces the old one in the caller's list, so later
						// label handling in doCreateTemplate sees it; outside template mode the
						// graph receives it too.
						realizer = Helper4Realizers.getRealizerForIndex(shapeType, realizer);
						listIt.set(realizer);
						changed = true;
						if (!isInTemplateMode()) {
							manager.getNetwork().getGraph2D().setRealizer(e, realizer);
						}
					}
				}

				// Width unused but the realizer was rebuilt: the old line type is put back on the
				// new realizer.
				if (isUnused("property.edgeWidth")) {
					if (changed) {
						realizer.setLineType(type);
					}
				} else {
					LineStroke.setLineWidth(realizer, (Double) getValue("property.edgeWidth"));
					setDefault("property.edgeWidth");
				}

				if (!isUnused("property.edgeStyle")) {
					int pos = getValuePos("property.edgeStyle");
					setDefault("property.edgeStyle");
					// The available style entry is compared with the current line type by
					// reference, so only the same object counts as unchanged.
					if (LineStroke.getAvailableStyles()[pos] != realizer.getLineType()) {
						LineStroke.setLineStyle(realizer, LineStroke.LineStyle.values()[pos]);
						if (!isInTemplateMode()) {
							manager.getNetwork().getGraph2D().setRealizer(e, realizer);
						}
					}
				} else if (changed) {
					// Style unused but the realizer was rebuilt: the style guessed from the saved
					// line type is applied again.
					LineStroke.setLineStyle(realizer, LineStroke.guessStyle(type));
				}

				// Color has no unused check; a null value means no shared color was set, which
				// leaves the realizer's color in place.
				if (getValue("property.edgeColor") == null) {
					if (changed) {
						realizer.setLineColor(lineColor);
					}
				} else {
					realizer.setLineColor((Color) getValue("property.edgeColor"));
				}
				setDefault("property.edgeColor");

				// Direction and confirmation live in the network, so they are written only outside
				// template mode.
				if (!isInTemplateMode()) {
					if (!isUnused("property.direction")) {
						setDefault("property.direction");
						manager.getNetwork().setDirected(e, getDirectionProperty());
					} else if (changed) {
						manager.getNetwork().setDirected(e, direction);
					}

					if (!isUnused("property.confirmation")) {
						setDefault("property.confirmation");
						manager.getNetwork().setConfirmation(e, getConfirmationProperty());
					} else if (changed) {
						manager.getNetwork().setConfirmation(e, confirmation);
					}
				}

				if (!isInTemplateMode()) {
					manager.getNetwork().applyEdgeAppearence(e);
				}
			}
			// One graph event is fired per network, after all of its edges have been updated.
			manager.getNetwork().getGraph2D().fireGraph2DEvent(null, null, null, null);
		}

	}

	/**
	 * Maps the combo position back to the stored confirmation value; an unused field or an unknown
	 * position gives null.
	 */
	private Integer getConfirmationProperty() {
		if (isUnused("property.confirmation")) {
			return null;
		}
		switch (getValuePos("property.confirmation")) {
		case 0:
			return 3;
		case 1:
			return 2;
		case 2:
			return 1;
		}
		return null;
	}

	private Boolean getDirectionProperty() {
		if (isUnused("property.direction")) {
			return null;
		}
		// Position 1 means undirected; any other position means directed.
		return (getValuePos("property.direction").intValue() == 1) ? false : true;
	}

	@Override
	public void doCreateTemplate() {
		// Sets template mode before getRealizers(null), so the general and label values are
		// applied to the template copy, which is then stored as the edge template.
		inTemplateMode = true;
		ArrayList<ArrayList<EdgeRealizer>> realizers = getRealizers(null);
		applyGeneralValues(realizers);
		applyLabelValues(getLabelsForRealizer(realizers));
		for (ArrayList<EdgeRealizer> set : realizers) {
			for (EdgeRealizer re : set) {
				m_mediator.getTemplateManager().setEdgeRealizer(re);
			}
		}
		checkInTemplateMode();
	}

	@Override
	protected void updateLabelItems(ArrayList<ArrayList<GraphLabel>> labels) {
		super.updateLabelItems(labels);
		// The reference label is the last one in the first non-empty list, matching
		// updateGeneralItems.
		int ref = firstNonEmpty(labels);
		GraphLabel label = labels.get(ref).get(labels.get(ref).size() - 1);
		byte model = label.getModel();
		int modelIndex = EdgeLabelPositions.getModelIndex(model);
		byte pos = label.getPosition();
		int posIndex = EdgeLabelPositions.getPositionIndexInModel(model, label.getPosition());
		boolean modelSet = true;
		boolean posSet = true;

		for (ArrayList<GraphLabel> lab : labels) {
			for (GraphLabel l : lab) {
				modelSet = modelSet && model == l.getModel();
				posSet = posSet && pos == l.getPosition();
			}
		}
		// A position index only has meaning inside a model, so the position is shown only when the
		// model also agrees. Example: two labels with the same position byte but different models
		// leave the position unused.
		boolean dis = modelSet & posSet;

		setUnused("property.labelModel", !modelSet);
		if (modelSet) {
			setValuePos("property.labelModel", modelIndex);
		}
		setUnused("property.labelPosition", !dis);
		if (dis) {
			setValuePos("property.labelPosition", posIndex);
		}

	}

	@Override
	protected void applyLabelValues(ArrayList<ArrayList<GraphLabel>> labels) {
		super.applyLabelValues(labels);
		byte modelByte;
		for (ArrayList<GraphLabel> lab : labels) {
			for (GraphLabel l : lab) {
				// When the model is unused, neither the model nor the position is written to that
				// label.
				if (isUnused("property.labelModel")) {
					continue;
				}
				setDefault("property.labelModel");
				modelByte = EdgeLabelPositions.getModelByte(getValuePos("property.labelModel"));
				l.setModel(modelByte);
				if (!isUnused("property.labelPosition")) {
					setDefault("property.labelPosition");
					// The position byte is computed from the newly chosen model byte, so it is
					// read in that model.
					l.setPosition(EdgeLabelPositions.getByte(modelByte, getValuePos("property.labelPosition")));
				}
			}

		}
	}

	@Override
	protected Set<String> getCommonAttributes(NetworkSet networks) {
		return networks.getCommonAttributes(AttributeStructure.AttributeScope.EDGE);
	}

	@Override
	protected AttributeInterface<Edge> getAttribute(NetworkSet networks, String name) {
		// The attribute is always taken from the first network's edge attribute manager.
		return networks.getNetworks().get(0).getEdgeAttributeManager().getAttribute(name);
	}

}
