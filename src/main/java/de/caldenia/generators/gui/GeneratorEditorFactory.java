/*
 * Creates editors for option items. Cluster size items get a ClusterSizeArrayEditor and block
 * weight matrix items get a BlockWeightMatrixEditor, each registered on its item before being
 * returned. All other items use the inherited factory.
 */
package de.caldenia.generators.gui;

import java.util.Map;

import org.calderio.graphml.M.EditorFactory;
import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;

class GeneratorEditorFactory extends EditorFactory {

    @SuppressWarnings("rawtypes")
    @Override
    public Editor createEditor(OptionItem p, Map params) {
        if (p instanceof ClusterSizeOptionItem) {
            ClusterSizeArrayEditor result = new ClusterSizeArrayEditor((ClusterSizeOptionItem) p);
            // Registration lets the item reach this editor through getEditors, as
            // updateDefaultEntry does.
            p.addEditor(result);
            return result;
        }
        if (p instanceof BlockWeightMatrixOptionItem) {
            BlockWeightMatrixEditor result = new BlockWeightMatrixEditor((BlockWeightMatrixOptionItem) p);
            p.addEditor(result);
            return result;
        }
        return super.createEditor(p, params);
    }

}
