/*
 * Supplies the edge-specific parts of the template table model: a renderer per column, the
 * template to apply with a standard fallback, realizer comparison, change notification and an
 * empty settings object. Its apply action takes the active network from the manager's mediator and
 * puts a copy of the default template on each selected edge, keeping that edge's label text. It
 * then reselects those edges between selection pre and post events and refreshes the views.
 */
package de.caldenia.templates;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.CompareUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.TableCellRenderer;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.h.EdgeCursor;

/**
 * {@link EdgeTemplateTableModel} is used to display edge templates within
 * any {@link TemplateTable}. {@link EdgeTemplateTableModel} also provides
 * a centralized way to access and edit the available {@link EdgeRealizer}s
 * from within the {@link TemplateManager}.
 * 
 */
public class EdgeTemplateTableModel extends
		TemplateTableModel<EdgeRealizer> {

	private static final long serialVersionUID = 3629722640533902595L;

	private final TemplateManager manager;

	public EdgeTemplateTableModel(final TemplateManager manager) {
		this.manager = manager;
		this.applyAction = new EdgeTemplateApplyAction();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableCellRenderer getTableCellRenderer(final int column) {
		return new EdgeRealizerCellRenderer(column);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EdgeRealizer getDefaultTemplate() {
		// An index past the last template wraps to 0 only when templates exist: with 3 templates
		// an index of 5 becomes 0, while with none the index is left unchanged.
		if ((index > templateSettings.getTemplates().size() - 1)
				&& (templateSettings.getTemplates().size() > 0)) {
			index = 0;
		}

		// A negative index means nothing is chosen, so the standard edge realizer is returned.
		if (index < 0) {
			return getStandardRealizer();
		}
		EdgeRealizer selected = getSelectedElement();
		// If no element comes back, the standard realizer is used instead.
		if (selected == null) {
			selected = getStandardRealizer();
		}
		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EdgeRealizer getStandardRealizer() {
		return TemplateManager.getStandardEdgeRealizer();
	}

	/**
	 * this action applies the selected edge template to all selected edges,
	 * keeping their label texts
	 */
	private class EdgeTemplateApplyAction extends AbstractAction {

		private static final long serialVersionUID = -561965816479018951L;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			final Network network = manager.getMediator().getActiveNetwork();
			if (network == null) {
				return;
			}
			// The template is read once, and each edge then gets its own copy, so no two edges
			// share one realizer object.
			EdgeRealizer temp = getDefaultTemplate();
			EdgeCursor edges = network.getGraph2D().selectedEdges();
			while (edges.ok()) {
				EdgeRealizer realizer = temp.createCopy();
				// The copy is adjusted for the manager's directed and confirmation settings before
				// the label is set.
				DefaultNetwork.applyEdgeAppearence(realizer,
						manager.isDirected(), manager.getConfirmation());
				// The label text is read from the edge's current realizer, which the next line
				// replaces.
				realizer.setLabelText(network.getGraph2D()
						.getRealizer(edges.edge()).getLabelText());
				network.getGraph2D().setRealizer(edges.edge(), realizer);
				edges.next();
			}
			// select the changed edges again
			edges.toFirst();
			// The finally block fires the post event even if selecting throws, keeping pre and
			// post events paired.
			network.getSelectionManager().firePreEvent();
			try {
				network.getGraph2D().setSelected(edges, true);
			} finally {
				network.getSelectionManager().firePostEvent();
			}
			Mediator.getInstance().updateViews();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean compare(final Object obj, final EdgeRealizer realizer) {
		return CompareUtils.compareEdgeRealizers((EdgeRealizer) obj, realizer);
	}

	@Override
	protected void fireTemplateChangeEvent() {
		manager.fireEdgeTemplateChangeEvent();		
	}

	
	@Override
	protected NetworkTemplateSettings<EdgeRealizer> initNetworkTemplateSettings() {
		return new EdgeNetworkTemplateSettings();
	}
}
