/*
 * String item named "_COMMENT" whose text is fixed at construction, because setValue and
 * resetValue ignore their calls; wantsVisibleName returns false.
 */
package org.calderio.graphml.editor;

public class CommentOptionItem extends StringOptionItem 
{
  int fontSize;

  public static final String FONT_SIZE_KEY = "CommentOptionItem.fontSize"; 

  public CommentOptionItem(String comment, int fontSize)
  {
    super("_COMMENT", comment);
    this.fontSize = fontSize;

    // A font size of 0 or below leaves the attribute unset.
    if (fontSize > 0)
    {
      this.setAttribute(FONT_SIZE_KEY, new Integer(fontSize));
    }
  }

  //a.k.a. "option type":
  public String getType()
  {
    return "Comment";
  }

  public void resetValue()
  {
    // locked value
  }

  public boolean wantsVisibleName()
  {
    return false;
  }

  public void setValue(Object newValue)
  {
    // locked value
  }

}
