/*
 * Wraps a JSpinner over a SpinnerNumberModel, with T taken as the model's number type. The
 * editor's text field doubles as an empty marker: a gray background means no value and makes get
 * return null. set with null or a String and typing the field empty both turn it gray; a spinner
 * change turns it white again. Arrow buttons get extra listeners that seed an empty field with
 * plus or minus 1 or 0.1. Change events fire only while the component is not unused.
 */
package de.caldenia.gui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogSpinner<T> extends DialogComponent<T> {

  private final JSpinner spinner;
  /**
   * Kept for getValue and for its minimum's type, which picks the step used to seed an empty
   * field.
   */
  private final SpinnerNumberModel model;

  private final JFormattedTextField field;


  public DialogSpinner(SpinnerNumberModel model) {
    this.model = model;

    spinner = new JSpinner(this.model);
    // Assumes the spinner uses a DefaultEditor subclass; another editor fails this cast.
    field =
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    field.setHorizontalAlignment(SwingConstants.LEFT);
    spinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Compared by identity with the Color.GRAY constant that this class sets, so only its own
        // empty marker matches.
        if (field.getBackground() == Color.GRAY) {
          field.setBackground(Color.WHITE);
        }
        if (!isUnused()) {
          fireChangedEvent();
        }

      }
    });
    field.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Gray marks the empty state that get reports as null, while the model keeps its last
        // value.
        if (field.getText().isEmpty()) {
          field.setBackground(Color.GRAY);
        } else {
          field.setBackground(Color.WHITE);
        }
      }
    });
    // Assumes the first children are the increment and then the decrement arrow button, as the
    // spinner UI adds them, with at most one entry equal to the field among them; any other order
    // fails the JButton cast.
    Component[] comps = spinner.getComponents();
    // Acts only on an empty field; with text present the spinner's own decrement applies.
    ActionListener decrementAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (field.getText().isEmpty()) {
          // A model with a null minimum is not an Integer either and takes the 0.1 branch.
          if (model.getMinimum() instanceof Integer) {
            field.setValue(-1);
          } else {
            field.setValue(-0.1);
          }
        }
      }
    };
    ActionListener incrementAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (field.getText().isEmpty()) {
          if (model.getMinimum() instanceof Integer) {
            field.setValue(1);
          } else {
            field.setValue(0.1);
          }
        }
      }
    };
    // For children in the order increment, field, decrement, increment goes to index 0 and
    // decrement to index 2.
    if (!comps[0].equals(field)) {
      ((JButton) comps[0]).addActionListener(incrementAction);
    } else {
      ((JButton) comps[1]).addActionListener(incrementAction);
    }
    if (!comps[1].equals(field)) {
      ((JButton) comps[1]).addActionListener(decrementAction);
    } else {
      ((JButton) comps[2]).addActionListener(decrementAction);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    // The empty marker wins over whatever value the model still holds.
    if (field.getBackground() == Color.GRAY) {
      return null;
    }

    return (T) model.getValue();
  }

  @Override
  public void set(Object value, boolean setDefault) {
    // A String is taken as no value and is not parsed.
    if (null == value || value instanceof String) {
      if (setDefault) {
        this.defaultVal = null;
      }
      field.setText("");
      field.setBackground(Color.GRAY);
    } else {
      if (setDefault) {
        this.defaultVal = (T) value;
      }
      // With an empty field the value goes through the field, which hands it on to the model.
      if (field.getText().isEmpty()) {
        field.setValue(value);
      } else {
        model.setValue(value);
      }
      // White again, so get returns the model's value from now on.
      field.setBackground(Color.WHITE);
    }
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    // Disables the spinner, and the change listener skips firing while isUnused holds.
    if (unused) {
      enable(false);
    } else {
      enable(true);
    }
  }

  @Override
  public JComponent getComponent() {
    return spinner;
  }

}
