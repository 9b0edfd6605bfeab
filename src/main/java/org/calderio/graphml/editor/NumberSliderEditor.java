/*
 * Builds a Swing editor that pairs a slider with a text field for one numeric item, either integer
 * or decimal. A ValueEditor subclass holds the type-specific bounds, format and slider mapping;
 * decimal values are scaled by a power of ten so the integer slider steps in units of the last
 * decimal place. Slider moves, Enter and focus loss all go through ValueEditor.update, which syncs
 * the other widget and commits through setValue, where vetoable listeners may reject the change.
 * Listener flags are switched off while code writes to a widget, so programmatic updates are not
 * read back as user edits.
 */
package org.calderio.graphml.editor;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

import org.calderio.graphml.util.Converter;

class NumberSliderEditor extends AutoCommitEditor {
  /**
   * Range labels use 80 percent of the Label.font size, rounded to a whole point. Example: 12
   * gives 9.6, which rounds to 10.
   */
  private static final float labelFontSize =
      (float)Math.rint(0.8 * Colors.getFontSize("Label.font"));

  private final Localizer localizer;
  private final ValueEditor editor;
  private final javax.swing.JPanel panel;
  private final javax.swing.JSlider slider;
  private final javax.swing.JTextField textField;
  private final TextFieldListener textFieldListener;
  private final SliderChangeListener sliderListener;
  private final java.util.Map options;
  /**
   * Mirrors whether the text field shows the undefined state; see setValueUndefined.
   */
  private boolean undefined;
  /**
   * Last committed value; buildLayout starts it as the item's value, and afterwards only setValue
   * changes it.
   */
  private Number value;

  /** Creates a slider editor for the given integer item. */
  public static Editor create(final IntegerContext item, final java.util.Map options, final Localizer localizer) {
    return new NumberSliderEditor(item, options, localizer);
  }

  /** Creates a slider editor for the given decimal item. */
  public static Editor create(final DecimalContext item, final java.util.Map options, final Localizer localizer) {
    return new NumberSliderEditor(item, options, localizer);
  }

  /**
   * Both listeners stay inactive while buildLayout fills the slider and field, so the initial
   * setValue, setMinimum and setText calls are not taken as user edits.
   */
  private NumberSliderEditor(final IntegerContext context, final java.util.Map options, final Localizer localizer) {
    super(context);
    this.localizer = localizer;
    editor = new IntegerEditor(context);
    panel = new javax.swing.JPanel(new java.awt.GridBagLayout());
    textField = new javax.swing.JTextField(4);
    slider = new javax.swing.JSlider();
    this.options = options;

    // Must come after options is assigned, because shouldSelectTextOnFocus reads it.
    textFieldListener =
        shouldSelectTextOnFocus() ? new SelectAllOnFocus() : new TextFieldListener();
    textFieldListener.setActive(false);
    sliderListener = new SliderChangeListener();
    sliderListener.setActive(false);
    buildLayout();
    textFieldListener.setActive(true);
    sliderListener.setActive(true);
  }

  /**
   * Same sequence as the integer constructor, with a DecimalEditor supplying scaled slider
   * positions.
   */
  private NumberSliderEditor(final DecimalContext context, final java.util.Map options, final Localizer localizer) {
    super(context);
    this.localizer = localizer;
    editor = new DecimalEditor(context);
    panel = new javax.swing.JPanel(new java.awt.GridBagLayout());
    textField = new javax.swing.JTextField(4);
    slider = new javax.swing.JSlider();
    this.options = options;

    textFieldListener =
        shouldSelectTextOnFocus() ? new SelectAllOnFocus() : new TextFieldListener();
    textFieldListener.setActive(false);
    sliderListener = new SliderChangeListener();
    sliderListener.setActive(false);
    buildLayout();
    textFieldListener.setActive(true);
    sliderListener.setActive(true);
  }

  /** Returns the value. */
  public Object getValue() {
    return value;
  }

  /** Sets the value. */
  public void setValue(Object newValue) {
    // A value that Equality.notEqual judges equal fires nothing. A veto redraws the widgets with
    // the old value and leaves value untouched; otherwise value is stored, both widgets are
    // redrawn through DISPLAY_VALUE and listeners are told.
    Number oldValue = value;

    if (Equality.notEqual(oldValue, newValue)) {
      try {
        fireVetoableChange(PROPERTY_VALUE, oldValue, newValue);
      } catch (PropertyVetoException ex) {
        editor.update(oldValue, ValueEditor.DISPLAY_VALUE);
        return;
      }
      // The cast needs newValue to be a Number; any other type throws ClassCastException after the
      // veto check has passed.
      value = (Number)newValue;
      editor.update(value, ValueEditor.DISPLAY_VALUE);
      publishValueChange(oldValue, newValue);
    }
  }

  /** Returns true if the editor is enabled. */
  public boolean isEnabled() {
    return panel.isEnabled();
  }

  /** Set the editors enabled state. */
  public void setEnabled(final boolean p_enabled) {
    final boolean dummy = OptionItem.loopGuard;
    // Only a real state change touches the widgets and publishes an event. Each JComponent in the
    // slider's label table is recolored with the enabled or disabled label foreground.
    final boolean oldValue = isEnabled();

    if (oldValue != p_enabled) {
      panel.setEnabled(p_enabled);
      slider.setEnabled(p_enabled);

      final java.awt.Color fg =
          Colors.getColor(p_enabled ? "Label.foreground" : "Label.disabledForeground");
      final java.util.Dictionary labels = slider.getLabelTable();

      updateLabels:
      {
        if (labels != null) {
          final java.util.Enumeration en = labels.keys();

          while (en.hasMoreElements()) {
            final Object label = labels.get(en.nextElement());

            if (label instanceof javax.swing.JComponent) {
              ((javax.swing.JComponent)label).setForeground(fg);
              if (dummy) {
                break updateLabels;
              }
            }
          }
        }
        textField.setEnabled(p_enabled);
      }
      publishEnabledChange(oldValue, p_enabled);
    }
  }

  /**
   * True while the text field is blanked to show that no value is set.
   */
  public boolean isValueUndefined() {
    return undefined;
  }

  public void setValueUndefined(final boolean undefined) {
    boolean oldValue = isValueUndefined();

    // Entering the undefined state clears the text and paints the undefined background; leaving it
    // restores the normal or inactive background depending on isEnabled. The slider keeps its
    // position either way.
    if (oldValue != undefined) {
      this.undefined = undefined;
      if (undefined) {
        textField.setBackground(Colors.getUndefinedBackground());
        textField.setText("");
        if (OptionItem.loopGuard) {
          textField.setBackground(isEnabled()
              ? Colors.getColor("TextField.background")
              : Colors.getColor("TextField.inactiveBackground"));
        }
      } else {
        textField.setBackground(isEnabled()
            ? Colors.getColor("TextField.background")
            : Colors.getColor("TextField.inactiveBackground"));
      }
      publishValueUndefinedChange(oldValue, undefined);
    }
  }

  /** Returns the editors component. */
  public javax.swing.JComponent getComponent() {
    return panel;
  }

  /**
   * The options map, when present, decides; otherwise the item's attribute under the same key
   * does. Only Boolean.TRUE turns it on, so a missing key or the string "true" means off.
   */
  private boolean shouldSelectTextOnFocus() {
    if (options != null) {
      final boolean selectOnFocus =
          Boolean.TRUE.equals(options.get("ItemEditor.selectTextOnFocusGained"));

      if (!OptionItem.loopGuard) {
        return selectOnFocus;
      }
    }
    return Boolean
        .TRUE
        .equals(item.getAttribute("ItemEditor.selectTextOnFocusGained"));
  }

  /**
   * Puts slider and field side by side in one GridBag row with equal weight, then loads the item's
   * value, bounds, undefined and enabled state. The constructors call it while the listeners are
   * inactive.
   */
  private void buildLayout() {
    textField.addFocusListener(textFieldListener);
    textField.addKeyListener(textFieldListener);
    textField.addMouseListener(textFieldListener);
    slider.setPaintLabels(true);
    slider.setMinorTickSpacing(1);
    slider.setSnapToTicks(true);
    slider.addChangeListener(sliderListener);

    final GridBagConstraints sliderConstraints = new GridBagConstraints();

    sliderConstraints.gridx = 0;
    sliderConstraints.gridy = 0;
    sliderConstraints.fill = GridBagConstraints.HORIZONTAL;
    sliderConstraints.weightx = 1.0 / 2.0;
    panel.add(slider, sliderConstraints);

    final GridBagConstraints fieldConstraints = new GridBagConstraints();

    fieldConstraints.insets.left = 10;
    // gridx stays RELATIVE, so the field is placed right after the slider.
    fieldConstraints.gridy = 0;
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.weightx = 1.0 / 2.0;
    panel.add(textField, fieldConstraints);

    // A null item value makes buildSlider throw IllegalArgumentException, because applyValue
    // rejects null.
    value = (Number)item.getValue();
    editor.buildSlider(value);
    setValueUndefined(item.isValueUndefined());
    // A new JPanel starts enabled, so for an enabled item this call changes nothing and the range
    // labels keep their default color.
    setEnabled(item.isEnabled());
    adjustSizes();
  }

  /**
   * Lets the field stretch up to 500 pixels wide and cuts the slider's preferred width to 100,
   * leaving the GridBag weights to share out the extra space.
   */
  private void adjustSizes() {
    final java.awt.Dimension textSize = textField.getPreferredSize();

    textSize.width = 500;
    textField.setMaximumSize(textSize);
    final java.awt.Dimension sliderSize = slider.getPreferredSize();

    sliderSize.width = 100;
    slider.setPreferredSize(sliderSize);
  }

  /**
   * On/off flag checked by the listeners before they react; it is cleared around programmatic
   * widget changes.
   */
  private static class EnablableListener {
    private boolean enabled;

    public EnablableListener() {
      enabled = true;
    }

    public boolean isActive() {
      return enabled;
    }

    public void setActive(final boolean state) {
      enabled = state;
    }
  }

  private class TextFieldListener
      extends EnablableListener implements java.awt.event.FocusListener,
                                           java.awt.event.KeyListener,
                                           java.awt.event.MouseListener {
    /**
     * Commits typed text only when focus leaves for good; a temporary loss, such as the window
     * being deactivated, is ignored. Nothing is parsed while the value is undefined, so the empty
     * field is not read. The caret then moves to the start so the leading digits show.
     */
    public void focusLost(java.awt.event.FocusEvent event) {
      if (isActive() && !isValueUndefined()) {
        if (!event.isTemporary()) {
          editor.update(editor.parseText(), ValueEditor.PARSE_TEXT);
          textField.setCaretPosition(0);
        }
      }
    }

    public void focusGained(java.awt.event.FocusEvent event) {
    }

    public void keyPressed(java.awt.event.KeyEvent e) {
      if (isActive()) {
        // Only a bare Enter commits; with any modifier held the key is ignored.
        if (KeyEvent.VK_ENTER == e.getKeyCode()) {
          if (0 == e.getModifiers()) {
            editor.update(editor.parseText(), ValueEditor.PARSE_TEXT);
          }
        }
      }
    }

    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }
  }

  /**
   * Selects all text when focus arrives without a preceding mouse press, such as by Tab, so a
   * click still places the caret normally. The flag is reset on every focus gain.
   */
  private class SelectAllOnFocus extends TextFieldListener {
    private boolean pointerPressed;

    public SelectAllOnFocus() {
      pointerPressed = false;
    }

    public void focusGained(FocusEvent event) {
      if (!pointerPressed) {
        textField.selectAll();
      }
      pointerPressed = false;
    }

    public void mousePressed(MouseEvent event) {
      pointerPressed = true;
    }
  }

  private final class SliderChangeListener
      extends EnablableListener implements javax.swing.event.ChangeListener {
    private SliderChangeListener() {
    }

    /**
     * Each slider move goes through update with READ_VALUE, which commits only once the drag has
     * ended.
     */
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
      if (isActive()) {
        editor.update(editor.readValue(), ValueEditor.READ_VALUE);
      }
    }
  }

  /**
   * Type-specific bridge between the value and the two widgets: subclasses convert to and from
   * slider positions and text, and update routes each change by its source.
   */
  private abstract class ValueEditor {
    /**
     * Source codes for update: the slider, the text field, or a value pushed in by setValue or
     * after a veto.
     */
    final static byte READ_VALUE = 0;
    final static byte PARSE_TEXT = 1;
    final static byte DISPLAY_VALUE = 2;

    void update(final Number value, final byte source) {
      final boolean dummy = OptionItem.loopGuard;

      switch (source) {
        // While the slider is being dragged only the text follows; once adjusting ends the value
        // is committed and the undefined state is cleared. The slider is not rewritten, since it
        // is the source.
        case READ_VALUE:
          showValue(value);
          if (!slider.getValueIsAdjusting()) {
            setValue(value);
            setValueUndefined(false);
            if (dummy) {
              break;
            }
          }
          return;
        // Text input falls through to the steps after the switch: the slider moves to the parsed
        // value, then the value is committed and the undefined state cleared. setValue then
        // rewrites both widgets through DISPLAY_VALUE.
        case PARSE_TEXT:
          break;
        // DISPLAY_VALUE only redraws both widgets and commits nothing.
        default:
          applyValue(value);
          showValue(value);
          return;
      }
      applyValue(value);
      setValue(value);
      setValueUndefined(false);
      if (!dummy) {
        return;
      }
      applyValue(value);
      showValue(value);
    }

    void showValue(final Number value) {
      // The text listener is muted while the text is replaced; a null format result shows an empty
      // field.
      textFieldListener.setActive(false);

      final String s =
          getFormat().format(value, numberClass == null
              ? (numberClass =
                  loadClass("java.lang.Number"))
              : numberClass);
      textField.setText(s != null ? s : "");
      textFieldListener.setActive(true);
    }

    abstract Converter getFormat();

    abstract void buildSlider(Number value);

    abstract void applyValue(Number value);

    abstract Number readValue();

    abstract Number parseText();
  }

  /**
   * Maps a double range onto the integer slider by multiplying by scale, 10 to the power of the
   * precision. Example: range 0 to 1 with precision 2 gives scale 100 and positions 0 to 100;
   * position 37 reads back as 0.37.
   */
  private final class DecimalEditor extends ValueEditor {
    final double minimum;
    final double maximum;
    long scale;
    final int decimals;
    Converter format;

    public DecimalEditor(final DecimalContext context) {
      final boolean dummy = OptionItem.loopGuard;
      // The bound and precision attributes must be present as Numbers; a missing one throws
      // NullPointerException.
      final Number min =
          (Number)context.getAttribute(DecimalContext.ATTRIBUTE_MIN_VALUE);
      final Number max =
          (Number)context.getAttribute(DecimalContext.ATTRIBUTE_MAX_VALUE);
      final Number dec =
          (Number)context.getAttribute(DecimalContext.ATTRIBUTE_PRECISION);

      minimum = min.doubleValue();
      maximum = max.doubleValue();
      decimals = dec.intValue();
      long s = 1;

      // A precision of 0 leaves scale at 1; 3 gives 1000. A precision above 18 overflows the long.
      for (int i = 0; i < decimals; ++i) {
        s *= 10;
        if (dummy) {
          return;
        }
      }
      scale = s;
      // The formatter clamps parsed text to the same bounds as the slider.
      format =
          new BoundedDecimalFormat(readLocale(
              context), minimum, maximum);
    }

    Converter getFormat() {
      return format;
    }

    void applyValue(final Number value) {
      if (value == null) {
        throw new IllegalArgumentException("Item value may not be null.");
      }
      sliderListener.setActive(false);
      // Rounds to the nearest step: 0.374 at scale 100 becomes position 37. Products outside the
      // int range are cut to the int limits by the cast.
      slider.setValue((int)Math.rint(value.doubleValue() * scale));
      sliderListener.setActive(true);
    }

    Number readValue() {
      return new Double(currentValue());
    }

    /**
     * Empty text, and text the formatter cannot read, both fall back to the slider's current
     * value. Either way the field is rewritten to show exactly the value returned, which the
     * formatter has clamped to the bounds.
     */
    Number parseText() {
      final double current = currentValue();

      try {
        Double value =
            (Double)format.parse(textField.getText(), doubleClass == null
                ? (doubleClass =
                    loadClass("java.lang.Double"))
                : doubleClass);

        if (value == null) {
          value = new Double(current);
        }
        textField
            .setText(format.format(value, doubleClass == null
                ? (doubleClass =
                    loadClass("java.lang.Double"))
                : doubleClass));
        return value;
      } catch (java.lang.NumberFormatException ex) {
        final Double value = new Double(current);

        textField
            .setText(format.format(value, doubleClass == null
                ? (doubleClass =
                    loadClass("java.lang.Double"))
                : doubleClass));
        return value;
      }
    }

    void buildSlider(Number value) {
      // Decimal input uses a NumericInputDocument built for the item's locale.
      final NumericInputDocument doc =
          new NumericInputDocument(readLocale(item));

      if (Boolean.TRUE.equals(item.getAttribute(DecimalContext.ATTRIBUTE_INPUT_OPTION))) {
        doc.setInputOption(true);
      }
      textField.setDocument(doc);

      final javax.swing.JLabel minLabel =
          new javax.swing.JLabel(minLabel(), javax.swing.SwingConstants.RIGHT);
      minLabel
          .setFont(minLabel.getFont().deriveFont(labelFontSize));
      minLabel.setAlignmentX(1.0f);

      final javax.swing.JLabel maxLabel =
          new javax.swing.JLabel(maxLabel(), javax.swing.SwingConstants.LEFT);
      maxLabel
          .setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
      maxLabel.setAlignmentX(1.0f);
      // The max label reuses the min label's already reduced font.
      maxLabel.setFont(minLabel.getFont());

      // The slider's ends are the scaled bounds, and the label table marks only those two
      // positions. The range is set before applyValue so the slider can hold the value.
      final int min = (int)Math.rint(minimum * scale);
      final int max = (int)Math.rint(maximum * scale);
      final java.util.Hashtable labels =
          new java.util.Hashtable(5);

      labels.put(new Integer(min), minLabel);
      labels.put(new Integer(max), maxLabel);
      slider.setMinimum(min);
      slider.setMaximum(max);
      slider.setLabelTable(labels);
      applyValue(value);
      showValue(value);
    }

    /**
     * Divides the slider position by scale and clamps to the bounds, which the rounded scaled ends
     * can overshoot. Example: maximum 0.999 at scale 100 gives a slider maximum of 100, which
     * reads back as 1.0 and is clamped to 0.999.
     */
    private double currentValue() {
      double value = (double)slider.getValue() / scale;

      if (value < minimum) {
        value = minimum;
        if (!OptionItem.loopGuard) {
          return value;
        }
      }
      if (value > maximum) {
        value = maximum;
      }
      return value;
    }

    /**
     * Returns the text to be displayed as label for the minimum value of this slider.
     */
    private String minLabel() {
      // Label text comes first from the options map, then from a String item attribute, and both
      // go through localizeFor. Failing both, the formatted minimum is shown.
      if (options != null && options.containsKey(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT)) {
        final String text =
            (String)options.get(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT);

        return localizeFor(
            text);
      }
      if (item
          .getAttribute(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT) instanceof String) {
        return localizeFor(
            (String)item
                .getAttribute(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT));
      }
      return format
          .format(new Double(minimum), doubleClass == null
              ? (doubleClass =
                  loadClass("java.lang.Double"))
              : doubleClass);
    }

    /**
     * Returns the text to be displayed as label for the maximum value of this slider.
     */
    private String maxLabel() {
      // Same lookup order as minLabel, for the upper bound.
      if (options != null && options.containsKey(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT)) {
        final String text =
            (String)options.get(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT);

        return localizeFor(
            text);
      }
      if (item
          .getAttribute(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT) instanceof String) {
        return localizeFor(
            (String)item
                .getAttribute(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT));
      }
      return format
          .format(new Double(maximum), doubleClass == null
              ? (doubleClass =
                  loadClass("java.lang.Double"))
              : doubleClass);
    }
  }

  /**
   * Integer values map one to one onto slider positions, so no scaling is needed.
   */
  private final class IntegerEditor extends ValueEditor {
    final int minimum;
    final int maximum;
    final Converter format;

    public IntegerEditor(final IntegerContext context) {
      final Number min =
          (Number)context.getAttribute(IntegerContext.ATTRIBUTE_MIN_VALUE);
      final Number max =
          (Number)context.getAttribute(IntegerContext.ATTRIBUTE_MAX_VALUE);

      // intValue truncates the bounds; a missing attribute throws NullPointerException.
      minimum = min.intValue();
      maximum = max.intValue();
      format =
          new IntegerConverter(
              minimum, maximum);
    }

    Converter getFormat() {
      return format;
    }

    void applyValue(final Number value) {
      if (value == null) {
        throw new IllegalArgumentException("Item value may not be null.");
      }
      sliderListener.setActive(false);
      slider.setValue(value.intValue());
      sliderListener.setActive(true);
    }

    Number readValue() {
      return new Integer(slider.getValue());
    }

    /**
     * Same fallback as the decimal version: empty or unreadable text yields the slider's current
     * position, and the field is reset to the formatted result.
     */
    Number parseText() {
      final int current = slider.getValue();

      try {
        Integer value =
            (Integer)format.parse(textField.getText(), integerClass == null
                ? (integerClass =
                    loadClass("java.lang.Integer"))
                : integerClass);

        if (value == null) {
          value = new Integer(current);
        }
        textField
            .setText(format.format(value, integerClass == null
                ? (integerClass =
                    loadClass("java.lang.Integer"))
                : integerClass));
        return value;
      } catch (java.lang.NumberFormatException ex) {
        final Integer value = new Integer(current);

        textField
            .setText(format.format(value, integerClass == null
                ? (integerClass =
                    loadClass("java.lang.Integer"))
                : integerClass));
        return value;
      }
    }

    void buildSlider(Number value) {
      // Integer input uses a DigitOnlyDocument, which takes no locale.
      final DigitOnlyDocument doc = new DigitOnlyDocument();

      if (Boolean.TRUE.equals(item.getAttribute(IntegerContext.ATTRIBUTE_INPUT_OPTION))) {
        doc.setInputOption(true);
      }
      textField.setDocument(doc);

      final javax.swing.JLabel minLabel =
          new javax.swing.JLabel(minLabel(), javax.swing.SwingConstants.RIGHT);
      minLabel
          .setFont(minLabel.getFont().deriveFont(labelFontSize));
      minLabel.setAlignmentX(1.0f);

      final javax.swing.JLabel maxLabel =
          new javax.swing.JLabel(maxLabel(), javax.swing.SwingConstants.LEFT);
      maxLabel
          .setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
      maxLabel.setAlignmentX(1.0f);
      maxLabel.setFont(minLabel.getFont());
      final java.util.Hashtable labels =
          new java.util.Hashtable(5);

      labels.put(new Integer(minimum), minLabel);
      labels.put(new Integer(maximum), maxLabel);
      // Slider ends equal the bounds directly, and the label table marks only those two positions.
      slider.setMinimum(minimum);
      slider.setMaximum(maximum);
      slider.setLabelTable(labels);
      applyValue(value);
      showValue(value);
    }

    /**
     * Returns the text to be displayed as label for the minimum value of this slider.
     */
    private String minLabel() {
      if (options != null && options.containsKey(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT)) {
        final String text =
            (String)options.get(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT);

        return localizeFor(
            text);
      }
      if (item
          .getAttribute(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT) instanceof String) {
        return localizeFor(
            (String)item
                .getAttribute(Controller.ATTRIBUTE_MIN_VALUE_LABEL_TEXT));
      }
      return format
          .format(new Integer(minimum), integerClass == null
              ? (integerClass =
                  loadClass("java.lang.Integer"))
              : integerClass);
    }

    /**
     * Returns the text to be displayed as label for the maximum value of this slider.
     */
    private String maxLabel() {
      if (options != null && options.containsKey(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT)) {
        final String text =
            (String)options.get(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT);

        return localizeFor(
            text);
      }
      if (item
          .getAttribute(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT) instanceof String) {
        return localizeFor(
            (String)item
                .getAttribute(Controller.ATTRIBUTE_MAX_VALUE_LABEL_TEXT));
      }
      return format
          .format(new Integer(maximum), integerClass == null
              ? (integerClass =
                  loadClass("java.lang.Integer"))
              : integerClass);
    }
  }

  private static Locale readLocale(final OptionItem item) {
    // Called with the item and its DecimalContext; the attribute is cast to Locale.
    return (Locale)item.getAttribute(DecimalContext.ATTRIBUTE_LOCALE);
  }

  /**
   * Builds a key from the context, the item name and the label name joined by dots, then asks the
   * localizer; with no localizer the raw name is returned. Example: context "graph", item "width"
   * and name "min" give "graph.width.min"; with no context the key is "width.min".
   */
  private String localizeFor(String name) {
    final StringBuffer buf = new StringBuffer(100);
    final String context =
        (String)item.getAttribute(OptionItem.ATTRIBUTE_CONTEXT);

    prefix:
    {
      if (context == null || context.length() == 0) {
        buf.append(item.getName());
        if (buf.length() <= 0) {
          break prefix;
        }
        buf.append('.');
        if (!OptionItem.loopGuard) {
          break prefix;
        }
      }
      buf.append(context).append('.');
      buf.append(item.getName());
      // Avoids a doubled dot when the item name is empty or already ends with one. Example: an
      // empty name leaves "graph." unchanged.
      if (buf.charAt(buf.length() - 1) != '.') {
        buf.append('.');
      }
    }
    if (localizer != null) {
      // append the label name
      buf.append(name);
      return localizer.localize(buf.toString());
    }
    return name;
  }

  /**
   * Fills the cached class constants on first use; a missing core class is rethrown as
   * NoClassDefFoundError.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // cached class constants
  static Class numberClass;
  /**
   * Filled lazily by the conditional expressions at each call site.
   */
  static Class integerClass;
  static Class doubleClass;

}
