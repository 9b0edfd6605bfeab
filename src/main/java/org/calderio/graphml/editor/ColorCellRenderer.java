/*
 * Table cell renderer that draws a colour value as a swatch icon beside its text, delegating the
 * painting to a DefaultTableCellRenderer it reconfigures on every call. The Editor given to
 * setItem decides whether the value counts as undefined, whether the cell is enabled and whether
 * alpha is shown, so setItem must be called before rendering or item is null.
 */
package org.calderio.graphml.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends EditorBase implements TableCellRenderer, FlagKeys.EditorAware
{

  private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
  private Editor item;

  public ColorCellRenderer ()
  {
    this.renderer = new DefaultTableCellRenderer();
    // One ColorIcon is kept as this object's icon and recoloured for each cell, so every rendered
    // cell shares that instance.
    super.setIcon(new ColorIcon(OptionItem.COLOR_UNDEFINED, true));
  }
     
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    boolean undefined = item.isValueUndefined();

    Color col = Equality.toColor(value);
    ((ColorIcon) this.getIcon()).setColor(col);

    // An undefined value renders as empty text, and the next line also drops the icon, leaving a
    // blank cell.
    renderer.getTableCellRendererComponent(table, (!undefined) ? ColorIcon.toText(col, isShowAlpha(item.getItem())) : "", isSelected, hasFocus, row, column);

    renderer.setIcon((!undefined) ? this.getIcon() : null);
    renderer.setEnabled(item.isEnabled());

    if (isSelected)
    {
        renderer.setForeground(table.getSelectionForeground());
        renderer.setBackground(table.getSelectionBackground());
        if (OptionItem.loopGuard)
        {
          renderer.setForeground(table.getForeground());
          renderer.setBackground((!undefined) ? table.getBackground() : Colors.undefinedBackground());
        }
    }
    else
    {
        renderer.setForeground(table.getForeground());
        // Unselected undefined cells get Colors.undefinedBackground() so they stand apart from
        // cells that have a value.
        renderer.setBackground((!undefined) ? table.getBackground() : Colors.undefinedBackground());
    }
    return (renderer);
  }

  public void setItem(Editor item)
  {
    this.item = item;
  }

  static boolean isShowAlpha(OptionItem opt)
  {
    // True only for an attribute equal to Boolean.TRUE; a missing attribute, Boolean.FALSE or any
    // other type means no alpha.
    return (Boolean.TRUE.equals(opt.getAttribute("ColorOptionItem.showAlpha")));
  }
}
