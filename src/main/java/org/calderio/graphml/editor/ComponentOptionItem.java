/*
 * Option item whose value and editor are both the package-visible component field; setValue and
 * resetValue do nothing, and adoptEditorValue always reports true.
 */
package org.calderio.graphml.editor;

import javax.swing.JComponent;

public class ComponentOptionItem extends OptionItem 
{
  JComponent component;

  public ComponentOptionItem()
  {
          super();
  }

  //a.k.a. "option type":
  public String getType()
  {
          return "Component";
  }

  public Object getValue()
  {
          return (component);
  }

  public void setValue(Object newValue)
  {
          // not needed
  }

  public boolean adoptEditorValue()
  {
          return (true);
  }

  public void resetValue()
  {
          // not needed
  }

  public JComponent getEditor()
  {
          return (component);
  }
}
