/*
 * Maps an attribute's values to colors in one of several modes: two- or three-color interpolation,
 * saturation or brightness of a single color, or a per-value color table. initializePanel builds
 * every option item once. toggleOptionItemsEnabled shows only the items of the chosen mode, copies
 * the interpolation scheme's palette into the min, mid and max pickers and, when the table scheme
 * changes, recolors the discrete table. setParameters reads the pickers of the chosen mode and
 * pushes the matching color setup into the visualization. Choosing a new attribute rebinds the
 * discrete table, and some modes and controls appear only in DEVEL_MODE.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.ColorBrewerButton;
import de.caldenia.gui.tabs.option.AttributeColorControl;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.ColorBrewerOptionItem;
import de.caldenia.gui.tabs.option.ColorOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.visualization.mapping.color.ColorVisualization;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ColorAlgorithmCard<GraphItem, T extends ColorVisualization<GraphItem>>
    extends AbstractVisualizationAlgorithmCard<GraphItem, T> {

  /**
   * Red is the initial color for the saturation and brightness modes; DEFAULT_MIN_COLOR seeds both
   * brewer scheme items.
   */
  private static final Color DEFAULT_MAX_COLOR = new Color(215, 25, 28); //red
  private static final Color DEFAULT_MIN_COLOR = new Color(44, 123, 182); //blue

  private ColorOptionItem minColor;
  private ColorOptionItem midColor;
  private ColorOptionItem maxColor;
  private ColorOptionItem singleColor;
  private ColorBrewerOptionItem interpolationBrewerColor;
  private ColorOptionItem ignoredColorItem;
  private DropdownOptionItem<MappingMode> mode;
  private AttributeColorControl discreteColors;
  private DummyCaldeniaOptionItem filler;
  private ColorBrewerOptionItem tableBrewerColor;
  private BooleanOptionItem useDefaultValue;
  private BooleanOptionItem useIgnoreColor;
  private BooleanOptionItem uniformSpacing;

  @SuppressWarnings("unused")
  private enum MappingModeOLD {
    BICOLOR, SATURATION, BRIGHTNESS, DISCRETE;
    @Override
    public String toString() {
      switch (this) {
        case BICOLOR:
          return "interpolation";
        case SATURATION:
          return "saturation";
        case BRIGHTNESS:
          return "brightness";
        case DISCRETE:
          return "color table";
      }
      throw new IllegalArgumentException("unimplemented MappingMode " + this);
    }

  }
  /**
   * The toString texts are what the method dropdown shows. Declaration order matters, because
   * initializePanel picks entries by index outside DEVEL_MODE.
   */
  private enum MappingMode {
    BICOLOR, LABBICOLOR, TRICOLOR, SATURATION, BRIGHTNESS, DISCRETE;
    @Override
      public String toString() {
        switch (this) {
          case BICOLOR:
            return "interpolation";
          case LABBICOLOR:
            return "labinterpolation";
          case TRICOLOR:
            return "interpolation2";
          case SATURATION:
            return "saturation";
          case BRIGHTNESS:
            return "brightness";
          case DISCRETE:
            return "color table";
        }
        throw new IllegalArgumentException("unimplemented MappingMode " + this);
      }
  }
  /**
   * The ignored color last passed to the discrete table; toggleOptionItemsEnabled compares it by
   * reference to detect a new choice.
   */
  private Color ignoredColor = Color.black;
  /**
   * The last useDefaultValue state pushed to the table, so setUseDefaultColor is called only when
   * it changes.
   */
  private Boolean useDefault = false;

  public ColorAlgorithmCard(String name, Mediator m, T visualization) {
    super(name, m, visualization);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void setParameters(Network network) {
    // Each interpolation mode below replaces an empty picker with a fixed color and writes it back
    // into the picker, so the panel shows the color that was actually used.
    algorithm.setRespectSelection(isRespectSelection());
    switch (mode.getValue()) {
    case BICOLOR: {
      Color min = minColor.getValue();
      Color max = maxColor.getValue();
      if (min == null) {
        min = Color.BLUE;
        minColor.setValue(min);
      }
      if (max == null) {
        max = Color.RED;
        maxColor.setValue(max);
      }
      // Outside DEVEL_MODE the spacing checkbox is not on the panel and uniform spacing is always
      // on; in DEVEL_MODE the checkbox decides.
      algorithm.setUniformSpacing(!Mediator.DEVEL_MODE || uniformSpacing.getValue());
      algorithm.setBicolor(min, max);
    }
    break;
    case LABBICOLOR: {
      Color min = minColor.getValue();
      Color max = maxColor.getValue();
      if (min == null) {
        min = Color.BLUE;
        minColor.setValue(min);
      }
      if (max == null) {
        max = Color.RED;
        maxColor.setValue(max);
      }
      algorithm.setLabBicolor(min, max);
    }
    break;
    case TRICOLOR: {
      Color min = minColor.getValue();
      Color mid = midColor.getValue();
      Color max = maxColor.getValue();
      if (min == null) {
        min = Color.BLUE;
        minColor.setValue(min);
      }
      if (mid == null) {
        mid = Color.WHITE;
        midColor.setValue(mid);
      }
      if (max == null) {
        max = Color.RED;
        maxColor.setValue(max);
      }
      algorithm.setTricolor(min, mid, max, 0.5f);
    }
    break;
    case SATURATION:
    case BRIGHTNESS: {
      Color color = singleColor.getValue();
      if (color == null) {
        color = Color.BLUE;
        singleColor.setValue(color);
      }
      // Both modes share the single color; the flag is true for BRIGHTNESS and false for
      // SATURATION.
      algorithm.setUnicolor(color, mode.getValue() == MappingMode.BRIGHTNESS);
    }
    break;
    case DISCRETE:
      algorithm.setDiscrete(discreteColors.getValue());
      break;
    }
  }


  @SuppressWarnings("unchecked")
  @Override
  public void initializePanel() {
    if (Mediator.DEVEL_MODE) {
      // DEVEL_MODE offers all six modes.
      mode = new DropdownOptionItem<MappingMode>(MappingMode.values());
    } else {
      // The short list drops LABBICOLOR and TRICOLOR: indexes 0, 3, 4 and 5 give BICOLOR,
      // SATURATION, BRIGHTNESS and DISCRETE, which fill an array of 6 - 2 = 4. Reordering or
      // extending the enum changes what these indexes select.
      MappingMode[] avail = MappingMode.values(),
                    rest  = new MappingMode[avail.length-2];
      rest[0] = avail[0];
      rest[1] = avail[3];
      rest[2] = avail[4];
      rest[3] = avail[5];
      mode = new DropdownOptionItem<MappingMode>(rest);
    }
    affectsOthers(mode);
    addOptionItem(mode, METHOD);
    interpolationBrewerColor = new ColorBrewerOptionItem(false, false, true);
    interpolationBrewerColor.setValue(DEFAULT_MIN_COLOR);
    // Indexes 0, 2 and 4 of this palette seed the pickers, so the scheme must supply at least five
    // colors.
    Color[] palette = interpolationBrewerColor.getPalette();
    tableBrewerColor = new ColorBrewerOptionItem();
    tableBrewerColor.setValue(DEFAULT_MIN_COLOR);
    ignoredColorItem = new ColorOptionItem();
    ignoredColorItem.setValue(new Color(200, 200, 200));
    ignoredColorItem.setToolTip(IGNOREDTIP);
    minColor = new ColorOptionItem();
    minColor.setValue(palette[0]);
    midColor = new ColorOptionItem();
    midColor.setValue(palette[2]);
    maxColor = new ColorOptionItem();
    maxColor.setValue(palette[4]);
    singleColor = new ColorOptionItem();
    singleColor.setValue(DEFAULT_MAX_COLOR);
    addOptionItem(interpolationBrewerColor, SCHEME);
    affectsOthers(interpolationBrewerColor);
    addOptionItem(tableBrewerColor, SCHEME);
    affectsOthers(tableBrewerColor);
    useDefaultValue = new BooleanOptionItem("ignore");
    useDefaultValue.setToolTip(DEFAULTTIP);
    addOptionItem(useDefaultValue, ATTDEFAULT);
    affectsOthers(useDefaultValue);
    useIgnoreColor = new BooleanOptionItem("use color");
    useIgnoreColor.setToolTip("activates the usage of a color for all ignored values");
    addOptionItem(useIgnoreColor, "ignored values");
    affectsOthers(useIgnoreColor);
    uniformSpacing = new BooleanOptionItem("uniform");
    uniformSpacing.setToolTip("sort and assign values from 0..k-1");
    uniformSpacing.setValue(Boolean.valueOf(true));
    // uniformSpacing and midColor are always created, because setParameters and selectMode use
    // them, but they are added to the panel only in DEVEL_MODE.
    if (Mediator.DEVEL_MODE) {
      addOptionItem(uniformSpacing, "spacing");
    }
    affectsOthers(uniformSpacing);
    addOptionItem(ignoredColorItem, "");
    affectsOthers(ignoredColorItem);
    addOptionItem(maxColor, MAX_COLOR);
    if (Mediator.DEVEL_MODE) {
      addOptionItem(midColor, MID_COLOR);
    }
    addOptionItem(minColor, MIN_COLOR);
    addOptionItem(singleColor, COLOR);
    discreteColors = new AttributeColorControl();
    addWideOptionItem(discreteColors, "discrete colors");
    filler = new DummyCaldeniaOptionItem();
    addWideOptionItem(filler, "dummy");
  }



  @Override
  protected void toggleOptionItemsEnabled() {
    // selectMode runs first so visibility matches the mode before values are refreshed.
    selectMode(mode.getValue());
    // The pickers are overwritten from the interpolation scheme on every call, so a color picked
    // by hand lasts only until the next toggle.
    Color[] palette = interpolationBrewerColor.getPalette();
    minColor.setValue(palette[0]);
    midColor.setValue(palette[2]);
    maxColor.setValue(palette[4]);
    ColorBrewerButton b = (ColorBrewerButton) tableBrewerColor.getComponent();
    // The table is recolored only when the table brewer differs from the one applied last, which
    // is null before the first call, so per-value edits in the table survive other toggles.
    if (colorBrewer == null || !b.getColorBrewer().equals(colorBrewer)) {
      colorBrewer = b.getColorBrewer();
      ArrayList<String> keys = discreteColors.getSortedValues();
      // The palette is sized to all keys, including ignored ones, but colors go only to
      // non-ignored keys in sorted order. With keys a, b, c and b ignored, a gets colorSet[0], c
      // gets colorSet[1], and b gets no entry.
      Color[] colorSet = b.getColorBrewer().getColorPalette(keys.size());
      HashMap<String, Color> keySetColor = new HashMap<String, Color>();
      Set<String> ignoredKeys = discreteColors.getIgnoredValues();
      int i = 0;
      for (String string : keys) {
        if (!ignoredKeys.contains(string)) {
          keySetColor.put(string, colorSet[i]);
          i++;
        }
      }
      discreteColors.setValue(keySetColor, b.getColorBrewer());

    }
    // Reference comparison: any new Color object from the picker counts as a change and is
    // forwarded to the table.
    if (ignoredColorItem.getValue() != ignoredColor) {
      ignoredColor = ignoredColorItem.getValue();
      discreteColors.setIgnoredColor(ignoredColorItem.getValue());
    }
    // One checkbox both switches the table's use of the ignored color and enables that color's
    // picker.
    if (!useIgnoreColor.getValue()) {
      discreteColors.setUseIgnoredColor(false);
      ignoredColorItem.setEnabled(false);
    } else {
      discreteColors.setUseIgnoredColor(true);
      ignoredColorItem.setEnabled(true);
    }
    if (useDefaultValue.getValue() != useDefault) {
      discreteColors.setUseDefaultColor(useDefaultValue.getValue());
      useDefault = useDefaultValue.getValue();
    }
  }

  /**
   * The brewer last applied to the discrete table; only equals is used on it, to detect a scheme
   * change.
   */
  private Object colorBrewer;


  @Override
  protected void attributeChanged(AttributeFactory<AttributeInterface<GraphItem>> factory) {
    // Rebinds the color table to the newly selected attribute so its value list follows the
    // selection.
    discreteColors.setAttribute(factory);
  }

  @Override
  public boolean needScrollPane() {
    return false;
  }

  @Override
  protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network n) {
    AttributeFactory<AttributeInterface<GraphItem>> af = attributeBox.getValue();
    // Every mode but the color table orders values, so a non-numeric attribute yields a warning
    // rather than an error, telling the user that lexicographic order is used.
    if (mode.getValue() != MappingMode.DISCRETE
        && !AttributeCategory.Number.contains(af.getType())) {
      warnings.addWarning("mapping attribute is not numeric", af.getName(), n, "mapping will use lexicographic order");
    }
  }

  @Override
  protected AttributeCategory getRequiredAttributeCategory() {
    // Simple rather than Number so string attributes can feed the color table; the warning in
    // collectParameterWarnings covers them in the other modes.
    return AttributeCategory.Simple;
  }


  /**
   * Every item is hidden first and only those of the chosen mode are shown, so no control of an
   * earlier mode stays visible; the panel is revalidated afterwards to re-lay it out.
   */
  private void selectMode(MappingMode mode) {
    minColor.setVisible(false);
    midColor.setVisible(false);
    maxColor.setVisible(false);
    singleColor.setVisible(false);
    discreteColors.setVisible(false);
    filler.setVisible(false);
    interpolationBrewerColor.setVisible(false);
    tableBrewerColor.setVisible(false);
    ignoredColorItem.setVisible(false);
    useDefaultValue.setVisible(false);
    useIgnoreColor.setVisible(false);
    uniformSpacing.setVisible(false);

    switch (mode) {
    case BICOLOR:
      interpolationBrewerColor.setVisible(true);
      minColor.setVisible(true);
      maxColor.setVisible(true);
      filler.setVisible(true);
      uniformSpacing.setVisible(true);
      setPreviousSelection();
      break;
    case LABBICOLOR:
      interpolationBrewerColor.setVisible(true);
      minColor.setVisible(true);
      maxColor.setVisible(true);
      filler.setVisible(true);
      setPreviousSelection();
      break;
    case TRICOLOR:
      interpolationBrewerColor.setVisible(true);
      minColor.setVisible(true);
      midColor.setVisible(true);
      maxColor.setVisible(true);
      filler.setVisible(true);
      setPreviousSelection();
      break;
    case BRIGHTNESS:
      singleColor.setVisible(true);
      filler.setVisible(true);
      setPreviousSelection();
      break;
    case SATURATION:
      singleColor.setVisible(true);
      filler.setVisible(true);
      setPreviousSelection();
      break;
    case DISCRETE:
      rememberPreviousSelection();
      tableBrewerColor.setVisible(true);
      discreteColors.setVisible(true);
      ignoredColorItem.setVisible(true);
      useDefaultValue.setVisible(true);
      useIgnoreColor.setVisible(true);
      break;
    }
    revalidateParameterPanel();
  }

  private void rememberPreviousSelection() {
  }

  private void setPreviousSelection() {
  }


  @Override
  public boolean respectSelectionLegacy() {
    return false;
  }

  @Override
  public boolean respectSelectionEnabled() {
    return true;
  }


}
