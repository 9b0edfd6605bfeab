package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.option.xml.NumberDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

/**
 * caldenia option item for selecting a ratio value between 0 and 1 as percentage
 */
public class PercentageOptionItem extends NumericOptionItem<Double> {
  private static final double STEP_SIZE = 0.01;
  private static final double TICK_SIZE = 0.1;

  public PercentageOptionItem(double initialValue) {
    // Values are ratios, and the percent format multiplies by 100. For example, 0.255 is shown as
    // "25.5%". The step 0.01 is one percent and the tick 0.1 is ten percent.
    super(initialValue, 0.0, 1.0, 0.0, 1.0, STEP_SIZE, TICK_SIZE,
        createDecimalFormat("0.#%"));
  }

  /**
   * creates a new option item with the specified min and max value
   * 
   * @param initialValue the initial value
   * @param minValue the min value
   * @param maxValue the max value
   */
  public PercentageOptionItem(double initialValue, double minValue,
      double maxValue) {
    super(initialValue, minValue, maxValue, minValue, maxValue, STEP_SIZE,
        TICK_SIZE, createDecimalFormat("0.#%"));

    // Bounds are checked only after the super constructor has used them. Bounds outside 0..1 are
    // rejected, and so is an empty range such as min 0.5 and max 0.5.
    if (minValue < 0 || maxValue > 1 || minValue >= maxValue) {
      throw new IllegalArgumentException(
          "slider min and max must ensure 0<=min=max<=1");
    }
  }

  @Override
  public Double getValue() {
    return getNumber().doubleValue();
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Double> getDeSerializer() {
    return NumberDeSerializer.DOUBLE;
  }
}
