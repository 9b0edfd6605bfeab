/*
 * Wraps an edge labeling module as a Layouter: doLayout casts the given LayoutGraph to Graph2D and
 * starts the module on it, so any other LayoutGraph type fails with a ClassCastException. An
 * editor built from the module's option handler supplies the settings component, and commitValue
 * pushes the edited values from it.
 */
package de.caldenia.visualization.layout.gui.tab;

import javax.swing.JComponent;

import org.calderio.graphml.L.EdgeLabelingModule;
import org.calderio.graphml.M.EditorFactory;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

@Deprecated
final class YModuleLayouterHack implements Layouter {

  private final EdgeLabelingModule module = new EdgeLabelingModule();
  private final BaseEditor editor = new EditorFactory().createEditor(module.getOptionHandler());
  
  @Deprecated
  YModuleLayouterHack() {
    // don't instantiate me
  }

  @Override
  public void doLayout(LayoutGraph layoutgraph) {
    module.start((Graph2D)layoutgraph);
  }

  @Override
  public boolean canLayout(LayoutGraph layoutgraph) {
    return true;
  }

  public void commitValue() {
    editor.commitValue();
  }

  public JComponent getComponent() {
    return editor.getComponent();
  }
  
}
