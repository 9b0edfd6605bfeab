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

/**
 * Wrapper for {@link JSlider} in order to use the slider in CaldeniaChooserDialogs.
 * <p>
 * Additionally, a text field displays the current value of the slider, and, if edited manually
 * scrolls the slider to the respective position.
 * </p>
 */
public class DialogDoubleSlider extends DialogComponent<Double> {

  private final JSlider slider;
  private final JTextField field;
  final JPanel tPanel;

  /**
   * Cleared while typed text drives the slider, so the slider listener does not overwrite the text
   * being typed.
   */
  private boolean propagateSliderChange = true;
  /**
   * False while "multiple values" is shown; get() then returns null.
   */
  private boolean sliderValueMeaningful = true;

  /**
   * Creates a new slider with specified minimum, maximum and default values
   * <p>
   * The slider will be decimal with one digit after the comma
   * </p>
   * 
   * @param min minimum of the slider
   * @param max maximum of the slider
   * @param def initial value of the slider
   */
  public DialogDoubleSlider(double min, double max, double def) {
    super();
    // JSlider holds only ints, so values are scaled by 10 and truncated. For example, min 0.5, max
    // 2.0 and def 1.25 become 5, 20 and 12.
    slider = new JSlider((int) (min * 10), (int) (max * 10), (int) (def * 10));
    field = new JTextField(Double.toString(def));

    slider.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent evt) {
        sliderValueMeaningful = true;
        // Listeners are notified before the propagation check, so typed values also fire change
        // events.
        fireChangedEvent();
        if (!propagateSliderChange) {
          return;
        }
        double val = slider.getValue() / 10.0;
        field.setText(Double.toString(val));
      }
    });
    field.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent e) {
        String text = field.getText();
        // Only plain non-negative decimals of at most four characters pass, e.g. "12.5" but not
        // "-1" or "100.25". Other text is left for focusLost to replace.
        if (!text.matches("\\d+(\\.\\d*)?") || text.length() > 4) {
          return;
        }
        // Truncated to tenths, so "1.27" moves the slider to 12. JSlider clamps values outside its
        // range.
        int value = (int) (Double.parseDouble(text) * 10);
        propagateSliderChange = false;
        try {
          slider.setValue(value);
          sliderValueMeaningful = true;
        } finally {
          propagateSliderChange = true;
        }
      }
    });
    field.addFocusListener(new FocusListener() {

      @Override
      public void focusLost(FocusEvent e) {
        // On leaving the field, the text is normalized to the slider value, e.g. "1.27" becomes
        // "1.2". This is skipped while "multiple values" is shown.
        if (sliderValueMeaningful) {
          double val = slider.getValue() / 10.0;
          field.setText(Double.toString(val));
        }
      }

      @Override
      public void focusGained(FocusEvent e) {
        // do nothing
      }
    });
    Hashtable<Integer, JLabel> labels = new Hashtable<>();
    // Only the two end points get labels.
    labels.put((int) (min * 10), new JLabel(Double.toString(min)));
    labels.put((int) (max * 10), new JLabel(Double.toString(max)));
    slider.setLabelTable(labels);
    slider.setPaintLabels(true);
    tPanel = new JPanel(new GridBagLayout());
    GridBagConstraints con = new GridBagConstraints();
    tPanel.add(slider, con);
    con.fill = GridBagConstraints.HORIZONTAL;
    con.weightx = 1;
    tPanel.add(field, con);
    defaultVal = def;
  }

  @Override
  public Double get() {
    if (sliderValueMeaningful) {
      return slider.getValue() / 10d;
    } else {
      return null;
    }
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    if (isDefault) {
      this.defaultVal = (Double) defaultVal;
    }
    // The value must not be null, since it is unboxed. The text field is updated through the
    // slider listener, or below if the slider already held this value.
    slider.setValue((int) ((Double) defaultVal * 10));
    if (!sliderValueMeaningful) {
      sliderValueMeaningful = true;
      fireChangedEvent();
      field.setText(Double.toString(slider.getValue() / 10.0));
    }
  }

  @Override
  public boolean isUnused() {
    return unused && !sliderValueMeaningful;
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused && defaultVal != null) {
      // This setValue runs the slider listener, which sets sliderValueMeaningful to true. The
      // assignment below must therefore come after it.
      slider.setValue((int) (defaultVal * 10));
    }
    sliderValueMeaningful = !unused;
    if (unused) {
      // Overwrites the number the slider listener just wrote.
      field.setText("multiple values");
    } else {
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
