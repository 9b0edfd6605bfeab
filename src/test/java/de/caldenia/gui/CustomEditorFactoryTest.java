/*
 * Builds an option handler with one section holding a color item and an int item, then makes an
 * editor for it with CustomEditorFactory. The color item must get a ColorButton that follows
 * changes of the item, while a spinner edit reaches the handler only when the editor commits.
 */
package de.caldenia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.gui.tabs.ColorButton;

import java.awt.Color;

import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;
import org.junit.Test;
import org.calderio.graphml.M.ColorItem;
import org.calderio.graphml.M.OptionHandler;

public class CustomEditorFactoryTest {

  @Test
  public void colorItemsGetAColorButtonAndEditedValuesAreCommitted() {
    OptionHandler handler = new OptionHandler("options");
    handler.useSection("page");
    ColorItem color = new ColorItem("color", Color.BLUE);
    handler.addItem(color);
    OptionItem count = handler.addIntItem("count", 3);

    BaseEditor editor = new CustomEditorFactory().createEditor(handler);
    // One section yields one tab.
    assertEquals(1, ((JTabbedPane) editor.getComponent()).getTabCount());

    Editor colorEditor = (Editor) color.getEditors().get(0);
    assertTrue(colorEditor.getComponent() instanceof ColorButton);
    assertEquals(Color.BLUE, colorEditor.getValue());
    color.setValue(Color.RED);
    assertEquals(Color.RED, ((ColorButton) colorEditor.getComponent()).getColor());

    JSpinner spinner = (JSpinner) ((Editor) count.getEditors().get(0)).getComponent();
    assertEquals(3, spinner.getValue());
    spinner.setValue(7);
    // The spinner's 7 stays in the editor until commitValue, so the handler still reads 3.
    assertEquals(3, handler.getInt("count"));
    editor.commitValue();
    assertEquals(7, handler.getInt("count"));
  }
}
