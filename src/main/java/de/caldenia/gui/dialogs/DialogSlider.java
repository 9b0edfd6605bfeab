/*
 * Couples a JSlider with a three-column text field so an integer can be picked by dragging or by
 * typing. The slider's listener marks the value meaningful, fires a change event and, unless
 * propagateSliderChange is cleared, copies the value into the field. Typed digits are pushed back
 * into the slider with that flag cleared, so the text being typed is not overwritten. After
 * setUnused(true) the field shows "multiple values" and get returns null until the slider moves
 * again.
 */
package de.caldenia.gui.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogSlider extends DialogComponent<Integer> {

  private final JSlider slider;

  private final JTextField field;

  final JPanel tPanel;

  /**
   * Cleared only while typed text is pushed into the slider, so the change event that follows does
   * not rewrite the field being typed in.
   */
  private boolean propagateSliderChange = true;

  /**
   * False only after setUnused(true); any later slider change sets it back to true.
   */
  private boolean sliderValueMeaningful = true;


  public DialogSlider(int min, int max, int initialValue) {
    super();
    slider = new JSlider(min, max, initialValue);
    field = new JTextField(Integer.toString(initialValue), 3);
    slider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        sliderValueMeaningful = true;
        // Fires before the propagation check, so typed values also notify listeners.
        fireChangedEvent();
        if (!propagateSliderChange) {
          return;
        }
        field.setText(String.valueOf(slider.getValue()));
      }
    });
    field.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent ke) {
        String string = field.getText();
        // Only one to three digits are applied; "12a", "" or "1000" leave the slider as it is, and
        // a minus sign never matches.
        if (!string.matches("\\d+") || string.length() > 3) {
          return;
        }
        int i = Integer.parseInt(string);
        propagateSliderChange = false;
        try {
          // JSlider clamps to its range, so typing 150 on a 0 to 100 slider sets 100, and losing
          // focus then shows 100 in the field.
          slider.setValue(i);
          sliderValueMeaningful = true;
        } finally {
          // Restored in finally so a throwing setValue cannot leave propagation switched off.
          propagateSliderChange = true;
        }
      }
    });
    field.addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        // Replaces partial or clamped input with the slider's real value, but keeps "multiple
        // values" shown while unused.
        if (sliderValueMeaningful) {
          field.setText(String.valueOf(slider.getValue()));
        }
      }

      @Override
      public void focusGained(FocusEvent e) {
      }

    });
    // Labels mark only the two ends of the range.
    Hashtable<Integer, JLabel> labels = new Hashtable<>();
    labels.put(min, new JLabel(String.valueOf(min)));
    labels.put(max, new JLabel(String.valueOf(max)));
    slider.setLabelTable(labels);
    slider.setPaintLabels(true);
    tPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    tPanel.add(slider, c);
    // The slider keeps default constraints; only the field is stretched across the extra width.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    tPanel.add(field, c);

    defaultVal = initialValue;
  }

  @Override
  public Integer get() {
    if (sliderValueMeaningful) {
      return slider.getValue();
    }
    return null;
  }

  @Override
  public void set(Object value, boolean setDefault) {
    if (setDefault) {
      this.defaultVal = (Integer)value;
    }
    slider.setValue((Integer)value);
  }

  @Override
  public boolean isUnused() {
    return unused && !sliderValueMeaningful;
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    // setValue may fire the listener, which sets sliderValueMeaningful and writes the field, so
    // the flag and the text below must come after it.
    if (unused && defaultVal != null) {
      slider.setValue(defaultVal);
    }
    sliderValueMeaningful = !unused;
    if (unused) {
      field.setText("multiple values");
    } else {
      // Marking it unused does not disable anything; this branch only re-enables.
      enable(true);
    }
  }

  @Override
  public JComponent getComponent() {
    return tPanel;
  }

  @Override
  public void enable(boolean enabled) {
    slider.setEnabled(enabled);
    field.setEnabled(enabled);
  }
}
