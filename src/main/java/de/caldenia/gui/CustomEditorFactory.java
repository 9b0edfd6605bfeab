package de.caldenia.gui;

import de.caldenia.gui.tabs.ColorButton;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.calderio.graphml.M.ColorItem;
import org.calderio.graphml.M.EditorFactory;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.M.OptionSection;
import org.calderio.graphml.editor.AbstractCompositeEditor;
import org.calderio.graphml.editor.CommentOptionItem;
import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;

/**
 * Editor factory that provides a color button editor for color items.
 * <p>
 * The DummyEditor composes a tabbed pane with one tab per page of the
 * option model, containing editors for all items of that page.
 * </p>
 */

public class CustomEditorFactory extends EditorFactory {

  /**
   * Creates and returns an editor that is able to handle the represented item,
   * if this is a color item
   */
  @Override
public Editor createEditor(final OptionItem item, final Map context) {
    // Items of type g get a ColorItemEditor, which is registered on the item. All other items go
    // to the superclass.
    if (item instanceof ColorItem) {
      final ColorItemEditor res = new ColorItemEditor((ColorItem) item);
      item.addEditor(res);
      return res;
    }

    return super.createEditor(item, context);
  }

  /**
   * Instances of this class consist of other Editors, whose properties are
   * managed within this object.
   * The construction order of the editors within this class's component is
   * determined by the page's ordering.
   */
  private class DummyEditor extends AbstractCompositeEditor {

    // the editors for the individual properties
    private final ArrayList m_allItemEditors = new ArrayList();

    // the model that encapsulates the properties
    private final OptionHandler m_handler;

    /**
     * Creates a new Editor from the given model.
     */
    public DummyEditor(final OptionHandler handler) {
      // adoptItemValue, resetValue and commitValue only reach editors collected by getComponent,
      // so they do nothing before it has run.
      this.m_handler = handler;
    }

    @Override
	public JComponent getComponent() {
      // the factory instance that will be used to create sub editors
      final CustomEditorFactory f = new CustomEditorFactory();

      // the tab pane that will contain one panel per page
      final JTabbedPane tabbedPane = new JTabbedPane();
      // iterate over all pages of the model
      for (int pageIndex = 0; pageIndex < this.m_handler.sectionCount(); ++pageIndex) {
        // the current page
        final OptionSection page = this.m_handler.getSection(pageIndex);
        // create a panel for the current page
        final JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every item on the page.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 1, 0, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        int row = 0;
        // iterate over all properties of the current page
        for (final Iterator it = page.iterator(); it.hasNext();) {
          // gridheight, gridwidth and fill are reset per item because an i item enlarges them.
          gbc.gridheight = 1;
          gbc.gridwidth = 1;
          gbc.fill = GridBagConstraints.NONE;
          // the current property
          final OptionItem item = (OptionItem) it.next();
          // Each item takes its own row, with the label in column 0 and the editor in column 1.
          gbc.gridy = row++;
          gbc.gridx = 0;
          gbc.weightx = 1;
          gbc.weighty = 1;
          // create an editor that can handle displaying/editing of the property
          final Editor editor = f.createEditor(item);
          m_allItemEditors.add(editor);
          // determine the component that will change the value of the property
          final JComponent comp = editor.getComponent();
          // place a Label prompting for the property's name/question
          if (!(item instanceof CommentOptionItem)) {
            // Items of type i get no label. Their component instead spans both columns below.
            panel.add(new JLabel(item.getName()), gbc);
          }
          // place the component interacting with the property's value
          gbc.gridx = 1;
          gbc.weightx = 2;
          gbc.fill = GridBagConstraints.HORIZONTAL;
          if (item instanceof CommentOptionItem) {
            // make comment fill up all of page
            gbc.gridheight = 5;
            gbc.weighty = 5;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.BOTH;
          }
          panel.add(comp, gbc);
        }
        // Each page scrolls independently inside its tab.
        final JScrollPane sp = new JScrollPane(panel);
        tabbedPane.addTab(page.getName(), sp);
      }
      return tabbedPane;
    }

    /**
     * Transfers all values from the corresponding items to the editors.
     */
    @Override
	public void adoptItemValue() {
      // Editors are handled in creation order, which is page order then item order.
      for (final Iterator it = m_allItemEditors.iterator(); it.hasNext();) {
        ((Editor) it.next()).adoptItemValue();
      }
    }

    /**
     * Resets the values of all editors.
     */
    @Override
	public void resetValue() {
      for (final Iterator it = m_allItemEditors.iterator(); it.hasNext();) {
        ((Editor) it.next()).resetValue();
      }
    }


    /**
     * Commits all values from the editors to the corresponding items.
     */
    @Override
	public void commitValue() {
      for (final Iterator it = m_allItemEditors.iterator(); it.hasNext();) {
        ((Editor) it.next()).commitValue();
      }
    }
  }

  /**
   * Provides a means to choose a color.
   */
  private class ColorItemEditor extends org.calderio.graphml.editor.AutoCommitEditor {

    // reflects the current color
    private final ColorButton m_colorButton;

    // true, if the color value has changed
    private boolean m_hasChanged = false;

    /**
     * Boolean flag that remembers whether the item is undefined.
     */
    boolean m_valueUndefined;

    /**
     * Creates a new ColorItemEditor.
     */
    protected ColorItemEditor(final ColorItem item) {
      super(item);
      // create new color button
      m_colorButton = new ColorButton();
      // this listener is called whenever the color button changes its color
      m_colorButton.addColorChangeListener(new ChangeListener() {
        @Override
		public void stateChanged(final ChangeEvent event) {
          // Any color change clears the undefined state and marks the value for commit.
          setValueUndefined(false);
          m_hasChanged = true;
        }
      });
    }

    @Override
	public void commitValue() {
      // Without a change since construction, the item is left untouched, including its undefined
      // state.
      if (m_hasChanged) {
        getItem().setValueUndefined(false);
        this.getItem().setValue(this.m_colorButton.getColor());
      }
    }

    // the next 4 methods just delegate to the color button

    @Override
	public Object getValue() {
      return m_colorButton.getColor();
    }

    @Override
	public void setValue(final Object value) {
      // null is ignored: the color stays as it was and no change event is fired.
      if (value != null) {
        // The old color is captured before the button changes, so listeners get both the old and
        // the new value.
        final Object old = getValue();
        m_colorButton.setColor((Color) value);
        publishValueChange(old, value);
      }
    }

    @Override
	public boolean isEnabled() {
      return m_colorButton.isEnabled();
    }

    @Override
	public void setEnabled(final boolean enabled) {
      final boolean b = this.isEnabled();
      // An event is published only when the state actually flips.
      if (b != enabled) {
        m_colorButton.setEnabled(enabled);
        publishEnabledChange(b, enabled);
      }
    }

    @Override
	public boolean isValueUndefined() {
      return m_valueUndefined;
    }

    @Override
	public void setValueUndefined(final boolean newValue) {
      final boolean b = this.isValueUndefined();
      // The gray (192,192,192) shows the undefined state. Setting the flag false keeps the current
      // color.
      if (b != newValue) {
        m_valueUndefined = newValue;
        if (this.isValueUndefined()) {
          m_colorButton.setColor(new Color(192,192,192));
        }
        publishValueUndefinedChange(b, newValue);
      }
    }

    // the color button is the component that displays/controls the color value

    @Override
	public JComponent getComponent() {
      return m_colorButton;
    }
  }

}
