/*
 * Controls zoom for one active graph view at a time. It attaches a mouse-wheel listener to that
 * view's canvas, exposes zoom actions, and keeps a combo box that lists the current zoom and the
 * configured zoom steps. Most actions build a ZoomCommand and run startExecute, an execute method
 * and endExecute. That command reads the package-visible view field and calls back updateZoom and
 * setActiveView. Step zooming picks the neighbouring value from
 * ConfigurationManager.getZoomSteps(), while zoom to selection calls fitRect directly.
 */
package de.caldenia.gui.view;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.geometry.RealizerScaling;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;
import org.jdesktop.application.Action;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class Zoomer {
	private static final Logger logger = Logger.getLogger(Zoomer.class);
	
	public static final double SCALINGSTEP = 1.2;

	public static final int ZOOM_IN = 1;
	public static final int ZOOM_OUT = -1;


	Graph2DView view;
	private final ZoomBox zoomBox;
	private final MouseWheelListener mouseWheelListener;
	final CaldeniaWindow window;
	private final ActionMap actionMap;
	private final Mediator mediator;


	public Zoomer(final CaldeniaWindow window) {
		this.window = window;
		mediator = window.getMediator();
		actionMap = mediator.getContext().getActionMap(this);

		zoomBox = new ZoomBox();

		
		mouseWheelListener = new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Shift together with control or alt turns them into controlshift or altshift. Off
				// macOS, any of the four scales realizers and a bare wheel zooms around the
				// cursor. On macOS the menu shortcut key alone zooms, alt or control scales, and
				// anything else scrolls.
				int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

				
				boolean isMacOS = Mediator.isMacOS();
				boolean control = false;
				boolean alt = false;
				boolean controlshift = false;
				boolean altshift = false;
				if(e.isControlDown()) control = true;
				if(e.isAltDown()) alt = true;
				if(e.isShiftDown()) {
					if(control) {
						control = false;
						controlshift = true;
					}
					if(alt) {
						alt = false;
						altshift = true;
					}
				}
				
				
				
				if (isMacOS) {
					if ((e.getModifiers() & menuShortcutKeyMask) ==  menuShortcutKeyMask && !e.isAltDown() && !e.isControlDown() && !e.isShiftDown())
					{
						if (e.getWheelRotation() <= -1)
							doMouseZoom(ZOOM_IN, e.getX(), e.getY());
						else 
							doMouseZoom(ZOOM_OUT, e.getX(), e.getY());
					}
					else if (e.isAltDown() || e.isControlDown()){
						scaleRealizers(window, e, control, alt, controlshift, altshift);
					}
					
					// simple scrolling when neither alt nor control is pressed
					else {
						int r = e.getWheelRotation();
						// The step is the rotation times 10 divided by getZoom(), truncated toward zero.
						// Example: rotation 1 with getZoom() at 0.5 gives 20, and at 4 gives 2.
						int offSet = new Double(10*r*(1/view.getZoom())).intValue();
						
						// Scrolls vertically, or horizontally with shift held, by moving the view
						// center.
						Point2D pt = view.getCenter();
						double worldX = pt.getX();
						double worldY = pt.getY();
					    
						if((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != InputEvent.SHIFT_DOWN_MASK){//no shift
							worldY = worldY + offSet;
						}
						else{
							worldX = worldX + offSet;
						}
						Point2D pt2 = view.getCenter();
						double oldWorldX = pt2.getX();
						double oldWorldY = pt2.getY();							

						view.setCenter(worldX, worldY);
						
						// Undoes the move when the visible area would no longer overlap the graph
						// bounds, so scrolling cannot leave the graph entirely.
						if(!view.getVisibleRect().intersects(view.getGraph2D().getBoundingBox())) {
							view.setCenter(oldWorldX, oldWorldY);
						}
						
						view.updateView();
					}
				} else {
					if(control || controlshift || alt || altshift) {
						scaleRealizers(window, e, control, alt, controlshift, altshift);
					} else {
						if (e.getWheelRotation() <= -1) {
							doMouseZoom(ZOOM_IN, e.getX(), e.getY());						
						} else {
							doMouseZoom(ZOOM_OUT, e.getX(), e.getY());
						}					
					}
				}
			}
			private void scaleRealizers(CaldeniaWindow window, MouseWheelEvent e,	boolean control, boolean alt, boolean controlshift, boolean altshift) {
				Network network = window.getMediator().getActiveNetwork();
				double scalefactor = SCALINGSTEP;
				// A negative wheel rotation multiplies by SCALINGSTEP 1.2; otherwise the factor is
				// 1/1.2, about 0.83.
				if (e.getWheelRotation() <= -1) {
				} else {
					scalefactor = 1 / scalefactor;
				}
				// Plain modifiers pass the factor as the first scale argument and shift variants
				// as the second, with 1 for the other.
				if(control) {
					RealizerScaling.scaleNodeRealizer(network, scalefactor, 1);
				}
				if(controlshift) {
					RealizerScaling.scaleNodeRealizer(network, 1, scalefactor);
				}
				if(alt) {
					RealizerScaling.scaleEdgeRealizer(network, scalefactor, 1);
				}
				if(altshift) {
					RealizerScaling.scaleEdgeRealizer(network, 1, scalefactor);
				}
			}
		};
		
	}

	/**
	 * Moves the wheel listener from the old canvas to the new one, so only the active view
	 * receives it; null clears the active view.
	 */
	public void setActiveView(Graph2DView view) {
		if (this.view != null) {
			this.view.getCanvasComponent().removeMouseWheelListener(mouseWheelListener);
		}
		this.view = view;
		if (view != null) {
			view.getCanvasComponent().addMouseWheelListener(mouseWheelListener);
			updateZoom();
		}
	}


	public void updateZoom() {
		if (view != null) {
			zoomBox.updateZoom(view.getZoom());
		}
	}

	public Graph2DView getGraph2DView() {
		return view;
	}

	public JComboBox getZoomBox() {
		return zoomBox;
	}

	@Action
	public boolean doZoomIn() {
		if (view == null) return false;
		doZoom(getZoomStepIn(view.getZoom()));
		return true;
	}

	@Action
	public boolean doZoomOut() {
		if (view == null) return false;
		doZoom(getZoomStepOut(view.getZoom()));
		return true;
	}

	@Action
	public boolean doZoomOriginal() {
		if (view == null) {
			return false;
		}
		doZoom(1.0d);
		return true;
	}

	@Action
	public void doFitContent() {
		if (view == null) {
			return;
		}
		ZoomCommand zoom = new ZoomCommand(this, view, true);
		zoom.startExecute();
		zoom.executeFitContent();
		zoom.endExecute();
	}
	
	// fits the content of the given network's view and restores the previously active view
	public void doFitContent(Network network) {
		
		Graph2DView prev = this.view;
		
		this.setActiveView(mediator.getBundle(network).getView());
		
		doFitContent();
		
		// After the command, the view's own fitContent also runs, and then the previous active
		// view, possibly null, is restored.
		mediator.getBundle(network).getView().fitContent();
		
		this.setActiveView(prev);
	}

	/**
	 * calculates the bounding box of all selected nodes and edges and zooms in
	 * there
	 */
	public void doZoomToSelection() {
		Graph2D graph2D = mediator.getActiveNetwork().getGraph2D();

		NodeCursor nselected = graph2D.selectedNodes();
		EdgeCursor eselected = graph2D.selectedEdges();

		// With nothing selected the view stays unchanged.
		if (!nselected.ok() && !eselected.ok())
			return;

		Rectangle2D r = null;

		if (nselected.ok()) {
			r = graph2D.getRealizer(nselected.node()).getBoundingBox();
			for (nselected.next(); nselected.ok(); nselected.next()) {
				graph2D.getRealizer(nselected.node()).calcUnionRect(r);
			}
		}

		if (eselected.ok()) {
			// With no selected nodes, the starting box is the union of the first selected edge's
			// source and target node boxes.
			if (r == null) {
				r = graph2D.getRealizer(eselected.edge().source())
						.getBoundingBox()
						.createUnion(
								graph2D.getRealizer(eselected.edge().target())
										.getBoundingBox());
			}
			for (eselected.next(); eselected.ok(); eselected.next()) {
				graph2D.getRealizer(eselected.edge()).calcUnionRect(r);
			}

		}

		// Pads by 3% of the longer side, e.g. a 200x100 box gets margin 6 and becomes 212x112.
		double margin = Math.max(r.getWidth(), r.getHeight()) * 0.03;
		
		Rectangle2D r2 = new Rectangle2D.Double(r.getMinX() - margin, r
				.getMinY()
				- margin, r.getWidth() + 2 * margin, r.getHeight() + 2 * margin);

		view.fitRect(r2.getX(), r2.getY(), r2.getWidth(), r2.getHeight());
		view.getGraph2D().updateViews();
	}

	public void doZoomToArea(double x, double y, double width, double height) {
		if (view == null) {
			return;
		}

		ZoomCommand zoom = new ZoomCommand(this, view, false);
		zoom.startExecute();
		zoom.executeZoomToArea(x, y, width, height);
		zoom.endExecute();
	}

	public void doZoom(double newZoom) {
		if (view == null)
			return;

		ZoomCommand zoom = new ZoomCommand(this, view, false);
		zoom.startExecute();
		zoom.executeZoom(newZoom);
		zoom.endExecute();
	}

	/**
	 * Unlike doZoom, this zooms toward the mouse position and repaints the view afterwards.
	 */
	public void doMouseZoom(int dir, int x, int y) {
		double newZoom;
		if (dir == ZOOM_IN) {
			newZoom = getZoomStepIn(view.getZoom());
		} else {
			newZoom = getZoomStepOut(view.getZoom());
		}

		ZoomCommand zoom = new ZoomCommand(this, view, false);
		zoom.startExecute();
		zoom.executeZoom(newZoom, x, y);
		zoom.endExecute();

		view.updateView();
	}

	/**
	 * Scans from the end while steps exceed current. With ascending steps {0.5, 1, 2} and current
	 * 0.8, it takes 2, then 1, stops at 0.5 and returns 1. At or above the largest step it returns
	 * current.
	 */
	private static double getZoomStepIn(double current) {
		double result = current;
		double[] steps = ConfigurationManager.getZoomSteps();
		for (int i = steps.length - 1; i >= 0; --i) {
			if (steps[i] > current) {
				result = steps[i];
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * Mirrors getZoomStepIn from the front: with {0.5, 1, 2} and current 1.5 it returns 1. At or
	 * below the smallest step it returns current.
	 */
	private static double getZoomStepOut(double current) {
		double result = current;
		double[] steps = ConfigurationManager.getZoomSteps();
		for (int i = 0; i < steps.length; ++i) {
			if (steps[i] < current) {
				result = steps[i];
			} else {
				break;
			}
		}
		return result;
	}



	/**
	 * combo box for zooming
	 * 
	 */
	private class ZoomBox extends JComboBox {
		private static final long serialVersionUID = 8875135980183695213L;
		/**
		 * Starts at 0.0 so the constructor's updateZoom(1.0) fills the list.
		 */
		private double currentZoom = 0.0d;

		public ZoomBox() {
			super();

			setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));

			setEditable(false);
			updateZoom(1.0d);

			addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					Object item = getSelectedItem();
					// Index 0 is the current zoom, which each rebuild selects, so it and a null
					// item are skipped and refreshing never triggers a zoom.
					if (item == null || getSelectedIndex() == 0) {
						return;
					}
					try {
						// Parses percent text, e.g. "150%" gives 1.5; text that fails to parse is
						// ignored.
						Number num = NumberFormat.getPercentInstance().parse(
								item.toString());
						doZoom(num.doubleValue());
					} catch (ParseException e1) {

					}
				}

			});

			// Widens the preferred size by 10 pixels and uses it as the minimum too.
			Dimension size = new Dimension(getPreferredSize().width + 10,
					getPreferredSize().height);
			setMinimumSize(size);
			setPreferredSize(size);

		}

		private void updateZoom(final double currentZoom) {
			// Skips rebuilding when the zoom is unchanged. Otherwise the list becomes the current
			// zoom followed by each configured step, formatted as percentages without grouping.
			if (currentZoom == this.currentZoom) {
				return;
			}
			this.currentZoom = currentZoom;
			double[] steps = ConfigurationManager.getZoomSteps();
			removeAllItems();
			setMaximumRowCount(steps.length + 1);
			NumberFormat format = NumberFormat.getPercentInstance();
			format.setGroupingUsed(false);
			addItem(format.format(this.currentZoom));
			for (double element : steps) {
				addItem(format.format(element));
			}
			setSelectedIndex(0);
		}
	}

}
