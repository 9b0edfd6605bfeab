/*
 * Draws each ShapeNodeRealizer of a Swing list as a scaled, antialiased icon, reusing one opaque
 * JLabel for every cell. The constructor sets the cell size and widens it to 120 pixels for the
 * node shape and node template properties, so a caption fits. Each call to
 * getListCellRendererComponent installs a new Icon. Its paintIcon resizes the realizer to fit the
 * row, moves it, paints it and then puts its width and height back. The caption comes from the
 * shape type or from the template settings.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.templates.NetworkTemplateSettings;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * Renders node shape icons
 */

public class NodeRealizerIconRenderer extends JLabel implements ListCellRenderer<ShapeNodeRealizer> {

  private static final long serialVersionUID = 8240629126578392923L;
  private final NetworkTemplateSettings<NodeRealizer> networkTemplateSettings;
  private final AttributePropertyControl.AttributeProperty property;
  /**
   * Stays 45 unless the property is node shape or node template; only then does the constructor
   * copy its rowHeight argument here, so other properties paint 43-pixel icons in a cell sized by
   * the argument.
   */
  private int rowHeight = 45;

  public NodeRealizerIconRenderer(final AttributePropertyControl.AttributeProperty property,
      final NetworkTemplateSettings<NodeRealizer> networkTemplateSettings, final int rowHeight) {
    super();
    setOpaque(true);
    setPreferredSize(new Dimension(rowHeight, rowHeight));
    this.property = property;
    this.networkTemplateSettings = networkTemplateSettings;

    // Bigger icons for node shape and node template visualization
    if (this.property == AttributePropertyControl.AttributeProperty.NODE_SHAPE
        || this.property == AttributePropertyControl.AttributeProperty.NODE_TEMPLATE) {
      setPreferredSize(new Dimension(120, rowHeight));
      this.rowHeight = rowHeight;
    }
  }

  @Override
  public Component getListCellRendererComponent(final JList<? extends ShapeNodeRealizer> list, final ShapeNodeRealizer value,
      final int index, final boolean isSelected, final boolean cellHasFocus) {

    // A null value fails both instanceof tests, so the label is returned with the icon and text
    // left from the previous cell.
    if (value instanceof ShapeNodeRealizer || value instanceof NodeRealizer) {
      setIcon(new Icon() {

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
          final double visualizationWidth = ((NodeRealizer) value).getWidth();
          final double visualizationHeight = ((NodeRealizer) value).getHeight();

          // set visualization position
          boolean heightBigger = true;

          // Equal sides take the height branch.
          if (visualizationWidth > visualizationHeight) {
            heightBigger = false;
          }

          int translate = 0;
          // The larger side is clamped between a quarter and 60 percent of the row, keeping the
          // aspect ratio: with rowHeight 45 the bounds are 11 and 27, so a 60 by 30 node becomes
          // 27 by 13.5 and translate is (int)(22 - 13.5) = 8.
          final int minShapeSize = (int) (rowHeight * 0.25);
          final int maxShapeSize = (int) (rowHeight * 0.6);

          // scale the shape by its height
          if (heightBigger) {
            if (((NodeRealizer) value).getHeight() < minShapeSize) {
              ((NodeRealizer) value).setHeight(minShapeSize);
              ((NodeRealizer) value).setWidth((visualizationWidth * minShapeSize) / visualizationHeight);
            }

            if (((NodeRealizer) value).getHeight() > maxShapeSize) {
              ((NodeRealizer) value).setHeight(maxShapeSize);
              ((NodeRealizer) value).setWidth((visualizationWidth * maxShapeSize) / visualizationHeight);
            }

            translate = (int) ((rowHeight / 2) - (((NodeRealizer) value).getHeight() / 2f));
          }

          // scale the shape by its width
          else {
            if (visualizationWidth < minShapeSize) {
              ((NodeRealizer) value).setHeight((visualizationHeight * minShapeSize) / visualizationWidth);
              ((NodeRealizer) value).setWidth(minShapeSize);
            }
            if (visualizationWidth > maxShapeSize) {
              ((NodeRealizer) value).setHeight((visualizationHeight * maxShapeSize) / visualizationWidth);
              ((NodeRealizer) value).setWidth(maxShapeSize);
            }
            translate = (int) ((rowHeight / 2) - (((NodeRealizer) value).getWidth() / 2f));
          }
          // All four branches place the realizer at translate minus the absolute value of x, and
          // translate minus the absolute value of y.
          if (x < 0) {
            if (y < 0) {
              ((NodeRealizer) value).setLocation(translate + x, translate + y);
            } else {
              ((NodeRealizer) value).setLocation(translate + x, translate - y);
            }

          } else {
            if (y < 0) {
              ((NodeRealizer) value).setLocation(translate - x, translate + y);
            } else {
              ((NodeRealizer) value).setLocation(translate - x, translate - y);
            }
          }

          final Graphics2D g2d = (Graphics2D) g;
          g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          ((NodeRealizer) value).paint(g2d);
          ((NodeRealizer) value).setWidth(visualizationWidth);
          ((NodeRealizer) value).setHeight(visualizationHeight);
        }

        @Override
        public int getIconWidth() {
          // The icon is square and two pixels smaller than the row height.
          return rowHeight - 2;
        }

        @Override
        public int getIconHeight() {
          return rowHeight - 2;
        }
      });

      // The caption is set only for node shape and node template; for any other property no text
      // is ever set.
      if (property == AttributePropertyControl.AttributeProperty.NODE_SHAPE) {
        setText(NodeShapes.ByteToString.get(value.getShapeType()));
        setIconTextGap(15);
      }

      if (property == AttributePropertyControl.AttributeProperty.NODE_TEMPLATE) {
        setText(networkTemplateSettings.getTemplateDescription(value));
        setIconTextGap(15);
      }
    }
    return this;
  }

}
