/*
 * Copies a network in three stages and shows the copy with the zoom and viewpoint the source's
 * view had. prepare reads zoom and viewpoint from the source's bundle view, doWorkInBackground
 * creates and initializes the copy, and done hands it to the mediator and applies the saved values
 * to the copy's view. The zoom and viewPoint fields carry this state from prepare to done.
 * viewPoint stays null when the source had no bundle or view, and that skips the restore.
 */
package de.caldenia.gui.window;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import org.calderio.graphml.P.Graph2DView;

public class CopyNetworkTask implements Task{
	private final Mediator mediator;
	private final Network networkToCopy;
	private Network result;
	
	
	private double zoom;
	private Point2D viewPoint;

	public CopyNetworkTask(Network net, Mediator mediator) {
		this.networkToCopy = net;
		this.mediator = mediator;
	}
	
	@Override
	public boolean prepare(TaskState state) {
		//get old zoom/viewPoint info
		NetworkBundle bundle = mediator.getBundle(networkToCopy);
		if(bundle != null) {
			Graph2DView view = bundle.getView();
			if(view != null) {
				zoom = view.getZoom();
				viewPoint = view.getViewPoint2D();
			}
		}
		
		return true;
	}

	@Override
	public void doWorkInBackground(TaskState state) {
		if(state.isCancelled()) {
			return;
		}
		result = networkToCopy.createDummyCopy();
		// Cancellation is checked again here, so a task cancelled during the copy does not go on
		// to initialize it.
		if(state.isCancelled()) {
			return;
		}
		
		result.initializeNetwork();
		
	}

	@Override
	public void done(CompletionStatus state, TaskState taskState) {
		if(taskState.isCancelled()) {
			return;
		}
		
		mediator.setNetwork(result);
		NetworkBundle bundle = mediator.getBundle(result);
		if(bundle == null) {
			return;
		}
		// restore the old zoom/viewPoint on the copy
		Graph2DView view = bundle.getView();
		// A null viewPoint means prepare found no view on the source, so zoom was never read
		// either and the copy keeps its default view.
		if(view != null && viewPoint != null) {
			view.setZoom(zoom);
			view.setViewPoint(viewPoint.getX(), viewPoint.getY());
		}
		
	}

	@Override
	public String getName() {
		return "task.general.copynetwork.name";
	}

	@Override
	public String getDescription() {
		return "task.general.copynetwork.description";
	}

	@Override
	public List<Network> getDependentNetworks() {
		return Collections.singletonList(networkToCopy);
	}

	@Override
	public List<NetworkCollection> getDependentNetworkCollections() {
		return null;
	}

	@Override
	public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
		return null;
	}

}
