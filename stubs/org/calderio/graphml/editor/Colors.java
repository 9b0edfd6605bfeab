// Stand-in for the missing graph library: look-and-feel colors and fonts of the editors, written from its callers.
package org.calderio.graphml.editor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Colors and font sizes of the current look and feel, by UIManager key.
 */
final class Colors {

  private Colors() {
  }

  static Color getColor(String key) {
    return UIManager.getColor(key);
  }

  static Color get(String key) {
    return getColor(key);
  }

  /** Size of the font of the key, 12 if the look and feel has none. */
  static float getFontSize(String key) {
    Font f = UIManager.getFont(key);
    return f != null ? f.getSize2D() : 12f;
  }

  /** Background of an editor whose value is undefined. */
  static Color getUndefinedBackground() {
    return OptionItem.COLOR_UNDEFINED;
  }

  static Color undefinedBackground() {
    return getUndefinedBackground();
  }
}
