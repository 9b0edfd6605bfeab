// Stand-in for the missing graph library: the editor factory used by option items, written from its callers.
package org.calderio.graphml.editor;

import org.calderio.graphml.M.EditorFactory;

/**
 * The factory {@link OptionItem#getEditor()} makes editors with; the same as
 * {@link org.calderio.graphml.M.EditorFactory}. The constants are keys of the option map given to editors
 * and of item and group attributes.
 */
public class Controller extends EditorFactory {

  /** Text of the label at the lower end of a slider. */
  public static final String ATTRIBUTE_MIN_VALUE_LABEL_TEXT = "Controller.minValueLabelText";
  /** Text of the label at the upper end of a slider. */
  public static final String ATTRIBUTE_MAX_VALUE_LABEL_TEXT = "Controller.maxValueLabelText";
  /** Group and item attribute: id linking a group of cards to the item whose value picks the card. */
  public static final String ATTRIBUTE_CONTROLLER_ID = "Controller.controllerId";
  /** Group attribute: name of the card, the value of the controlling item that shows it. */
  public static final String ATTRIBUTE_CARD_ID = "Controller.cardId";
  /** Item attribute: vertical weight of the item's row. */
  public static final String FILL_SPACE_WEIGHT = "Controller.fillSpaceWeight";

  /** Source of localized item names; none here, so the items' own names are shown. */
  public ResourceFactory getGuiFactory() {
    return null;
  }
}
