package org.calderio.graphml.M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyVetoException;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;
import org.junit.Test;

public class OptionHandlerTest {

  @Test
  public void vetoedValueKeepsTheItemAndResetsTheAutoCommittingEditor() {
    N handler = new N("options");
    OptionItem clusterCount = handler.a("clusters", 1);
    clusterCount.addVetoableChangeListener(OptionItem.PROPERTY_VALUE, event -> {
      if ((Integer) event.getNewValue() <= 0) {
        throw new PropertyVetoException("must be positive", event);
      }
    });
    new t().createEditor(handler);
    Editor editor = (Editor) clusterCount.getEditors().get(0);
    editor.setAutoCommit(true);
    JSpinner spinner = (JSpinner) editor.getComponent();

    spinner.setValue(4);
    assertEquals(4, handler.c("clusters"));
    spinner.setValue(0);
    assertEquals(4, handler.c("clusters"));
    assertEquals(4, spinner.getValue());
  }

  @Test
  public void bindingEnablesTargetsOnlyForTheChosenValue() {
    N handler = new N("options");
    x preset = handler.a("preset", new String[] {"Excel", "user defined"}, 0);
    x delimiter = handler.a("delimiter", new String[] {";", ","}, 0);
    l bindings = new l(handler);
    bindings.a(bindings.a(preset, "user defined"), delimiter);

    new t().createEditor(handler);
    Editor delimiterEditor = (Editor) delimiter.getEditors().get(0);
    assertFalse(delimiterEditor.isEnabled());
    ((JComboBox) ((Editor) preset.getEditors().get(0)).getComponent()).setSelectedItem("user defined");
    assertTrue(delimiterEditor.isEnabled());
    assertEquals(0, handler.g("delimiter"));
    delimiter.a(1);
    assertEquals(",", delimiterEditor.getValue());
  }
}
