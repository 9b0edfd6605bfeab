package de.caldenia.gui.dialogs;

import de.caldenia.base.Mediator;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 *         <code>ExtendedAbstractDialog</code> helps you to construct a simple
 *         dialog.
 *         <p>
 *         Subclasses need to do:
 *         <ul>
 *         <li>create interactive components (sliders, text fields) by calling
 *         one of the <code>add*</code> methods.</li>
 *         <li>give these components to the current layout by setting
 *         {@link #currentPanel} to a Component and setting {@link #currentLayout}
 *         accordingly</li>
 *         </ul>
 */
public abstract class ExtendedAbstractDialog extends AbstractDialog {

  private static final long serialVersionUID = 7715325497416672631L;

  /*
   * panel and layout the components are currently added to
   */
  protected JComponent currentPanel;
  protected GridBagConstraints currentLayout;
  private final JTabbedPane panes;
  private final HashMap<String, JPanel> tabs;

  /**
   * Space added by the last setVSpace, to be removed again by endVSpace.
   */
  private int lastSpace;

  /*
   * insets for layout of labels and components
   */
  private final Insets labelInset = new Insets(5, 5, 5, 5);
  /**
   * Components have no left inset; the gap between label and component comes only from the label's
   * right inset of 5.
   */
  private final Insets compInset = new Insets(5, 0, 5, 5);

  /**
   * Components are looked up here by key. addDirPicker, addList and addDouble always use the label
   * as key. addInt uses the label when key is null. The other add methods store nothing for a null
   * key, so those components cannot be read back. A second put with the same key replaces the
   * earlier entry, so only the last component with that key is reached by the accessors,
   * setAllToDefault and resetComponents.
   */
  private final HashMap<String, DialogComponent<?>> components = new HashMap<String, DialogComponent<?>>();

  /**
   * Creates a new Dialog in the given window
   * 
   * @param name
   * @param title
   * @param window
   */

  public ExtendedAbstractDialog(String name, String title, CaldeniaWindow window) {
    super(name, title, window);
    tabs = new HashMap<String, JPanel>();
    panes = new JTabbedPane();
  }

  /**
   * Creates a new Dialog using the given mediator
   * 
   * @param name
   * @param title
   * @param mediator
   */
  public ExtendedAbstractDialog(String name, String title, Mediator mediator) {
    super(name, title, mediator);
    tabs = new HashMap<String, JPanel>();
    panes = new JTabbedPane();
  }

  /**
   * Sets the panel and its layout to which components are added
   * 
   * @param panel
   *          the panel to which components are added
   * @param layout
   *          the GridBagConstraints used for layouting the components
   */
  public void setPanelLayout(JComponent panel, GridBagConstraints layout) {
    // The constraints object is kept between calls and mutated by every add method; its gridx and
    // gridy track where the next row goes. GridBagLayout copies the constraints on each add, so
    // later changes do not move components already added.
    currentPanel = panel;
    currentLayout = layout;
  }

  /**
   * The grid panel is wrapped in a scroll pane for the tab, while the map keeps the inner panel so
   * that getTab can hand it to setPanelLayout. Reusing a name adds a second tab, but getTab then
   * returns only the newer panel.
   */
  protected void addTab(String name) {
    JPanel panel = new JPanel(new GridBagLayout());
    JScrollPane scroll = new JScrollPane(panel);
    panes.addTab(name, scroll);
    tabs.put(name, panel);
  }
  protected JPanel getTab(String name){
    // Returns null for a name never passed to addTab.
    return tabs.get(name);
  }
  protected JTabbedPane getTabPanel() {
    return this.panes;
  }

  protected void addEndTab() {
    // The empty label takes all remaining vertical space, so the earlier rows stay packed at the
    // top of the tab. weighty goes back to 0 so later rows do not take a share of it. The filler
    // is placed in the current row and gridy is not advanced, so it is meant to be the last thing
    // added to the panel.
    currentLayout.weighty = 1;
    currentPanel.add(new JLabel(""), currentLayout);
    currentLayout.weighty = 0;
  }

  /**
   * Adds a directory picker component to the panel
   * 
   * @param label
   *          the text before the button
   * @param text
   *          the default text inside the button
   */
  protected void addDirPicker(String label, String text) {
    addDirPicker(label, text, null);
  }

  /**
   * Adds a directory picker component to the panel
   * 
   * @param label
   *          the text before the button
   * @param text
   *          the default text inside the button
   * @param lis
   *          a change listener for feedback about the chosen directory
   */
  protected void addDirPicker(String label, String text, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogDirPicker choosePict = new DialogDirPicker();
    choosePict.set(text, true);
    if (lis != null) {
      choosePict.addChangeListener(lis);
    }
    // Every add method follows this pattern. The label goes in column gridx with labelInset. The
    // component goes in gridx + 1 with compInset, weightx 1 and horizontal fill. Then gridx goes
    // back, gridy moves one row down, and weightx and fill are reset so the next row starts clean.
    // setPanelLayout must have been called first, otherwise currentPanel and currentLayout are
    // null.
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    // Only the component column gets weightx 1, so extra width goes to the components while the
    // labels keep their preferred size.
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(choosePict.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    components.put(label, choosePict);
  }

  /**
   * Adds a new button
   * 
   * @param label
   *          the text inside the button
   * @param bu
   *          the actionlistener for the button
   * @param text
   *          the text before the button
   */
  protected void addButton(String label, ActionListener bu, String text) {
    JLabel labelC = new JLabel(text);
    DialogButton optionBu = new DialogButton(label, bu);
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(optionBu.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
  }

  /**
   * Adds a label
   * 
   * @param label
   *          the text of the label
   */
  protected void addLabel(String label) {
    JLabel labelC = new JLabel(label);
    currentLayout.weightx = 1;
    // Indents the label by 50 pixels by shifting the shared component inset. The shift must be
    // undone after the add because every later row reuses compInset. GridBagLayout copies the
    // constraints, insets included, when the label is added, so restoring the inset does not move
    // the label.
    compInset.left += 50;
    // The label spans both the label and the component column, starting at the current gridx, so
    // gridx is left unchanged.
    currentLayout.gridwidth = 2;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridwidth = 1;
    compInset.left -= 50;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
  }

  /**
   * Adds a text box to the panel
   * 
   * @param label
   *          the text before the box
   * @param text
   *          the text inside the box
   * @param key
   *          a string identifier for the component
   */
  protected void addText(String label, String text, String key) {
    addText(label, text, key, null);
  }

  /**
   * Adds a text box to the panel
   * 
   * @param label
   *          the text before the box
   * @param text
   *          the text inside the box
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing text
   */
  protected void addText(String label, String text, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    final DialogTextField tf = new DialogTextField(text);
    tf.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        // Empty text turns the field grey. This listener reacts only to key releases, not to text
        // set through setValue.
        if (tf.get().isEmpty()) {
          tf.setBackground(Color.GRAY);
        } else {
          tf.setBackground(Color.WHITE);
        }
        tf.repaint();
      }
    });
    if (lis != null) {
      tf.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(tf.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, tf);
  }

  /**
   * Adds a list to the panel
   * 
   * @param label
   *          the text before the list
   * @param type
   *          the type the elements of the list have
   */
  protected void addList(String label, ListType type) {
    addList(label, type, null);
  }

  /**
   * Adds a list to the panel
   * 
   * @param label
   *          the text before the list
   * @param type
   *          the type the elements of the list have
   * @param lis
   *          a change listener for feedback about changes of the list
   */
  protected void addList(String label, ListType type, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogListComponent listChooser = new DialogListComponent(type);
    if (lis != null) {
      listChooser.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(listChooser.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    components.put(label, listChooser);

  }

  /**
   * Adds a number box to the panel
   * 
   * @param val
   *          the default value
   * @param label
   *          the text before the box
   * @param key
   *          a string identifier for the component
   */
  protected void addInt(int val, String label, String key) {
    addInt(val, label, key, null);
  }

  /**
   * Adds a number box to the panel
   * 
   * @param val
   *          the default value
   * @param label
   *          the text before the box
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing numbers
   */
  protected void addInt(int val, String label, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    // Starts at 0 with the full int range and step 1. The given value is then put on the model and
    // recorded as the default through set(val, true).
    SpinnerNumberModel sp = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    sp.setValue(val);
    DialogSpinner<Integer> num = new DialogSpinner<Integer>(sp);
    num.set(val, true);
    if (lis != null) {
      num.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(num.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null == key)
      components.put(label, num);
    else
      components.put(key, num);
  }

  /**
   * Adds a decimal number box to the panel
   * 
   * @param label
   *          the text before the box
   */
  protected void addDouble(String label) {
    addDouble(label, null);
  }

  /**
   * Adds a decimal number box to the panel
   * 
   * @param label
   *          the text before the box
   * @param lis
   *          a change listener for feedback about the changing decimal numbers
   */
  protected void addDouble(String label, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    // Unbounded spinner with step 0.1, starting at 0.0. Unlike addInt, no default value is
    // recorded here.
    SpinnerNumberModel sp = new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1);
    DialogSpinner<Double> num = new DialogSpinner<Double>(sp);
    if (lis != null) {
      num.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(num.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    components.put(label, num);
  }

  /**
   * Adds a Checkbox to the panel
   * 
   * @param label
   *          the text before the checkbox
   * @param var
   *          the default boolean value
   * @param key
   *          a string identifier for the component
   */
  protected void addCheckbox(String label, boolean var, String key) {
    addCheckbox(label, var, key, null);
  }

  /**
   * Adds a Checkbox to the panel
   * 
   * @param label
   *          the text before the checkbox
   * @param var
   *          the default boolean value
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing state of the
   *          checkbox
   */
  protected void addCheckbox(String label, boolean var, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    final DialogCheckbox check = new DialogCheckbox(var);
    if (lis != null) {
      check.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(check.getComponent(), currentLayout);
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    currentLayout.gridx--;
    currentLayout.gridy++;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, check);
  }

  /**
   * Adds a vertical space of <code>space</code> pixel
   * 
   * @param space
   *          the pixel number of the space
   */
  protected void setVSpace(int space) {
    // Only the most recent space is remembered, so each setVSpace must be matched by endVSpace
    // before the next call. Example: setVSpace(10), setVSpace(20), endVSpace() leaves both top
    // insets at 5 + 10 = 15 for every later row.
    lastSpace = space;
    labelInset.top += space;
    compInset.top += space;
  }

  /**
   * Deletes the vertical space which was set
   */
  protected void endVSpace() {
    // Removes only lastSpace. Calling it twice subtracts it twice, which pushes the top insets
    // below their base of 5.
    labelInset.top -= lastSpace;
    compInset.top -= lastSpace;
  }

  /**
   * Adds a colorchooser button to the panel
   * 
   * @param label
   *          the text before the button
   * @param col
   *          the default color
   * @param key
   *          a string identifier for the component
   */
  protected void addColorchooser(String label, Color col, String key) {
    addColorchooser(label, col, key, null);
  }

  /**
   * Adds a colorchooser button to the panel
   * 
   * @param label
   *          the text before the button
   * @param col
   *          the default color
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing color
   */
  protected void addColorchooser(String label, Color col, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogColorbutton color = new DialogColorbutton();
    if (lis != null) {
      color.addChangeListener(lis);
    }
    // Unlike addDirPicker, the listener is attached before the initial colour is set, so any
    // notification from set(col, true) reaches it.
    color.set(col, true);
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(color.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, color);
  }

  /**
   * Adds a combobox to the panel
   * 
   * @param label
   *          the text before the combobox
   * @param values
   *          the available values in this box
   * @param key
   *          a string identifier for the component
   */
  protected JComboBox<String> addCombobox(String label, String[] values, String key) {
    return addCombobox(label, values, key, null);
  }

  /**
   * Adds a combobox to the panel
   * 
   * @param label
   *          the text before the combobox
   * @param values
   *          the available values in this box
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the selection
   */
  protected JComboBox<String> addCombobox(String label, String[] values, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogCombo selection = new DialogCombo(values);
    if (lis != null) {
      selection.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(selection.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, selection);
    // The cast relies on DialogCombo returning a JComboBox from getComponent. selection is a raw
    // type here, so the compiler does not check the element type.
    return (JComboBox<String>) selection.getComponent();
  }

  /**
   * Adds a combobox to the panel
   * 
   * @param label
   *          the text before the combobox
   * @param values
   *          the available values in this box
   * @param key
   *          a string identifier for the component
   */
  protected <T> void addCombobox(String label, T[] values, ListCellRenderer<? super T> renderer, String key) {
    addCombobox(label, values, renderer, key, null);
  }

  /**
   * Adds a combobox to the panel
   * 
   * @param label
   *          the text before the combobox
   * @param values
   *          the available values in this box
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the selection
   */
  protected <T> void addCombobox(String label, T[] values, ListCellRenderer<? super T> renderer, String key,
      ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    labelC.setAlignmentX(Component.LEFT_ALIGNMENT);
    DialogCombo<T> selection = new DialogCombo<T>(values);
    selection.setRenderer(renderer);
    if (lis != null) {
      selection.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(selection.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, selection);
  }

  /**
   * Adds a slider to the panel
   * 
   * @param label
   *          the text before the slider
   * @param var
   *          the default integer value
   * @param min
   *          the lowest bound
   * @param max
   *          the highst bound
   * @param key
   *          a string identifier for the component
   */
  protected void addSlider(String label, int var, int min, int max, String key) {
    addSlider(label, var, min, max, key, null);
  }

  /**
   * Adds a slider to the panel
   * 
   * @param label
   *          the text before the slider
   * @param var
   *          the default integer value
   * @param min
   *          the lowest bound
   * @param max
   *          the highst bound
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing integer values
   */
  protected void addSlider(String label, int var, int min, int max, String key, ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogSlider slider = new DialogSlider(var, min, max);
    if (lis != null) {
      slider.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(slider.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, slider);
  }

  /**
   * Adds a decimal number slider to the panel
   * 
   * @param label
   *          the text before the slider
   * @param var
   *          the default decimal value
   * @param min
   *          the lowest bound
   * @param max
   *          the highest bound
   * @param count
   *          the number of steps of the slider (not used)
   * @param key
   *          a string identifier for the component
   */
  protected void addDoubleSlider(String label, double var, double min, double max, double count, String key) {
    addDoubleSlider(label, var, min, max, count, key, null);
  }

  /**
   * Adds a decimal number slider to the panel
   * 
   * @param label
   *          the text before the slider
   * @param var
   *          the default decimal value
   * @param min
   *          the lowest bound
   * @param max
   *          the highest bound
   * @param count
   *          the number of steps of the slider (not used)
   * @param key
   *          a string identifier for the component
   * @param lis
   *          a change listener for feedback about the changing decimal numbers
   */
  protected void addDoubleSlider(String label, double var, double min, double max, double count, String key,
      ChangeListener lis) {
    JLabel labelC = new JLabel(label);
    DialogDoubleSlider slider = new DialogDoubleSlider(var, min, max);
    if (lis != null) {
      slider.addChangeListener(lis);
    }
    currentLayout.insets = labelInset;
    currentPanel.add(labelC, currentLayout);
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    currentPanel.add(slider.getComponent(), currentLayout);
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    if (null != key)
      components.put(key, slider);
  }

  /**
   * The key is stored as given, even when it is null.
   */
  protected void addRadiobuttonControl(String key, RadioItems... items) {
    addRadiobuttonControl(key, null, items);
  }

  protected void addRadiobuttonControl(String key, ChangeListener lis, RadioItems... items) {
    DialogRadioButton but = new DialogRadioButton();
    // Radio buttons have no label; each one goes straight into the component column, one per row.
    currentLayout.gridx++;
    currentLayout.weightx = 1;
    currentLayout.insets = compInset;
    currentLayout.fill = GridBagConstraints.HORIZONTAL;
    // gridy is advanced before each button. Example: starting at gridy 3 with two items, the
    // buttons go to rows 4 and 5, the next row after this method is 6, and row 3 gets nothing from
    // this control. Index i into getComponent must match the order in which the items are added to
    // but.
    for (int i = 0; i < items.length; i++) {
      but.add(items[i].getName(), items[i].getAl());
      currentLayout.gridy++;
      currentPanel.add(but.getComponent(i), currentLayout);
    }
    if (lis != null) {
      but.addChangeListener(lis);
    }
    currentLayout.gridx--;
    currentLayout.gridy++;
    currentLayout.weightx = 0;
    currentLayout.fill = GridBagConstraints.NONE;
    // Put the compents inside the HashMap
    components.put(key, but);
  }

  protected void addTextCtrl(String text) {
    JTextArea tf = new JTextArea();
    tf.setEditable(false);
    tf.setText(text);
    tf.setLineWrap(true);

    JScrollPane subScrolledTextPane = new JScrollPane(tf);

    // ipady adds 35 pixels to the minimum height of the scroll pane. gridwidth 3 lets it span the
    // whole row.
    currentLayout.ipady = 35;
    currentLayout.gridwidth = 3;
    currentLayout.fill = GridBagConstraints.BOTH;
    // A fresh Insets is used here, so setVSpace and the label indent do not affect this area.
    currentLayout.insets = new Insets(5, 5, 5, 5);
    currentPanel.add(subScrolledTextPane, currentLayout);
    currentLayout.gridwidth = 1;
    currentLayout.ipady = 0;
    // gridy is not advanced, so the caller must move to the next row before adding another
    // component, or the next one is placed in the same row.
    currentLayout.fill = GridBagConstraints.NONE;
  }

  /**
   * Sets the component with given key unused
   * 
   * @param key
   *          the key
   * @param use
   *          true if the component is currently unused (so is inactive)
   */
  protected void setUnused(String key, boolean use) {
    // Throws NullPointerException when no component is registered under key, as do the other
    // key-based accessors below.
    components.get(key).setUnused(use);
  }

  /**
   * Returns if the component with given key is currently unused
   * 
   * @param key
   *          the key of the component
   * @return true if unused
   */
  protected boolean isUnused(String key) {
    return components.get(key).isUnused();
  }

  /**
   * Sets the actual value of the component with given key
   * 
   * @param key
   *          the key of the component
   * @param val
   *          the new value of the component
   */
  protected void setValue(String key, Object val) {
    components.get(key).set(val);
  }

  /**
   * Sets the value of the component with given key, also as its default
   * value
   * 
   * @param key
   *          the key of the component
   * @param val
   *          the new value of the component
   */
  protected void setValueDef(String key, Object val) {
    components.get(key).set(val, true);
  }

  protected void setDefault(String key) {
    components.get(key).setDefault();
  }

  /**
   * Enables/disables the component with given key
   * 
   * @param key
   *          the key of the component
   * @param use
   *          the new state of the component
   */
  protected void enableItem(String key, boolean use) {
    components.get(key).enable(use);
  }

  protected JComponent getComponent(String key) {
    return components.get(key).getComponent();
  }

  /**
   * Returns the current value of the component with given key
   * 
   * @param key
   *          the key of the component
   * @return the value of the component
   */

  protected Object getValue(String key) {
    return components.get(key).get();
  }

  /**
   * Returns the current index of the combobox with given key
   * 
   * @param key
   *          the key of the combobox
   */
  protected Integer getValuePos(String key) {
    // Throws ClassCastException if key belongs to a component that is not a DialogCombo.
    return ((DialogCombo) components.get(key)).getSelection();
  }

  /**
   * Selects the value at position <code>val</code> of the combobox with
   * given key
   * 
   * @param key
   *          the key of the combobox
   * @param val
   *          the position of the new value
   */

  protected void setValuePos(String key, int val) {
    ((DialogCombo) components.get(key)).setSel(val, false);
  }

  /**
   * Selects the value at position <code>val</code> of the combobox with
   * given key and sets it as default value
   * 
   * @param key
   *          the key of the combobox
   * @param val
   *          the position of the new value
   */

  protected void setValuePosDef(String key, int val) {
    ((DialogCombo) components.get(key)).setSel(val, true);
  }

  protected HashMap<String, DialogComponent<?>> getDialogComponents() {
    // Returns the map itself, so a caller's changes affect every key lookup of this dialog.
    return components;
  }

  protected void setAllToDefault() {
    // Only components registered in the map are reached; those added without a key keep their
    // state.
    for (String key : components.keySet()) {
      components.get(key).setDefault();
    }
  }

  protected void resetComponents() {
    for (String key : components.keySet()) {
      components.get(key).reset();
    }
  }

}
