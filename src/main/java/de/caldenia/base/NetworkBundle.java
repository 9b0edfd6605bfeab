package de.caldenia.base;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.view.ParallelEdgeDrawer;
import de.caldenia.io.InputHandler;
import de.caldenia.io.OutputHandler;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Helpers;
import de.caldenia.util.Lang;
import de.caldenia.util.ParallelEdgesMap;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import org.calderio.graphml.P.DefaultBackgroundRenderer;
import org.calderio.graphml.P.Graph2DEvent;
import org.calderio.graphml.P.Graph2DListener;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.Overview;

/**
 * A new network means the instantiation of a new NetworkBundle. A newly
 * instantiated NetworkBundle is never changed (visible through the changed
 * boolean flag).
 */
public class NetworkBundle {

	private final Network network;
	private ParallelEdgesMap parallelMap;
	private ParallelEdgeDrawer drawer;
	private Graph2DView view;
	private Overview overView;
	private Component tab;
	private OutputHandler outHandler;
	private InputHandler inHandler;
	private boolean changed;
	private File file;
	private String temporaryName;

	/**
	 * Requires a network whose event proxy and graph are non-null, since both are dereferenced
	 * here. From the start, every attribute, item or graph event marks this bundle as changed.
	 */
	public NetworkBundle(Network network) {
		this.network = network;
		file = null;
		changed = false;
		// A single listener instance is registered with both the event proxy and the graph.
		final MarkNetworkAsChanged m = new MarkNetworkAsChanged();
		network.getEventProxy().addNetworkEventListener(m);
		network.getGraph2D().addGraph2DListener(m);
	}

	/**
	 * Listens to the network and its graph and marks this bundle as changed.
	 */
	public class MarkNetworkAsChanged implements NetworkEventProxy.NetworkEventListener, Graph2DListener {
		/**
		 * Implementation of interface NetworkEventListener marks the underlying
		 * network as changed.
		 */
		@Override
		public void attributeStructureChanged(Network oldNet, AttributeStructure.AttributeScope scope) {
			setChanged();
		}

		/**
		 * Implementation of interface NetworkEventListener marks the underlying
		 * network as changed.
		 */
		@Override
		public void itemsChanged(Network oldNet, AttributeStructure.AttributeScope scope) {
			setChanged();
		}

		/**
		 * Implementation of interface NetworkEventListener marks the underlying
		 * network as changed.
		 */
		@Override
		public void attributeValuesChanged(Network oldNet, AttributeStructure.AttributeScope scope, String name) {
			setChanged();
		}

		/**
		 * Selection changes do not mark the underlying network as changed.
		 */
		@Override
		public void selectionChanged(Network oldNet, AttributeStructure.AttributeScope scope) {
		}

		@Override
		public void onGraph2DEvent(Graph2DEvent e) {
			// Any graph event counts as a change, whatever its kind.
			setChanged();
		}
	}

	/**
	 * Sets the view and overview of this bundle and redraws its edges.
	 */
	public void setView(Graph2DView view, Overview overView) {
		// Both fields must be assigned before updateBackground runs, because it does nothing while
		// the view is null.
		this.view = view;
		this.overView = overView;
		updateBackground();

		// The map and drawer are rebuilt on each call: the map for the current graph, and the
		// drawer for the new view.
		parallelMap = new ParallelEdgesMap(network.getGraph2D());
		drawer = new ParallelEdgeDrawer(parallelMap, view);

		// manually immediately redraw edges
		drawer.redraw();
	}

	public Graph2DView getView() {
		return view;
	}

	public Overview getOverView() {
		return overView;
	}

	public void dispose() {
		removeView();

	}

	/**
	 * Removes the network bundles last view. Has no negative effect if no view is set.
	 */
	public void removeView() {
		// A null view is skipped, so calling this without a view set does no harm.
		if (view != null) {
			network.getGraph2D().removeView(this.view);
			this.view = null;
		}

		if (parallelMap != null) {
			parallelMap.dispose();
			// After this call, getDrawer returns null until the next setView.
			this.drawer = null;
		}
	}

	/**
	 * Tests, whether a network is marked as changed. It should be simple to
	 * identify changed/unchanged (saved/unsaved) networks.
	 *
	 * @return true, when the network is marked as changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Marks the network as changed and updates the window title in GUI mode.
	 */
	public void setChanged() {
		// Only the transition from unchanged to changed updates the title, so a stream of events
		// does not refresh it repeatedly.
		if (changed) {
			return;// nothing to do
		}
		changed = true;
		Mediator mediator = Mediator.getInstance();
		// Without a mediator, or outside GUI mode, only the flag changes.
		if (mediator != null && mediator.isInGUIMode()) {
			mediator.getWindow().updateTitle();
		}
	}

	/**
	 * Resets the changed flag and updates the window title in GUI mode.
	 */
	public void setSaved() {
		if (!changed) {
			return;
		}
		changed = false;
		Mediator mediator = Mediator.getInstance();
		if (mediator != null && mediator.isInGUIMode()) {
			mediator.getWindow().updateTitle();
		}
	}

	/**
	 * Records the file and output handler the network was saved with. It resets
	 * the changed flag.
	 *
	 * @param file the file the network was saved to
	 * @param outHandler the output handler used for saving
	 */
	public void setSaved(File file, OutputHandler outHandler) {
		// This overload clears the flag unconditionally and does not update the window title. It
		// notifies the name listeners instead.
		this.changed = false;
		this.file = file;
		this.outHandler = outHandler;
		fireBundleNameChangedListener();
	}

	/**
	 * @return the location where the network is saved. Returns null if the
	 *         network has never been saved.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @return the caldenia network.
	 */
	public Network getNetwork() {
		return network;
	}

	/**
	 * @return the tab caption.
	 */
	public String getTabName() {
		StringBuffer buf = new StringBuffer();
		// A file with a non-empty path takes precedence over the temporary name. A trailing "*"
		// marks unsaved changes, e.g. a changed bundle shows its shortened file name followed by
		// "*".
		if (file != null && !file.getPath().equals("")) {
			buf.append(Helpers.getShortenedName(file.getName()));
		} else if (temporaryName != null && !temporaryName.equals("")) {
			buf.append(Helpers.getShortenedName(temporaryName));
		} else {
			buf.append(Lang.getString("misc.unnamedNetwork"));
		}
		if (changed) {
			buf.append("*");
		}
		return buf.toString();
	}

	/**
	 * @return the tab tooltip.
	 */
	public String getTabToolTip() {
		StringBuffer buf = new StringBuffer();
		if (file != null && !file.getPath().equals("")) {
			buf.append(Helpers.getShortenedToolTip(file));
		} else if (temporaryName != null && !temporaryName.equals("")) {
			// Unlike the tab name, the temporary name appears here unshortened.
			buf.append(temporaryName);
		} else {
			buf.append(Lang.getString("misc.unnamedNetwork"));
		}
		if (changed) {
			buf.append("*");
		}
		return buf.toString();
	}

	/**
	 * @return the network name <b>without</b> changed indicator in the name.
	 */
	public String getNetworkName() {
		// Only one extension is stripped. "net.graphml" and "net.graphmlz" both give "net",
		// because each pattern is anchored at the end. This name never carries the "*".
		if (file != null && !file.getName().equals("")) {
			return file.getName().replaceAll("\\.graphml$", "").replaceAll("\\.graphmlz$", "");
		} else if (temporaryName != null && !temporaryName.equals("")) {
			return temporaryName;
		} else {
			return Lang.getString("misc.unnamedNetwork");
		}

	}

	public ParallelEdgeDrawer getDrawer() {
		return drawer;
	}

	public Component getTab() {
		return tab;
	}

	public void setTab(Component tab) {
		this.tab = tab;
	}

	public InputHandler getInHandler() {
		return inHandler;
	}

	public void setInHandler(InputHandler inHandler) {
		this.inHandler = inHandler;
	}

	public OutputHandler getOutHandler() {
		return outHandler;
	}

	public void setTemporaryName(String temporaryName) {
		this.temporaryName = temporaryName;
		fireBundleNameChangedListener();
	}

	private final LinkedList<BundleNameChangeListener> nameChangeListeners = new LinkedList<BundleNameChangeListener>();
	@Deprecated
	private BackgroundDrawable visualizationBGDrawable;

	public void addBundleNameChangeListener(BundleNameChangeListener listener) {
		// A listener equal to one already registered is not added a second time.
		if (!nameChangeListeners.contains(listener)) {
			nameChangeListeners.add(listener);
		}

	}

	public void removeBundleNameChangedListener(BundleNameChangeListener listener) {
		nameChangeListeners.remove(listener);
	}

	private void fireBundleNameChangedListener() {
		for (BundleNameChangeListener listener : nameChangeListeners) {
			// The name is recomputed for each listener, and every listener receives the same
			// current value.
			listener.nameChanged(getNetworkName());
		}
	}

	/**
	 * Get the visualization BGDrawable associated with this bundle (not the one
	 * that is drawn on the local view).
	 * 
	 * @return the visualization BGDrawable associated with this bundle, or null
	 *         unless there is exactly one
	 * @Deprecated 
	 * 			Instead, use <code>NetworkBundle.getNetwork().getAllVisualizationBGDrawables()</code>
	 */
	@Deprecated
	public BackgroundDrawable getVisualizationBGDrawable() {
		// Here copies are included but renderer drawables are not. The method returns null for
		// zero drawables as well as for more than one.
		List<BackgroundDrawable> allVisualizationBGDrawables = network.getAllVisualizationBGDrawables(true, false);
		if( allVisualizationBGDrawables.size() == 1 ) { 
			return allVisualizationBGDrawables.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	/**
	 * Updates the background image and color on the current view.
	 */
	public void updateBackground() {
		// Without a view, nothing is updated.
		if (view != null) {

			// remove view's background image(s):
			for (BackgroundDrawable entry : (Collection<BackgroundDrawable>) view.getBackgroundDrawables()) {
				view.removeBackgroundDrawable(entry);
			}

			// Unlike getVisualizationBGDrawable, renderer drawables are included here, so they are
			// shown as well.
			List<BackgroundDrawable> visualizationBGDrawables = network.getAllVisualizationBGDrawables(true, true);

			// add renderer's current background images:
			for (BackgroundDrawable bgDrawable : visualizationBGDrawables) {
				view.addBackgroundDrawable(bgDrawable);
			}

			Color bgColor = network.getBackgroundColor();
			if (bgColor == null) {
				// A network without its own color falls back to the configured default.
				bgColor = ConfigurationManager.getDefaultBackgroundColor();
			}

			// The color is applied only when getBackgroundRenderer() returns a DefaultBackgroundRenderer. Otherwise the view keeps its
			// previous color.
			if (view.getBackgroundRenderer() instanceof DefaultBackgroundRenderer) {
				view.getBackgroundRenderer().setColor(bgColor);
			}

			view.updateView();
		}

	}
}
