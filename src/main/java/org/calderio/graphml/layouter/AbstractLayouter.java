package org.calderio.graphml.layouter;

import javax.swing.SwingUtilities;

import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.animation.AnimationPlayer;
import org.calderio.graphml.animation.LayoutProcess;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.label.NodeLayoutGraph;

import org.calderio.graphml.routing.LayoutExecutor;
import org.calderio.graphml.routing.LayoutMorpher;
import org.calderio.graphml.P.Graph2D;

/**
 * A Layouter that implements graph morphing through {@link org.calderio.graphml.routing.LayoutExecutor}.
 * <p/>
 * This class can handle any instance of {@link CoreLayouter} and
 * can execute them in all morphing and buffering modes.
 * <p/>
 */
public abstract class AbstractLayouter extends BaseLayouter {
  private LayoutExecutor layoutExecutor;

  protected AbstractLayouter(String defaultName, String shortDescription, String longDescription) {
    super(defaultName, shortDescription, longDescription);
  }

  /**
   * Returns an instance of {@link LayoutExecutor} for this layouter.
   * Default layout executor settings:
   *  <li>mode: 3</li>
   *  <li>portIntersectionCalculatorEnabled: false</li>
   *  <li>animationEnabled: false</li>
   *  <li>settings.isSuspendable(): true</li>
   *  <li>settings.isAsync(): true</li>
   * 
   * @return the layout executor used for this layouter
   */
  public LayoutExecutor getLayoutExecutor() {
    // The executor is created lazily on first use. After that, setLayoutExecutor is the only way
    // to replace it.
    if (layoutExecutor == null) {
      layoutExecutor = createLayoutExecutor();
    }
    return layoutExecutor;
  }

  /**
   * This method creates an instance of {@link LayoutExecutor} for this layouter.
   * @return an instance of {@link LayoutExecutor}
   */
  protected LayoutExecutor createLayoutExecutor() {
    final LayoutExecutor executor = new LayoutExecutor() {
      // Kept so the executor's hooks call this layouter's overridable factory methods.
      private final AbstractLayouter outer = AbstractLayouter.this;

      protected AnimationPlayer createAnimationPlayer() {
        return outer.createAnimationPlayer();
      }

      protected LayoutMorpher createLayoutMorpher() {
        LayoutMorpher morpher = outer.createLayoutMorpher();
        // A null morpher from the layouter falls back to the executor's own default.
        if (morpher == null) morpher = super.createLayoutMorpher();
        return morpher;
      }

      protected LayoutProcess createLayoutProcess(Graph2DView view, Graph2D graph, NodeLayoutGraph layout) {
        return super.createLayoutProcess(view, graph, layout);
      }

      protected boolean useEventDispatchThread(Graph2DView view) {
        return outer.useEventDispatchThread();
      }
    };
    // Mode 3 counts as both buffered and morphing, according to getBufferedMode and
    // isMorphingEnabled.
    executor.getSettings().setAsync(true);
    executor.getSettings().setSuspendable(true);
    executor.setMode((byte) 3);
    executor.setPortIntersectionCalculatorEnabled(false);
    executor.setAnimationEnabled(false);
    return executor;
  }

  /**
   * Sets the layout executor for this layouter. An instance of {@link LayoutExecutor} or
   * a custom subclass can be passed here.
   * @param layoutExecutor a layout executor which should be used by this layouter
   */
  public void setLayoutExecutor(LayoutExecutor layoutExecutor) {
    this.layoutExecutor = layoutExecutor;
  }

  protected void launchLayouter(Layouter layouter) {
    // Buffering is inferred from the current mode: any mode other than 0 counts as buffered.
    launchLayouter(layouter, (getLayoutExecutor().getMode() != 0));
  }

  /**
   * Launch the layouter.
   */
  protected void launchLayouter(Layouter layouter, boolean buffering) {
    // Unbuffered forces mode 0. Buffered turns mode 0 into mode 1, which is buffered without
    // morphing. Any other nonzero mode is kept.
    if (!buffering) {
      getLayoutExecutor().setMode((byte) 0);
    } else if (getLayoutExecutor().getMode() == 0) {
      getLayoutExecutor().setMode((byte) 1);
    }
    Graph2DView view = getGraph2DView();
    // With a view, the executor runs against the view. Without one, it runs directly on the graph.
    if (view != null) {
      getLayoutExecutor().execute(view, layouter);
    } else {
      getLayoutExecutor().execute(getGraph2D(), layouter);
    }
  }

  /**
   * This method creates an instance of {@link AnimationPlayer} which can be used by this layouter.
   * @return an instance {@link AnimationPlayer}
   */
  protected AnimationPlayer createAnimationPlayer() {
    return new AnimationPlayer();
  }

  /**
   * This method creates an instance of {@link LayoutMorpher} which can be used by this layouter.
   * <p>
   * Default layout morpher settings:
   *   <li>duration: 300</li>
   *   <li>animated: true</li>
   *   <li>smooth: true</li>
   * </p>
   * 
   * @return an instance {@link LayoutMorpher}
   */
  protected LayoutMorpher createLayoutMorpher() {
    LayoutMorpher morpher = new LayoutMorpher();
    morpher.setDuration(300L);
    morpher.setAnimated(true);
    morpher.setSmooth(true);
    return morpher;
  }

  /**
   * Returns true if this layouter will be started in the swing event dispath thread.
   * The default behavior is to return true if the current thread is not the event dispatch thread
   * and the view is showing.
   */
  protected boolean useEventDispatchThread() {
    // Returns true only when called off the event dispatch thread while the view is showing.
    if (SwingUtilities.isEventDispatchThread()) return false;
    Graph2DView view = getGraph2DView();
    return (view != null && view.isShowing());
  }

  /**
   * Returns always <code>true</code>.
   * @return always <code>true</code>
   */
  public boolean isAbortable() {
    return true;
  }

  /**
   * Specifies whether the layouter should be run with buffering enabled (which is the default).
   * This method calls <code>{@link LayoutExecutor#setMode}</code> with a new mode
   * for the {@linkplain #getLayoutExecutor() current layout executor}.
   * @param enabled true if buffered execution is to be enabled, or false if it is to be disabled
   */
  public void setBufferedMode(boolean enabled) {
    if (!enabled) {
      getLayoutExecutor().setMode((byte) 0);
    } else if (getLayoutExecutor().getMode() == 0) {
      getLayoutExecutor().setMode((byte) 3);
    }
  }

  /**
   * Returns true if the layouter buffers its updates, false if not.
   * This method calls <code>{@link LayoutExecutor#getMode}</code> for the
   * {@linkplain #getLayoutExecutor() current layout executor} and returns true if
   * the mode is not 0.
   * @return true if the layouter buffers its updates
   */
  public boolean getBufferedMode() {
    return getLayoutExecutor().getMode() != 0;
  }

  /**
   * Returns true if buffering is enabled and morphing will be run during layout, false if not.
   * @return true if buffering is enabled and morphing will be run during layout, false if not
   */
  public boolean isMorphingEnabled() {
    // Only modes 3 and 7 count as morphing.
    return getLayoutExecutor().getMode() == 3 ||
        getLayoutExecutor().getMode() == 7;
  }

  /**
   * Specifies whether the layouter should run with morphing enabled (which is the default).
   * This method calls <code>{@link LayoutExecutor#setMode}</code> with a new mode
   * for the {@linkplain #getLayoutExecutor() current layout executor}.
   * @param enabled true if morphing is to be enabled, or false if it is to be disabled
   */
  public void setMorphingEnabled(boolean enabled) {
    if (enabled) {
      // Enabling always sets mode 3, even from mode 7. Disabling turns 3 or 7 into 1, which keeps
      // buffering. Other modes are left unchanged.
      getLayoutExecutor().setMode((byte) 3);
    } else if (isMorphingEnabled()) {
      getLayoutExecutor().setMode((byte) 1);
    }
  }

  /**
   * Returns whether the port intersection calculator of the layout executor is enabled.
   * Default: false
   */
  public boolean isPortIntersectionCalculatorEnabled() {
    return getLayoutExecutor().isPortIntersectionCalculatorEnabled();
  }

  public void setPortIntersectionCalculatorEnabled(boolean portIntersectionCalculatorEnabled) {
    getLayoutExecutor().setPortIntersectionCalculatorEnabled(portIntersectionCalculatorEnabled);
  }


}
