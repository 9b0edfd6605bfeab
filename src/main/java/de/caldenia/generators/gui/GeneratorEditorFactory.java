package de.caldenia.generators.gui;

import java.util.Map;

import org.calderio.graphml.M.H;
import org.calderio.graphml.M.P;
import org.calderio.graphml.M.t;

/**
 * Supplies editors for the two custom option items and leaves every other item to the superclass.
 */
class GeneratorEditorFactory extends t {

    @SuppressWarnings("rawtypes")
    @Override
    public H createEditor(P p, Map params) {
        if (p instanceof ClusterSizeOptionItem) {
            ClusterSizeArrayEditor result = new ClusterSizeArrayEditor((ClusterSizeOptionItem) p);
            // Registering the editor makes it reachable through getEditors(), which
            // updateDefaultEntry and the dialog's auto-commit loop rely on.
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
