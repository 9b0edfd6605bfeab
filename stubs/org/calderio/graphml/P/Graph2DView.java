// Stand-in for the missing graph library: graph view, a Swing component showing a Graph2D with
// zoom and scrolling (world coordinates = view point + pixels / zoom), background and foreground
// drawables, view modes receiving the mouse events of its canvas, a selection box, inline label
// editing and image export, written from its callers.
package org.calderio.graphml.P;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Graph2DView extends JPanel {

  private Graph2D graph;
  private Graph2DRenderer renderer = new DefaultGraph2DRenderer();
  private final DefaultBackgroundRenderer background = new DefaultBackgroundRenderer();
  private double zoom = 1;
  private double viewX;
  private double viewY;
  private Rectangle worldRect = new Rectangle(0, 0, 0, 0);
  private double paintDetailThreshold = 0.5;
  private boolean antialiasing = true;
  private int fitMargin = 4;
  private int scrollStepX = 30;
  private int scrollStepY = 20;
  private int selectionBoxMode;
  private Rectangle selectionBox;
  private Cursor viewCursor;
  private final List<Drawable> drawables = new ArrayList<>();
  private final List<Drawable> backgroundDrawables = new ArrayList<>();
  private final List<ViewMode> viewModes = new ArrayList<>();
  private final Canvas canvas = new Canvas();
  private JTextField editor;
  private final List<org.calderio.graphml.routing.ViewItem> selectedItems = new ArrayList<>();

  /** The component the graph is painted on; it gets the mouse events. */
  private final class Canvas extends JComponent {
    Canvas() {
      setOpaque(true);
    }

    protected void paintComponent(Graphics g) {
      paintView((Graphics2D) g, getWidth(), getHeight(), true);
    }
  }

  public Graph2DView(Graph2D graph) {
    super(new BorderLayout());
    add(canvas, BorderLayout.CENTER);
    setPreferredSize(new Dimension(400, 300));
    setGraph2D(graph);
  }

  public Graph2DView() {
    this(new Graph2D());
  }

  // ----- graph, renderer

  public Graph2D getGraph2D() {
    return graph;
  }

  /** Shows another graph. */
  public void setGraph2D(Graph2D g) {
    if (graph != null) {
      graph.removeView(this);
    }
    graph = g;
    if (g != null) {
      g.registerView(this);
    }
    updateView();
  }

  public Graph2DRenderer getGraph2DRenderer() {
    return renderer;
  }

  public void setGraph2DRenderer(Graph2DRenderer r) {
    renderer = r;
    updateView();
  }

  /** The background renderer. */
  public DefaultBackgroundRenderer getBackgroundRenderer() {
    return background;
  }

  /** Uses the background colour of the given background renderer (null: no background). */
  public void setBackgroundRenderer(DefaultBackgroundRenderer bg) {
    background.setColor(bg == null ? null : bg.getColor());
    updateView();
  }

  /** The canvas component (receives mouse events, is the parent of pop-up menus). */
  public JComponent getCanvasComponent() {
    return canvas;
  }

  // ----- zoom and scrolling

  public double getZoom() {
    return zoom;
  }

  /** Sets the zoom, keeping the centre of the view. */
  public void setZoom(double z) {
    if (z <= 0 || Double.isNaN(z) || Double.isInfinite(z)) {
      return;
    }
    Point2D c = getCenter();
    zoom = z;
    setCenter(c.getX(), c.getY());
  }

  /** The world point at the centre of the view. */
  public Point2D getCenter() {
    return new Point2D.Double(viewX + canvasWidth() / 2.0 / zoom, viewY + canvasHeight() / 2.0 / zoom);
  }

  /** Scrolls so that the world point (x, y) is at the centre of the view. */
  public void setCenter(double x, double y) {
    setViewPoint(x - canvasWidth() / 2.0 / zoom, y - canvasHeight() / 2.0 / zoom);
  }

  /** The world point at the upper left corner of the view. */
  public Point2D getViewPoint2D() {
    return new Point2D.Double(viewX, viewY);
  }

  public Point getViewPoint() {
    return new Point((int) Math.round(viewX), (int) Math.round(viewY));
  }

  /** Scrolls so that the world point (x, y) is at the upper left corner of the view. */
  public void setViewPoint(double x, double y) {
    viewX = x;
    viewY = y;
    // all views of the graph are repainted, so overviews follow
    if (graph != null) {
      graph.updateViews();
    } else {
      updateView();
    }
  }

  /** The visible part of the world (world coordinates). */
  public Rectangle getVisibleRect() {
    return visibleWorldRect().getBounds();
  }

  public void setWorldRect(int x, int y, int w, int h) {
    worldRect = new Rectangle(x, y, w, h);
  }

  /** Zooms and scrolls so that the world rectangle fills the view. */
  public void fitRect(double x, double y, double w, double h) {
    fit(x, y, w, h);
    updateView();
  }

  /** Sets zoom and view point so that the world rectangle fills the view (no repaint). */
  void fit(double x, double y, double w, double h) {
    if (w > 0 && h > 0) {
      double cw = Math.max(canvasWidth() - 2 * fitMargin, 1);
      double ch = Math.max(canvasHeight() - 2 * fitMargin, 1);
      zoom = Math.min(cw / w, ch / h);
    }
    viewX = x + w / 2 - canvasWidth() / 2.0 / zoom;
    viewY = y + h / 2 - canvasHeight() / 2.0 / zoom;
  }

  /** Zooms and scrolls so that the world rectangle fills the view. */
  public void fitRect(Rectangle r) {
    fitRect(r.x, r.y, r.width, r.height);
  }

  /** Repaints the part of the view showing the world rectangle. */
  public void repaintWorldRect(double x, double y, double w, double h) {
    canvas.repaint(toViewCoordX(x) - 1, toViewCoordY(y) - 1, (int) Math.ceil(w * zoom) + 2, (int) Math.ceil(h * zoom) + 2);
  }

  /** Fits the view to the graph's content. */
  public void fitContent() {
    Rectangle r = graph == null ? new Rectangle(0, 0, -1, -1) : graph.getBoundingBox();
    for (Drawable d : backgroundDrawables) {
      Rectangle b = d.getBounds();
      if (b != null && !b.isEmpty()) {
        r = r.isEmpty() ? b : r.union(b);
      }
    }
    if (r.width < 0 || r.height < 0) {
      return;
    }
    worldRect = new Rectangle(r);
    fitRect(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
  }

  /** Margin in pixels kept around the content when fitting. */
  public void setFitMargin(int margin) {
    fitMargin = margin;
  }

  /** Scroll steps in pixels for one unit of keyboard or wheel scrolling; repaints the view. */
  public void setScrollStepSize(int stepX, int stepY) {
    scrollStepX = stepX;
    scrollStepY = stepY;
    updateView();
  }

  // ----- coordinates

  /** World x to view (pixel) x. */
  public int toViewCoordX(double wx) {
    return (int) Math.round((wx - viewX) * zoom);
  }

  /** World y to view (pixel) y. */
  public int toViewCoordY(double wy) {
    return (int) Math.round((wy - viewY) * zoom);
  }

  /** View (pixel) x to world x. */
  public double toWorldCoordX(int vx) {
    return viewX + vx / zoom;
  }

  /** View (pixel) y to world y. */
  public double toWorldCoordY(int vy) {
    return viewY + vy / zoom;
  }

  /** The visible part of the world. */
  public Rectangle2D visibleWorldRect() {
    return new Rectangle2D.Double(viewX, viewY, canvasWidth() / zoom, canvasHeight() / zoom);
  }

  private int canvasWidth() {
    // a view that is not laid out (e.g. an export view given a size) uses its own size
    int w = canvas.getWidth();
    return w > 0 ? w : getWidth() > 0 ? getWidth() : getPreferredSize().width;
  }

  private int canvasHeight() {
    int h = canvas.getHeight();
    return h > 0 ? h : getHeight() > 0 ? getHeight() : getPreferredSize().height;
  }

  // ----- painting options

  public double getPaintDetailThreshold() {
    return paintDetailThreshold;
  }

  /** Below this zoom the graph is painted sloppily. */
  public void setPaintDetailThreshold(double threshold) {
    paintDetailThreshold = threshold;
  }

  public void setAntialiasedPainting(boolean antialias) {
    antialiasing = antialias;
    updateView();
  }

  /** Repaints the view. */
  public void updateView() {
    canvas.repaint();
  }

  // ----- drawables, view modes, cursor

  /** Adds a drawable painted over the graph. */
  public void addDrawable(Drawable d) {
    drawables.add(d);
    updateView();
  }

  public void removeDrawable(Drawable d) {
    drawables.remove(d);
    updateView();
  }

  /** Adds a drawable painted under the graph. */
  public void addBackgroundDrawable(Drawable d) {
    backgroundDrawables.add(d);
    updateView();
  }

  public void removeBackgroundDrawable(Drawable d) {
    backgroundDrawables.remove(d);
    updateView();
  }

  public Collection getBackgroundDrawables() {
    return new ArrayList<>(backgroundDrawables);
  }

  /** Adds a view mode: it gets the canvas' mouse events and this view. */
  public void addViewMode(ViewMode mode) {
    if (viewModes.contains(mode)) {
      return;
    }
    viewModes.add(mode);
    canvas.addMouseListener(mode);
    canvas.addMouseMotionListener(mode);
    canvas.addMouseWheelListener(mode);
    mode.setActiveView(this);
    mode.activate(true);
  }

  public void removeViewMode(ViewMode mode) {
    if (!viewModes.remove(mode)) {
      return;
    }
    mode.activate(false);
    canvas.removeMouseListener(mode);
    canvas.removeMouseMotionListener(mode);
    canvas.removeMouseWheelListener(mode);
  }

  /** Cursor of the canvas. */
  public void setViewCursor(Cursor c) {
    viewCursor = c;
    canvas.setCursor(c);
  }

  public Cursor getViewCursor() {
    return viewCursor;
  }

  /** Mode of the selection box: 0 none, otherwise the box set by b(Rectangle) is drawn. */
  public void setSelectionBoxMode(int mode) {
    selectionBoxMode = mode;
    if (mode == 0) {
      selectionBox = null;
    }
    updateView();
  }

  /** The selection box in world coordinates. */
  public void setSelectionBox(Rectangle box) {
    selectionBox = box;
  }

  // ----- selected view items (besides nodes and edges)

  public Collection<org.calderio.graphml.routing.ViewItem> getSelectionItems() {
    return new ArrayList<>(selectedItems);
  }

  public void unselect(org.calderio.graphml.routing.ViewItem item) {
    if (selectedItems.remove(item)) {
      updateView();
    }
  }

  // ----- label editing

  /**
   * Opens a text field over the label at world point (x, y); on Enter the text goes to the label
   * and the listener is told (property "text"); Escape or losing the focus closes the field.
   */
  public void openLabelEditor(final GraphLabel label, double x, double y, final PropertyChangeListener listener, final boolean singleLine) {
    closeEditor();
    final JTextField field = new JTextField(label.getText());
    field.setFont(label.getFont().deriveFont((float) Math.max(label.getFontSize() * zoom, 8)));
    field.setBounds(toViewCoordX(x), toViewCoordY(y), (int) Math.max(label.getWidth() * zoom + 40, 80), field.getPreferredSize().height);
    field.addActionListener(ev -> {
      String old = label.getText();
      label.setText(field.getText());
      closeEditor();
      if (listener != null) {
        listener.propertyChange(new java.beans.PropertyChangeEvent(label, "text", old, label.getText()));
      }
      updateView();
    });
    field.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent ev) {
        if (ev.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
          closeEditor();
        }
      }
    });
    field.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent ev) {
        closeEditor();
      }
    });
    editor = field;
    canvas.setLayout(null);
    canvas.add(field);
    field.requestFocusInWindow();
    canvas.revalidate();
    updateView();
  }

  private void closeEditor() {
    if (editor != null) {
      JTextField f = editor;
      editor = null;
      canvas.remove(f);
      updateView();
    }
  }

  // ----- painting, export

  /** Paints background, background drawables, graph, drawables and selection box. */
  void paintView(Graphics2D g, int w, int h, boolean withSelectionBox) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      background.paint(g2, new Rectangle(0, 0, w, h));
      if (antialiasing) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      }
      g2.transform(worldTransform());
      paintWorld(g2, zoom < paintDetailThreshold);
      if (withSelectionBox && selectionBoxMode != 0 && selectionBox != null) {
        g2.setColor(Color.GRAY);
        g2.setStroke(new java.awt.BasicStroke((float) (1 / zoom)));
        g2.draw(selectionBox);
      }
    } finally {
      g2.dispose();
    }
  }

  /** Paints everything in world coordinates (the transform is set by the caller). */
  public void paintWorld(Graphics2D g, boolean sloppy) {
    for (Drawable d : new ArrayList<>(backgroundDrawables)) {
      d.paint(g);
    }
    if (graph != null && renderer != null) {
      if (sloppy) {
        renderer.paintSloppy(g, graph);
      } else {
        renderer.paint(g, graph);
      }
    }
    for (Drawable d : new ArrayList<>(drawables)) {
      d.paint(g);
    }
  }

  /** Paints the visible part of the view into g (e.g. an export graphics of the view's size). */
  public void paintVisibleContent(Graphics2D g) {
    paintView(g, canvasWidth(), canvasHeight(), false);
  }

  /** World to view transform. */
  private AffineTransform worldTransform() {
    AffineTransform t = AffineTransform.getScaleInstance(zoom, zoom);
    t.translate(-viewX, -viewY);
    return t;
  }

  /** An image of the current view (width x height pixels). */
  public BufferedImage createImage(int width, int height) {
    BufferedImage img = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    try {
      paintView(g, img.getWidth(), img.getHeight(), false);
    } finally {
      g.dispose();
    }
    return img;
  }
}
