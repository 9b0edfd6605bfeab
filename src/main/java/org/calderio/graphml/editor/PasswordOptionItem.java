/*
 * Marks a string option item as a password by reporting the type id "Password".
 */
package org.calderio.graphml.editor;

/**
 * A password-capable String-OptionItem.
 */
public class PasswordOptionItem extends StringOptionItem
{
  public PasswordOptionItem(String name, Object value)
  {
    super(name, value);
  }

  public String getType()
  {
    return "Password";
  }
}
