/*
 * Shows an XYModel as a line plot in a dialog, with a marker the user moves by clicking or
 * dragging. setXYModel must run before the first paint: it sizes the plot, builds the screen
 * scales, and renders grid, labels and curve into an off-screen image. Each paint copies that
 * image, draws only the mouse and marker lines on top, and refreshes the two status labels, so
 * pointer movement never re-renders the curve. Layout sizes and the mouse position live in the
 * dialog and are shared with the inner canvas.
 */
package de.caldenia.gui.plot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PlotDialog<T> extends JDialog {
	
	/**
	 * Maps a value to another unit and back; forward and backward are meant as inverses.
	 */
	interface Scale<T extends Number, U extends Number> {
		U forward(T t);
		T backward(U u);
	}
	
	class GraphicsScale implements Scale<Double, Integer> {
		private final double minV;
		private final double intervalV;
		private final double minG;
		private final double intervalG;
		
		/**
		 * Stretches the value range by margin on each side before mapping it onto the pixel range.
		 * With values 0 to 10, margin 0.05 and pixels 465 to 30, the values span -0.5 to 10.5, and
		 * forward(10.0) = 465 + 10.5/11 * -435 ≈ 50. Passing the larger pixel as minG flips the
		 * axis, so higher values are drawn higher.
		 */
		public GraphicsScale(double minV, double maxV, int minG, int maxG, double margin) {
			this.minV = minV - margin * (maxV - minV);
			this.intervalV = (1 + margin + margin) * (maxV - minV);
			this.minG = minG;
			this.intervalG = maxG - minG;
		}
		
		public Integer forward(Double t) {
			return (int) Math.round(minG + (t - minV) / intervalV * intervalG);
		}
		
		public Double backward(Integer u) {
			return minV + (u - minG) / intervalG * intervalV;
		}
	}
	
	private XYModel<T> xyModel;
	
	private final XYModelAdapter xymodellistener;
	
	class PlotCanvas extends JComponent {
		/**
		 * Holds the static rendering (grid, labels, curve) built by drawImage and copied in each
		 * paint.
		 */
		private BufferedImage buf;
		/**
		 * Maps a model index through getX to a pixel column; backward returns to an index through
		 * the model's getIndexFromX.
		 */
		private Scale<Integer, Integer> indexToScreenX;
		private Scale<Double, Integer> yToScreenY;
		
		/**
		 * Reset to plotHeight / 40, but at least 1, on each resize, which gives one gridline per
		 * roughly 40 pixels.
		 */
		private int numberYDivisions = 20;
		private final int numberXDivisions = 8;
		private final boolean xScaleLinear = true;
		
		public PlotCanvas() {
			addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					// Plain moves only redraw the mouse line; the marker follows the pointer only
					// while dragging.
					mouseX = e.getX();
					repaint();
				}
				@Override
				public void mouseDragged(MouseEvent e) {
					mouseX = e.getX();
					if (inXBounds(mouseX)) {
						xyModel.setMarker(indexToScreenX.backward(mouseX));
					}
					repaint();
				}
			});
			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A double click rebuilds the scales and the image, so a model whose values
					// changed is redrawn; a single click moves the marker.
					if (e.getClickCount() > 1) {
						updateScales();
						drawImage();
					} else {
						mouseX = e.getX();
						if (inXBounds(mouseX)) {
							xyModel.setMarker(indexToScreenX.backward(mouseX));
						}
					}
					repaint();
				}
			});
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					canvasWidth = PlotCanvas.this.getWidth();
					canvasHeight = PlotCanvas.this.getHeight();
					// Plot sizes must be updated first because updateScales and drawImage read
					// them; a 900 by 500 canvas gives an 840 by 435 plot.
					plotWidth = canvasWidth - paddingLeft - paddingRight;
					plotHeight = canvasHeight - paddingTop - paddingBottom;
					PlotCanvas.this.updateScales();
					numberYDivisions = Math.max(1, plotHeight / 40);
					PlotCanvas.this.drawImage();
					PlotCanvas.this.repaint();
				}
				@Override
				public void componentShown(ComponentEvent e) {
				}

			});
		}
		
		public Dimension getPreferredSize() {
			return new Dimension(canvasWidth, canvasHeight);
		}
		
		protected void updateScales() {
			yToScreenY = new GraphicsScale(
					xyModel.getMinY(), xyModel.getMaxY(), paddingTop + plotHeight, paddingTop, 0.05);
			indexToScreenX = new Scale<Integer, Integer>() {
				// No margin on x: index 0 sits at the left edge and the last index at the right
				// edge. This holds even when x falls with the index, because the value interval
				// then turns negative.
				private final Scale<Double, Integer> xToScreenX = new GraphicsScale(
						xyModel.getX(0), xyModel.getX(xyModel.size() - 1), paddingLeft, paddingLeft + plotWidth, 0.0);
				
				public Integer forward(Integer t) {
					return xToScreenX.forward(xyModel.getX(t));
				}
				public Integer backward(Integer u) {
					return xyModel.getIndexFromX(xToScreenX.backward(u));
				}
			};
		}
		
		@Override
	    public void paint(Graphics g) {
	        super.paint(g);
	        Graphics2D g2d = (Graphics2D) g;
	        
			g2d.drawImage(buf, null, 0, 0);

			// mouseX starts at -1, so no mouse line or mouse status appears until the pointer is
			// inside the plot.
			if (inXBounds(mouseX)) {
				int mouseIndex = indexToScreenX.backward(mouseX);
				statusMouse.setText(String.format("mouse: %8.5f / %8.5f",
						xyModel.getX(mouseIndex),
						xyModel.getY(mouseIndex)));
				// Draw mouse position line
				g2d.setColor(colorMouse);
				g2d.drawLine(mouseX, paddingTop, mouseX, canvasHeight -
						paddingBottom - 1);
			}
			// Draw marker line
			g2d.setColor(colorMarker);
			int markerX = indexToScreenX.forward(xyModel.getMarkerIndex());
			g2d.drawLine(markerX, paddingTop, markerX, canvasHeight -
					paddingBottom - 1);
			statusMarker.setText(String.format("marker: %8.5f / %8.5f",
					xyModel.getX(xyModel.getMarkerIndex()),
					xyModel.getY(xyModel.getMarkerIndex())));

		}
		
		private void drawImage() {
	        // Skips rendering while the canvas has no area, leaving the previous image in place.
	        if(canvasWidth <= 0 || canvasHeight <= 0) {
	        	return;
	        }
        	buf = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
        	Graphics2D g2 = (Graphics2D) buf.getGraphics();
            FontMetrics fm = g2.getFontMetrics();
    		g2.setStroke(graphStroke);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(Color.WHITE);
            g2.fillRect(paddingLeft + 1, paddingTop, plotWidth - 1, plotHeight);
            
            // Draw plot frame and y divisions
            g2.setColor(colorGrid);
            g2.drawRect(paddingLeft, paddingTop, plotWidth, plotHeight);
            // Gridlines run from the bottom edge up to the top with integer spacing: plotHeight
            // 435 with 10 divisions puts them 43 or 44 pixels apart.
            for (int i = 0; i < numberYDivisions + 1; i++) {
                int x0 = paddingLeft;
                int x1 = paddingLeft + tickWidth;
                int y = canvasHeight - paddingBottom -
                		((plotHeight) * i) / numberYDivisions;
                
                g2.setColor(colorGrid);
                g2.drawLine(x1, y, canvasWidth - paddingRight, y);
                
                g2.setColor(colorLabel);
                g2.drawLine(x0, y, x1, y);
                
                // Labels read the value back from the pixel row, so they include the 5% margin
                // rather than the exact extremes.
                String yLabel = String.format("%.2f", yToScreenY.backward(y));
                g2.drawString(yLabel, x0 - fm.stringWidth(yLabel) - 5,
                        y + (fm.getDescent()));
             }
            g2.drawString(xyModel.getYLabel(), 5, 15);
            
            // Draw x divisions
            int lastXEnd = Integer.MIN_VALUE;
            for (int i = 0; i < numberXDivisions + 1; i++) {
            	double xDivisionValue;
            	int xIndex = 0;
            	if (xScaleLinear) {
            		// Division values are spaced evenly between the first and last x, then snapped
            		// to a model index. The tick sits at that index's pixel while the label shows
            		// the requested value, so the two can differ slightly.
            		xDivisionValue = xyModel.getX(0) + 
            			((double)i * (xyModel.getX(xyModel.size() - 1) - 
            			xyModel.getX(0))) / (double)numberXDivisions;
            		xIndex = xyModel.getIndexFromX(xDivisionValue);
            	} else {
            		//TODO: implement non-linear x plot scale
            	}

                int x = indexToScreenX.forward(xIndex);
                int y0 = canvasHeight - paddingBottom;
                int y1 = y0 - tickWidth;
                g2.setColor(colorGrid);
                g2.drawLine(x, y1, x, paddingTop);
                g2.setColor(colorLabel);
                g2.drawLine(x, y1, x, y0);
                
                //TODO: also linear??
                String xLabel = String.format("%.3f", xDivisionValue);
                int xLabelWidth = fm.stringWidth(xLabel);
                // skip labels that would overlap the previous one
                if (lastXEnd < x - xLabelWidth/2) {
                	g2.drawString(xLabel, x - xLabelWidth/2,
                		y0 + (fm.getHeight()));
                	lastXEnd = x + xLabelWidth/2;
                }
            }
            String xLabel = xyModel.getXLabel();
            g2.drawString(xLabel, canvasWidth - fm.stringWidth(xLabel) - 10,
            		canvasHeight - 5);

			// Starting from point 0 makes the first segment zero length; after that, each point
			// connects to the previous one.
			int prevX = indexToScreenX.forward(0);
			int prevY = yToScreenY.forward(xyModel.getY(0));
            int x, y;
       		for (int i = 0; i < xyModel.size(); i++) {
				x = indexToScreenX.forward(i);
				y = yToScreenY.forward(xyModel.getY(i));

				g2.setColor(colorGraph);
				g2.drawLine(prevX, prevY, x, y);
				
				prevX = x;
				prevY = y;
            }
    	}
		
		private boolean inXBounds(int x) {
			// Both ends are inclusive, matching the left and right lines of the plot frame.
			return x >= paddingLeft && x <= canvasWidth - paddingRight;
		}
	}
	
	private final PlotCanvas canvas;
	private final JLabel statusMouse;
	private final JLabel statusMarker;
	
    private final Color colorGraph = Color.BLACK;
    private final Color colorMarker = new Color(180, 0, 0);
    private final Color colorMouse = new Color(80, 80, 80);
    private final Color colorLabel = new Color(0, 0, 0);
    private final Color colorGrid = new Color(210, 210, 210);
    
	private static final Stroke graphStroke = new BasicStroke(1f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	private int mouseX = -1;

	private final int paddingTop = 30;
	private final int paddingBottom = 35;
	private final int paddingLeft = 50;
	private final int paddingRight = 10;
	private final int tickWidth = 4;

	private int canvasWidth = 900;
	private int canvasHeight = 500;

	private int plotWidth;
	private int plotHeight;

	public PlotDialog() {
		canvas = new PlotCanvas();
		// Marker changes in the model repaint the dialog, which redraws the overlay lines and
		// status labels over the cached image.
		xymodellistener = new XYModelAdapter() {
			@Override
			public <T> void onChangeMarker(XYModel<T> m) {
				PlotDialog.this.repaint();
			}
		};
		
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(canvas, BorderLayout.CENTER);
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayout(1, 2));
		statusPanel.setBorder(BorderFactory.createLineBorder(colorGrid, 1));
		statusMouse = new JLabel();
		statusMouse.setForeground(colorMouse);
		statusPanel.add(statusMouse);
		statusMarker = new JLabel();
		statusMarker.setForeground(colorMarker);
		statusPanel.add(statusMarker);
		pane.add(statusPanel, BorderLayout.SOUTH);
		pack();
	}
	
	public void setXYModel(XYModel m) {
		// Detaching from the previous model stops it from repainting this dialog.
		if (xyModel != null) {
			xyModel.removeChangeListener(xymodellistener);
		}
		this.xyModel = m;
		m.addChangeListener(xymodellistener);
		
		// Sizes come from the tracked canvas size, since no resize event may have arrived yet, and
		// they must be set before updateScales and drawImage.
		plotWidth = canvasWidth - paddingLeft - paddingRight;
		plotHeight = canvasHeight - paddingTop - paddingBottom;
		canvas.updateScales();
		canvas.numberYDivisions = Math.max(1, plotHeight / 40);
		canvas.drawImage();
		repaint();
		canvas.repaint();
	}
	
	public void setControlComponent(JComponent comp) {
		getContentPane().add(comp, BorderLayout.EAST);
		pack();
	}
	
	public XYModel<T> getModel() {
		return xyModel;
	}
}
