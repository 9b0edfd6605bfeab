/*
 * Adapts a ColorButton to the DialogComponent contract so that a chooser dialog can read, preset
 * and reset a color. Color changes on the button are passed on as change events unless the
 * component reports itself unused.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.gui.tabs.ColorButton;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Wrapper for {@link ColorButton} in order to use the button in CaldeniaChooserDialogs
 * 
 *
 */
public class DialogColorbutton extends DialogComponent<Color> {

  private final ColorButton button;
  /**
   * Grey handed to the button as its fallback whenever set receives a null color.
   */
  private final Color undefined = new Color(192, 192, 192);

  /**
   * Creates a new {@link DialogColorbutton}.
   * 
   * <p>
   * Sets <code>unused</code> to <code>false</code> initally
   * </p>
   */
  public DialogColorbutton() {
    super();
    unused = false;
    button = new ColorButton();
    button.setClickToSelect("multiple values");
    button.addColorChangeListener(e -> {
      // The base isUnused check returns true while both the default and the current color are
      // null, so no event fires in that state.
      if (!isUnused()) {
        fireChangedEvent();
      }
    });
  }

  @Override
  public Color get() {
    return button.getColor();
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    if (defaultVal == null) {
      button.setColor(null);
      button.setFallbackColor(undefined);
    } else {
      button.setColor((Color) defaultVal);
    }
    if (isDefault) {
      // Stores what the button reports after the update rather than the raw argument, so the
      // default always matches get().
      this.defaultVal = get();
    }
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused) {
      set(null, true);
    }
  }

  @Override
  public JComponent getComponent() {
    return button;
  }

}
