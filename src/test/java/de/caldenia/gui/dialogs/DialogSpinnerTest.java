package de.caldenia.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

public class DialogSpinnerTest {

  private static DialogSpinner<Integer> spinner() {
    return new DialogSpinner<Integer>(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
  }

  /** a number set after "no value" (items that differ, then one item) is what get() returns */
  @Test
  public void numberAfterNoValueIsTheValue() {
    DialogSpinner<Integer> num = spinner();
    num.set(3, true);
    num.set(null, false);
    num.set(7, false);
    assertEquals(Integer.valueOf(7), num.get());
  }

  /** the up arrow on an empty field gives a number above zero, the down arrow one below */
  @Test
  public void arrowsOnAnEmptyFieldGoTheirWay() {
    for (String button : new String[] {"Spinner.nextButton", "Spinner.previousButton"}) {
      DialogSpinner<Integer> num = spinner();
      num.set(null, true);
      for (Component c : ((JSpinner) num.getComponent()).getComponents()) {
        if (button.equals(c.getName())) {
          ((JButton) c).doClick();
        }
      }
      assertTrue(button, button.contains("next") ? num.get() > 0 : num.get() < 0);
    }
  }
}
