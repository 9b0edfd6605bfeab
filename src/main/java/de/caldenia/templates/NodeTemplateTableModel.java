package de.caldenia.templates;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.CompareUtils;
import de.caldenia.util.ConfigurationManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.TableCellRenderer;

import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.NodeCursor;

/**
 * {@link NodeTemplateTableModel} is used to display node templates within
 * any {@link TemplateTable}. {@link NodeTemplateTableModel} also provides
 * a centralized way to access and edit the available {@link NodeRealizer}s
 * from within the {@link TemplateManager}.
 * 
 */
public class NodeTemplateTableModel extends
		TemplateTableModel<NodeRealizer> {

	/**
	 * key for displaying a node template in the legend
	 */
	public static final String DISPLAY_IN_LEGEND = "displayInLegend";

	/**
	 * key of the node legend
	 */
	public static final String NODE_LEGEND = "nodeLegend";

	/**
	 * this action applies the selected node template to all selected nodes,
	 * keeping their label texts and centers
	 */
	private class NodeTemplateApplyAction extends AbstractAction {

		private static final long serialVersionUID = -220473954283744196L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt
		 * .event.ActionEvent)
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			final Network network = manager.getMediator().getActiveNetwork();
			if (network == null) {
				return;
			}
			// The standard realizer is used when no template is selected, so temp is never null.
			NodeRealizer temp = getDefaultTemplate();
			NodeCursor nodes = network.getGraph2D().selectedNodes();
			while (nodes.ok()) {
				// Each node gets its own realizer from createCopy. The old label text and centre
				// are copied in so the node keeps its text and position.
				NodeRealizer realizer = temp.createCopy();
				realizer.setLabelText(network.getGraph2D().getRealizer(
						nodes.node()).getLabelText());
				realizer.setCenterX(network.getGraph2D().getRealizer(
						nodes.node()).getCenterX());
				realizer.setCenterY(network.getGraph2D().getRealizer(
						nodes.node()).getCenterY());
				network.getGraph2D().setRealizer(nodes.node(), realizer);
				nodes.next();
			}
			// select the changed nodes again
			nodes.toFirst();
			// The cursor is rewound just above, after the loop ran it to the end, so the same
			// nodes are selected again. The post event is in finally so it always pairs with the
			// pre event.
			network.getSelectionManager().firePreEvent();
			try {
				network.getGraph2D().setSelected(nodes, true);
			} finally {
				network.getSelectionManager().firePostEvent();
			}
			Mediator.getInstance().updateViews();
		}
	}

	private static final long serialVersionUID = -220470515283744196L;

	private final TemplateManager manager;

	public NodeTemplateTableModel(final TemplateManager manager) {
		this.manager = manager;
		this.applyAction = new NodeTemplateApplyAction();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableCellRenderer getTableCellRenderer(final int column) {
		return new NodeRealizerCellRenderer(column);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeRealizer getDefaultTemplate() {

		// If the index is past the end of a non-empty list, it falls back to 0. With an empty list
		// it is left unchanged.
		if (index > templateSettings.getTemplates().size() - 1
				&& templateSettings.getTemplates().size() > 0) {
			index = 0;
		}
		// A negative index means no template is chosen.
		if (index < 0) {
			return getStandardRealizer();
		}
		NodeRealizer selected = getSelectedElement();
		if (selected == null) {
			selected = getStandardRealizer();
		}
		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeRealizer getStandardRealizer() {
		return ConfigurationManager.standardNodeRealizer();
	}

	@Override
	protected void fireTemplateChangeEvent() {
		manager.fireNodeTemplateChangeEvent();
	}

	/**
	 * this method is used to choose if the obj from parameter equals the
	 * realizer.
	 * 
	 */
	@Override
	protected boolean compare(final Object obj, final NodeRealizer realizer) {
		// obj must be a NodeRealizer, or the cast throws ClassCastException.
		return CompareUtils.compareNodeRealizers((NodeRealizer) obj, realizer);
	}

	@Override
	protected NetworkTemplateSettings<NodeRealizer> initNetworkTemplateSettings() {
		return new NodeNetworkTemplateSettings();
	}
}
