package de.caldenia.templates;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * An instance of {@link NodeNetworkTemplateSettings} provides a centralized way
 * of saving all node template relevant settings. For every {@link Network}, it
 * provides routines which store and load the template relevant settings to and
 * from a network. It also has accessors to set default settings.
 * 
 */
public class NodeNetworkTemplateSettings extends
		NetworkTemplateSettings<NodeRealizer> {

	/**
	 * Inits all fields and loads all settings that corresponds to the templates
	 * to this object.
	 * 
	 * @param net
	 *            {@link Network} to which the settings correspond.
	 */
	public NodeNetworkTemplateSettings(final Network net) {
		super(net);
	}

	/**
	 * Inits all fields.
	 */
	public NodeNetworkTemplateSettings() {
		super();
	}

	/**
	 * @param obj1
	 *            {@link NodeRealizer}
	 * @param obj2
	 *            {@link NodeRealizer}
	 * @return true if the {@link NodeRealizer}s are equal. Equality means, that
	 *         they are visualized the same.
	 */
	@Override
	boolean equalTo(final NodeRealizer obj1, final NodeRealizer obj2) {
		// Transparency must match. The fill colour is compared as RGB only when the node is not
		// transparent, because a transparent fill does not affect the look.
		if (obj1.isTransparent() ^ obj2.isTransparent()) {
			return false;
		}
		if (!obj1.isTransparent()
				&& (obj1.getFillColor().getRGB() != obj2.getFillColor()
						.getRGB())) {
			return false;
		}
		// Both realizers must be ShapeNodeRealizers, or the cast throws ClassCastException.
		if (((ShapeNodeRealizer) obj1).getShapeType() != ((ShapeNodeRealizer) obj2)
				.getShapeType()) {
			return false;
		}
		if (obj1.getHeight() != obj2.getHeight()) {
			return false;
		}
		if (obj1.getWidth() != obj2.getWidth()) {
			return false;
		}
		// The XOR rejects the case where only one colour is null. The check below then calls
		// getRGB only when both colours are non-null.
		if ((obj1.getLineColor() == null) ^ (obj2.getLineColor() == null)) {
			return false;
		}
		if (((obj1.getLineColor() != null))
				&& (obj1.getLineColor().getRGB() != obj2.getLineColor()
						.getRGB())) {
			return false;
		}
		// The line type of obj1 must not be null.
		if (!obj1.getLineType().equals(obj2.getLineType())) {
			return false;
		}
		// compare NodeLabel
		NodeLabel nl1 = obj1.getLabel();
		NodeLabel nl2 = obj2.getLabel();
		// Label colours follow the same pattern: first reject a null on only one side, then
		// compare the values.
		if ((nl1.getBackgroundColor() == null)
				^ (nl2.getBackgroundColor() == null)) {
			return false;
		}
		if ((nl1.getBackgroundColor() != null)
				&& !nl1.getBackgroundColor().equals(nl2.getBackgroundColor())) {
			return false;
		}
		if ((nl1.getLineColor() == null) ^ (nl2.getLineColor() == null)) {
			return false;
		}
		if ((nl1.getLineColor() != null)
				&& !nl1.getLineColor().equals(nl2.getLineColor())) {
			return false;
		}
		if (!(nl1.getFontName().equals(nl2.getFontName()))
				|| (nl1.getFontSize() != nl2.getFontSize())
				|| (nl1.getFontStyle() != nl2.getFontStyle())) {
			return false;
		}
		if ((nl1.getTextColor() == null) ^ (nl2.getTextColor() == null)) {
			return false;
		}
		if ((nl1.getTextColor() != null)
				&& !nl1.getTextColor().equals(nl2.getTextColor())) {
			return false;
		}
		if (nl1.getRotationAngle() != nl2.getRotationAngle()) {
			return false;
		}
		// Label models are compared by identity, not by equals.
		if (obj1.getLabel().getModel() != obj2.getLabel().getModel()) {
			return false;
		}
		if ((obj1.getLabel().getModelParameter() == null)
				^ (obj2.getLabel().getModelParameter() == null)) {
			return false;
		}
		if (obj1.getLabel().getModelParameter() != null
				&& !obj1.getLabel().getModelParameter()
						.equals(obj2.getLabel().getModelParameter())) {
			return false;
		}
		return true;
	}

	/**
	 * Stores all settings that are relevant for the templates in a new
	 * {@link Network}.
	 * 
	 * @param globalOnly
	 *            If set to true, only the global settings are saved to the
	 *            network.
	 */
	@Override
	public final Network getSettingsNetwork(final boolean globalOnly) {
		// The settings are written into a new network. The pre and post events bracket all
		// changes, with the post event in finally.
		Network settingsNet = new DefaultNetwork();
		settingsNet.fireNetworkModificationPreEvent("templates");
		try {
			final Graph2D g = settingsNet.getGraph2D();
			final AttributeManager am = settingsNet.getNodeAttributeManager();
			final AttributeInterface visibility = (AttributeInterface) am.createAttribute(
					LEGEND_VISIBILITY, AttributeStructure.AttributeType.Binary);
			final AttributeInterface global = (AttributeInterface) am.createAttribute(
					GLOBAL_VISIBILITY, AttributeStructure.AttributeType.Binary);
			final AttributeInterface description = (AttributeInterface) am.createAttribute(
					LEGEND_DESCRIPTION, AttributeStructure.AttributeType.Text);
			// The label text is stored in its own attribute so that setSettingsNetwork can restore
			// it. Nodes without a value read as an empty string.
			final AttributeInterface realWorldLabel = (AttributeInterface) am.createAttribute(NodeNetworkTemplateSettings.LABEL_TEXT, AttributeStructure.AttributeType.Text);
			realWorldLabel.setDefaultValue("");

			for (NodeRealizer temp : templates) {
				// globalOnly decides which flag selects the templates written: the global flag
				// when true, the local flag when false.
				if ((!globalOnly && getTemplateLocal(temp))
						|| (globalOnly && getTemplateGlobal(temp))) {
					final Node node = g.createNode();
					g.setRealizer(node, temp.createCopy(temp));
					description.set(node, getTemplateDescription(temp));
					visibility.setBool(node, getTemplateVisible(temp));
					global.setBool(node, getTemplateGlobal(temp));
					realWorldLabel.set(node, temp.getLabelText());
				}

			}
			// Legend visibility, position and width are stored once, as network-level attributes.
			final AttributeStructureManager am2 = settingsNet
					.getNetworkAttributeManager();
			((NetworkAttribute) am2.createAttribute(LEGEND_VISIBILITY,
					AttributeStructure.AttributeType.Binary)).set(
					getDisplayLegend());
			((NetworkAttribute) am2.createAttribute(LEGEND_POSX,
					AttributeStructure.AttributeType.Integer)).set(posX);
			((NetworkAttribute) am2.createAttribute(LEGEND_POSY,
					AttributeStructure.AttributeType.Integer)).set(posY);
			((NetworkAttribute) am2.createAttribute(LEGEND_WIDTH,
					AttributeStructure.AttributeType.Integer)).set(width);
		} finally {
			settingsNet.fireNetworkModificationPostEvent("templates");
		}
		return settingsNet;
	}

	private static final String LABEL_TEXT = "NODE_LABEL_TEXT";

	/**
	 * Loads the settings regarding the network templates from the network
	 * structures.
	 * @param net The network containing the settings.
	 * @param ignoreNonGlobal If true, the loaded templates are treated as global
	 *            instead of local
	 */
	@Override
	public void setSettingsNetwork(final Network net, final boolean ignoreNonGlobal) {
		// The visibility, global and description node attributes must exist in net. Only the
		// label-text attribute is created when missing.
		final Graph2D g = net.getGraph2D();
		final AttributeInterface visibility = (AttributeInterface) net
		.getNodeAttributeManager()
		.getAttribute(LEGEND_VISIBILITY);
		final AttributeInterface global = (AttributeInterface) net
		.getNodeAttributeManager()
		.getAttribute(GLOBAL_VISIBILITY);
		final AttributeInterface description = (AttributeInterface) net
		.getNodeAttributeManager()
		.getAttribute(LEGEND_DESCRIPTION);
		AttributeInterface realWorldLabel = (AttributeInterface) net.getNodeAttributeManager().getAttribute(LABEL_TEXT);
		if (realWorldLabel == null) {
			realWorldLabel = (AttributeInterface) net.getNodeAttributeManager().createAttribute(LABEL_TEXT, AttributeStructure.AttributeType.Text);
			realWorldLabel.setDefaultValue("");
		}
		for (Node elm : g.getNodeArray()) {
			NodeRealizer temp = g.getRealizer(elm);
			// The label text is restored before addTemplate, so a newly added template carries it.
			temp.setLabelText(realWorldLabel.getString(elm, ""));
			// A missing description reads as "error", the same fallback that is used when storing
			// the description below.
			if (addTemplate(temp, description.getString(elm, "error"))) { // this
				// template does not exist yet
				// add the template to the list!
				setTemplateLocal(temp, !ignoreNonGlobal);
				setTemplateGlobal(temp, ignoreNonGlobal);
				setTemplateVisible(temp, visibility.getBool(elm, false));
				setTemplateDescription(temp,
						description.getString(elm, "error"));
			} else { // this template already exists. Use the existing
				// template instead of the
				// new one!
				NodeRealizer alreadyThisTemp = getTemplate(temp, description.getString(elm, "error"));
				setTemplateLocal(alreadyThisTemp, !ignoreNonGlobal);
				setTemplateVisible(alreadyThisTemp, visibility.getBool(elm,
						false));
			}
		}

		/*
		 * Stores the legend visibility in the template manager
		 */
		AttributeStructureManager ats = net.getNetworkAttributeManager();
		NetworkAttribute displayLegendA = (NetworkAttribute) ats
				.getAttribute(LEGEND_VISIBILITY);
		// Without a stored attribute the legend is hidden.
		boolean displayLegend = false;
		if (displayLegendA != null)
			displayLegend = displayLegendA.getBool();
		if (Mediator.getInstance().getTemplateManager() != null) {
			// The template manager is told with position 0, 0; the stored position is read below.
			Mediator.getInstance().getTemplateManager().setNodeLegend(displayLegend, 0, 0);
		}
		setDisplayLegend(displayLegend);

		// Loads the posx, posy and width of the legend
		NetworkAttribute posXa = (NetworkAttribute) ats
				.getAttribute(LEGEND_POSX);
		NetworkAttribute posYa = (NetworkAttribute) ats
				.getAttribute(LEGEND_POSY);
		NetworkAttribute widthA = (NetworkAttribute) ats
				.getAttribute(LEGEND_WIDTH);
		// The position is taken only when both X and Y are stored; otherwise the previous values
		// remain.
		if ((posXa != null) && (posYa != null)) {
			posX = posXa.getInt();
			posY = posYa.getInt();
		}
		if (widthA != null)
			width = widthA.getInt();
	}

}
