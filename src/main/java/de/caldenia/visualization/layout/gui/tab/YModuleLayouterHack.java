package de.caldenia.visualization.layout.gui.tab;

import javax.swing.JComponent;

import org.calderio.graphml.L.a;
import org.calderio.graphml.M.t;
import org.calderio.graphml.P.V;
import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.X;

/**
 * Lets the module run as a layouter, with its option editor attached.
 */
@Deprecated
final class YModuleLayouterHack implements X {

  private final a module = new a();
  /**
   * The editor wraps the module's option handler, so commitValue writes into the module.
   */
  private final BaseEditor editor = new t().createEditor(module.getOptionHandler());
  
  @Deprecated
  YModuleLayouterHack() {
    // don't instantiate me
  }

  @Override
  public void doLayout(Q layoutgraph) {
    // The cast assumes the layout graph is always of type V.
    module.start((V)layoutgraph);
  }

  @Override
  public boolean canLayout(Q layoutgraph) {
    // Accepts every graph.
    return true;
  }

  public void commitValue() {
    editor.commitValue();
  }

  public JComponent getComponent() {
    return editor.getComponent();
  }
  
}
