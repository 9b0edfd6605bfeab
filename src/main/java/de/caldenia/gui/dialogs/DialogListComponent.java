/*
 * Shows a list value in a read-only text field that opens a popup editor when clicked. The
 * constructor stores the element type before init, which builds a text, integer or decimal
 * ListOptionItem for STRING, INTEGER or DECIMAL, keeps it in both the matching typed field and the
 * shared list field, and lays it out in the popup above a close button. get reads the editor,
 * while set converts the incoming list to the editor's element type and writes it to both editor
 * and text field. Edits made in the popup reach the text field through a value change listener.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.ListOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DialogListComponent extends DialogComponent<List<?>>{

  private final JTextField showThis;
  final JPopupMenu menu;
  protected boolean isNA;
  private final static String SET_TO_DEFAULT = "set to default value";
  /**
   * Read once in init; while false, the set-to-default button is not added to the popup.
   */
  private boolean enableSetDefaultCheckbox;
  private static final int COMPONENT_SPACING = 5;
  /**
   * Same object as whichever typed field init filled; get and the popup layout work through this
   * untyped reference.
   */
  private ListOptionItem<?> list;
  private ListOptionItem<String> textList;
  private ListOptionItem<Integer> integerList;
  private ListOptionItem<Double> decimalList;
  private final ListType type;

  /**
   * Creates a new DialogListComponent which displays the elements of the list
   * 
   * @param type the type of the list elements
   */
  public DialogListComponent(ListType type) {
    super();
    this.type = type;
    showThis = new JTextField();
    menu = new JPopupMenu();
    // Must run after type is assigned, because init chooses the editor from it.
    init();
    showThis.setEditable(false);
    showThis.setBackground(Color.WHITE);
    showThis.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // A disabled field, as after setUnused(true), does not open the editor; when enabled, the
        // popup is placed directly below the field.
        if (showThis.isEnabled()) {
          menu.show(showThis, 0, showThis.getHeight());
        }
      }
    });
  }

  @Override
  public List<?> get() {
    return list.getValue();
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    // A null value is displayed and converted as an empty list, while the original null still
    // selects the grey background below.
    List<?> list = defaultVal == null ? new ArrayList<>() : (List<?>) defaultVal;
    if (isDefault) {
      // The list is copied, so later changes to the caller's list do not alter the stored default.
      this.defaultVal = new ArrayList<Object>(list);
    }
    if (defaultVal == null) {
      showThis.setBackground(Color.GRAY);
    } else {
      showThis.setBackground(Color.WHITE);
    }

    showThis.setText(Helper4Attributes.writeList(list));
    // Only the editor matching the type is non-null, so the value is converted to that element
    // type before it is applied.
    if (type == ListType.STRING) {
      textList.setValue(Helper4Attributes.convertToStringList(list));
    } else if (type == ListType.INTEGER) {
      integerList.setValue(Helper4Attributes.convertToIntegerList(list));
    } else if (type == ListType.DECIMAL) {
      decimalList.setValue(Helper4Attributes.convertToDoubleList(list));
    }
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused) {
      showThis.setText("");
      // Disabling also keeps the popup closed, through the enabled check in the mouse handler.
      showThis.setEnabled(false);
    } else {
      showThis.setEnabled(true);
    }

  }

  @Override
  public JComponent getComponent() {
    return showThis;
  }

  private void init() {

    menu.setLayout(new GridBagLayout());
    GridBagConstraints con = new GridBagConstraints();
    con.fill = GridBagConstraints.BOTH;
    con.gridy = 0;
    con.gridx = 0;
    con.weightx = 1.0;

    con.insets = new Insets(COMPONENT_SPACING, COMPONENT_SPACING, COMPONENT_SPACING,
        COMPONENT_SPACING);
    // The editor spans all three grid columns; the buttons on the next row sit in column 2 (close)
    // and column 0 (set to default).
    con.gridwidth = 3;

    if (type == ListType.STRING) {
      textList = new ListOptionItem<String>(true) {

        @Override
        protected CaldeniaOptionItem<String> createOptionItem() {
          return new TextOptionItem();
        }
      };

      list = textList;
    } else if (type == ListType.INTEGER) {
      integerList = new ListOptionItem<Integer>(true) {

        @Override
        protected CaldeniaOptionItem<Integer> createOptionItem() {
          return new IntegerOptionItem(0);
        }
      };
      list = integerList;
    } else if (type == ListType.DECIMAL) {
      decimalList = new ListOptionItem<Double>(true) {

        @Override
        protected CaldeniaOptionItem<Double> createOptionItem() {
          return new DoubleOptionItem(0.0, 1.0);
        }
      };
      list = decimalList;
    }


    list.setPreferredScrollableViewportSize(new Dimension(400, 200));


    menu.add(list.getComponent(), con);

    con.gridwidth = 1;
    con.gridy++;

    con.gridx = 2;
    con.fill = GridBagConstraints.NONE;
    con.anchor = GridBagConstraints.EAST;

    JButton closeButton = new JButton("close");

    menu.add(closeButton, con);

    closeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        // Only hides the popup; nothing is applied or discarded here, since the value change
        // listener has already refreshed the text field.
        menu.setVisible(false);
      }
    });


    if (enableSetDefaultCheckbox) {
      con.anchor = GridBagConstraints.WEST;
      con.gridx = 0;
      JButton modAll = new JButton(SET_TO_DEFAULT);
      modAll.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent arg0) {
          isNA = true;
          menu.setVisible(false);
        }
      });
      menu.add(modAll, con);
    }

    // Keeps the text field in step with the editor on every edit, greying it when the written text
    // is empty.
    list.addValueChangeListener(new ValueChangeListener() {

      @Override
      public void valueChanged(boolean isDefault) {
        String str = Helper4Attributes.convertToString(list.getValue());
        showThis.setText(str);
        if (str.isEmpty()) {
          showThis.setBackground(Color.GRAY);
        } else {
          showThis.setBackground(Color.WHITE);
        }
      }
    });

    menu.addPopupMenuListener(new PopupMenuListener() {

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
        // no code

      }

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
        // no code
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent arg0) {
        // no code
      }
    });
  }
}
