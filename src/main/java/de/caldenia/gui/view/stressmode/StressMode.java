package de.caldenia.gui.view.stressmode;

import de.caldenia.gui.view.AnalysisMode;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;

/**
 * The stress mode is used to interactively modify a graph's layout based on a
 * full stress layout procedure.
 * 
 */
public class StressMode extends AnalysisMode {

	private static final Logger logger = Logger.getLogger(StressMode.class);

	/**
	 * flag indicating whether a drag (i.e. mouse pressed and moved) has
	 * occurred
	 */
	private boolean drag;

	/**
	 * flag indicating whether a stress minimization step has been done during
	 * the current drag
	 */
	private boolean doneDrag;

	/**
	 * flag indicating whether the next drag event is the first one of a drag
	 */
	private boolean firstDrag = true;

	/**
	 * main stress mode component
	 */
	private final StressModeHandler stressHandler;

	/**
	 * options dialog for stress mode
	 */
	private StressModeOptionsDialog optionsDiag;

	/**
	 * current window
	 */
	private final CaldeniaWindow window;

	/**
	 * current graph
	 */
	private Graph2D m_graph;

	/**
	 * stress mode observes the graph and flags events that change the graph
	 * structure (e.g. node added), i.e. that make an update of all shortest
	 * paths necessary
	 */
	private final GraphListener m_graphListener;

	/**
	 * flag indicating whether graph events are ignored
	 */
	private boolean b_ignoreGraphEvents = false;

	/**
	 * flag indicating whether graph has changed either in structure or by being
	 * a different graph altogether
	 */
	private boolean b_graphChanged = false;

	/**
	 * flag indicating that the graph's structure has changed
	 */
	private boolean b_graphStructureChanged = false;

	/**
	 * prevents the core from being set up more than once while an update of
	 * the shortest paths is pending
	 */
	private boolean b_settingUpCore = false;

	/**
	 * the node that lies at the mouse position at the time of click
	 */
	private Node hitNode;

	/**
	 * creates a new stress mode
	 * 
	 * @param window
	 *            the window in which the mode is embedded
	 */
	public StressMode(CaldeniaWindow window) {
		super(window);
		this.stressHandler = new StressModeHandler(window.getMediator(), this);
		this.window = window;
		m_graphListener = new GraphListener() {
			public void onGraphEvent(GraphEvent e) {
				// While ignoring, structural changes are not recorded and cause no later setup of
				// the core.
				if (b_ignoreGraphEvents)
					return;
				final int type = e.getType();
				// event types that change the graph structure
				if (type == 5
						|| type == 3
						|| type == 1
						|| type == 0
						|| type == 10
						|| type == 11)
					b_graphStructureChanged = true;
			}
		};
	}

	/**
	 * Events are ignored until this method is called with false.
	 * 
	 * @param b
	 *            specifies whether events should indeed be ignored
	 */
	public void ignoreGraphEvents(boolean b) {
		b_ignoreGraphEvents = b;
	}

	/**
	 * method to reset the internal state after the shortest paths have been
	 * updated.
	 */
	public void updatedShortestPaths() {
		// Clearing all three flags lets the next drag event start minimization instead of another
		// setup.
		b_graphChanged = false;
		b_graphStructureChanged = false;
		b_settingUpCore = false;
	}

	/**
	 * method to be called when the options dialog needs to be shown
	 */
	public void showOptions() {
		if (isActive() && optionsDiag != null) {
			optionsDiag.setVisible(true);
		}
	}

	/**
	 * called when different mode is activated (stress mode = false) or when
	 * stress mode is reactivated
	 */
	public void activate(boolean active) {
		super.activate(active);

		if (active) {
			stressHandler.setView(view);
			if (optionsDiag == null) {
				optionsDiag = new StressModeOptionsDialog(
						window.getMediator(), stressHandler, this);
			}
			// A graph other than the one last set up forces the core to be set up again on the
			// next drag.
			if (view.getGraph2D() != m_graph) {
				b_graphChanged = true;
			} else {
				b_graphChanged = false;
			}
		} else {
			stressHandler.stopMode();
		}
	}

	/**
	 * listener method for left mouse button clicks
	 */
	public void mousePressedLeft(double xe, double ye) {
		if (isActive()) {
			hitNode = this.getHitInfo(xe, ye).getHitNode();
			super.mousePressedLeft(xe, ye);
		}
	}

	/**
	 * listener method for mouse dragging
	 */
	public void mouseDragged(MouseEvent e) {
		if (isActive()) {
			super.mouseDragged(e);

			// firstDrag stays true until startDrag runs, so a drag that triggers setup can begin
			// minimization on a later drag event once updatedShortestPaths has cleared the flags.
			if (firstDrag && hitNode != null) {
				if (b_graphChanged || b_graphStructureChanged) {
					if (!b_settingUpCore) {
						// Set before restarting so further drag events do not restart the handler
						// while the update is pending.
						b_settingUpCore = true;
						stressHandler.stopMode();
						stressHandler.startMode();
						if (m_graph != null) {
							// The listener moves to the current graph so only its structural
							// changes set the flag.
							m_graph.removeGraphListener(m_graphListener);
						}
						m_graph = view.getGraph2D();
						m_graph.addGraphListener(m_graphListener);
					}
				} else {
					stressHandler.startDrag();
					drag = true;
					firstDrag = false;
				}
			}

			if (drag) {
				view.setSelectionBoxMode(0);
				stressHandler.continueStressMin();

				// In DISTANCE mode each drag event also counts as an iteration.
				if (stressHandler.e_moveMode == StressModeHandler.MOVE_CRITERIA.DISTANCE) {
					stressHandler.incrementIterationCount();
				}

				doneDrag = true;
			}
		}
	}

	/**
	 * listener method for the release of mouse buttons
	 */
	public void mouseReleased(MouseEvent arg0) {
		if (isActive()) {
			super.mouseReleased(arg0);

			drag = false;
			// Only a drag in which a minimization step ran is closed with stopDrag.
			if (doneDrag) {
				stressHandler.stopDrag();
				doneDrag = false;
			}

			firstDrag = true;
		}
	}
}
