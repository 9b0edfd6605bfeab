package org.calderio.graphml.editor;

/**
 * A String OptionItem with a number of rows.
 * 
 */
public class TextAreaOptionItem extends StringOptionItem
{
  /**
   * Attribute that determines the rows of a {@link javax.swing.JTextArea} that
   * this {@link org.calderio.graphml.editor.OptionItem OptionItem} can display
   */
  public static final String ROWS_ATTRIBUTE = "StringOptionItem.rows";

  /**
   * Attribute that determines the rows of the {@link javax.swing.JTextArea}
   * that is used for a pop up window.
   */
  public static final String POP_UP_ROWS_ATTRIBUTE = "StringOptionItem.popUpRows";

  /**
   * Attribute that determines the columns of the {@link javax.swing.JTextArea}
   * that is used for a pop up window.
   */
  public static final String POP_UP_COLUMNS_ATTRIBUTE = "StringOptionItem.popUpColumns";

  /**
   * Attribute that determines the columns of a {@link javax.swing.JTextArea}
   * that this {@link org.calderio.graphml.editor.OptionItem OptionItem}
   * can display
   */
  public static final String COLUMNS_ATTRIBUTE = "StringOptionItem.columns";

  int rows;

  /**
   * Creates an TextAreaOptionItem instance with the given name and initial
   * value and the given number of rows.
   */
  public TextAreaOptionItem(String name, String value, int rows)
  {

    // Only the row attribute is set here; the column and pop-up attributes stay unset unless a
    // caller adds them.
    super(name, value);
    // The field and ROWS_ATTRIBUTE are set together only here; later changes to the attribute do
    // not update the field.
    this.rows = rows;
    // set the attribute
    setAttribute(ROWS_ATTRIBUTE, new Integer(rows));

  }

  /**
   * Creates an TextAreaOptionItem instance with the given name and initial
   * value and one row.
   */
  public TextAreaOptionItem(String name, String value)
  {
    // Defaults to one row.
    this(name, value, 1);
  }
}
