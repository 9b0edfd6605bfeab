/*
 * Draws an edge template's line as a Swing table or list cell. The table renderer builds a fresh
 * Graph2DView inside this panel, holding two hidden nodes joined by one edge that uses the cell's
 * realizer. The list renderer returns a JLabel whose icon paints the realizer directly, with the
 * template's description as its text. In both paths the passed realizer itself is restyled by
 * applyEdgeAppearence, made visible and attached to a new graph.
 */
package de.caldenia.templates;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.gui.tabs.option.AttributePropertyControl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.calderio.graphml.P.DefaultBackgroundRenderer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Renders a table cell or a list cell to display a realizer graphicly.
 *
 */
public class EdgeRealizerCellRenderer
	extends		JPanel
	implements 	ListCellRenderer<EdgeRealizer>, TableCellRenderer
	{
		
	private static final long serialVersionUID = -8480773646690011084L;
		
		/**
		 * The view is placed at minus these amounts and enlarged by them, so graph points shifted
		 * by them land at the matching cell coordinates.
		 */
		protected int shiftX= 200;
		protected int shiftY= 100;
		protected final int OFFSET_LEFT = 15;
		protected static final int OFFSET_TOP = 15;
		public static final int MAX_HEIGHT = 32;
		
		protected int edgeInColumn;
		protected int offsetTop;
		private AttributePropertyControl.AttributeProperty property;
		private NetworkTemplateSettings<EdgeRealizer> networkTemplateSettings;
		
		/**
		 * Table constructor: edgeInColumn names the column whose width sets the line length.
		 */
		public EdgeRealizerCellRenderer(int edgeinColumn){
			this.setLayout(null);
			this.edgeInColumn=edgeinColumn;
			offsetTop= 15;
		}
		
		/**
		 * List constructor. List rendering reads the label text from networkTemplateSettings,
		 * which only this constructor sets; edgeInColumn stays 0.
		 */
		public EdgeRealizerCellRenderer(AttributePropertyControl.AttributeProperty ap, NetworkTemplateSettings<EdgeRealizer> tmngr){
			this.property= ap;
			this.networkTemplateSettings= tmngr;
			this.setLayout(null);
			offsetTop= 15;
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			
			//configuring attributes of the container
			int width= table.getColumnModel().getColumn(this.edgeInColumn).getWidth();
			int height= table.getRowHeight();
			//this height is an adjustment to center the line, in the case, that the cell is higher than the line
			this.offsetTop= (height-2)/2;
			
			this.setPreferredSize(new Dimension(width, 2*height) );
			
			//adding the elementary components
			Graph2DView panel= new Graph2DView();
			// Each call discards the previous view; with the null layout set in the constructors,
			// children keep the location and size they are given.
			removeAll();
			this.add(panel);
			
			panel.setLocation(-this.shiftX,-this.shiftY);
			panel.setSize(width+this.shiftX, height+this.shiftY);
			
			panel.setSelectionBox(new Rectangle(this.getPreferredSize()));				
			if(isSelected)
				panel.getBackgroundRenderer().setColor(table.getSelectionBackground());
			else
				panel.getBackgroundRenderer().setColor(table.getBackground());
			
			// Example for a 120 by 20 cell: offsetTop is 9 and the nodes go to graph points (215,
			// 109) and (305, 109). The view's offset of (-200, -100) cancels the shift, so the
			// line runs from (15, 9) to (105, 9) within the cell.
			Node nodeA= panel.getGraph2D().createNode(this.OFFSET_LEFT+this.shiftX, this.offsetTop+this.shiftY);
			Node nodeB= panel.getGraph2D().createNode(width-this.OFFSET_LEFT+this.shiftX, this.offsetTop+this.shiftY);
			Edge e= panel.getGraph2D().createEdge(nodeA, nodeB);
			
			NodeRealizer nodeRealizerA= panel.getGraph2D().getRealizer(nodeA);
			NodeRealizer nodeRealizerB= panel.getGraph2D().getRealizer(nodeB);
			nodeRealizerA.setVisible(false);
			nodeRealizerB.setVisible(false);
			nodeRealizerA.setSize(2, 2);
			nodeRealizerB.setSize(2, 2);
			
			
			// The cell value must be an EdgeRealizer; any other value fails this cast.
			EdgeRealizer realizer= (EdgeRealizer)value;
			DefaultNetwork.applyEdgeAppearence(realizer, false, 3);
			realizer.setVisible(true);
			panel.getGraph2D().setRealizer(e, realizer);
			
			panel.repaint();
			this.repaint();
			return this;
		}
		
		
		@Override
		public Component getListCellRendererComponent(JList<? extends EdgeRealizer> list, EdgeRealizer value, int inxex,
				boolean isSelected, boolean cellHasFocus) {
			// Paints straight into the given Graphics without a view. The nodes sit at x 15 and x
			// 65 (100 - 20 - 15) at y 17, so the line fits inside the 70-pixel-wide icon.
			Icon renderTemplate = new Icon() {
				@Override
				public void paintIcon(Component arg0, Graphics arg1, int arg2, int arg3) {
					
					
					//configuring attributes of the container
					int width= 100;
					int height= 40;
					//this height is an adjustment to center the line, in the case, that the cell is higher than the line
					EdgeRealizerCellRenderer.this.offsetTop= (height-2)/2;
					//handling the elementary components
					EdgeRealizerCellRenderer.this.setPreferredSize(new Dimension(width, height) );
					
					Graph2DView panel= new Graph2DView();
										
					Node nodeA= panel.getGraph2D().createNode();
					Node nodeB= panel.getGraph2D().createNode();
					Edge e= panel.getGraph2D().createEdge(nodeA, nodeB);
					
					NodeRealizer nodeRealizerA= panel.getGraph2D().getRealizer(nodeA);
					NodeRealizer nodeRealizerB= panel.getGraph2D().getRealizer(nodeB);
					nodeRealizerA.setSize(2, 2);
					nodeRealizerB.setSize(2, 2);
					nodeRealizerA.setLocation(OFFSET_LEFT,17);
					nodeRealizerB.setLocation(width-20-OFFSET_LEFT,17);
					
					DefaultNetwork.applyEdgeAppearence(value, false, 3);
					value.setVisible(true);
					panel.getGraph2D().setRealizer(e, value);
				
					Graphics2D g= (Graphics2D)arg1;
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					value.paint(g);
				}
				
				@Override
				public int getIconWidth() {					
					return 70;
				}
				
				@Override
				public int getIconHeight() {
					return 40;
				}
			};
			
			JLabel retval = new JLabel();
			retval.setOpaque(true);
			retval.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			retval.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			retval.setIcon(renderTemplate);
			retval.setText(this.networkTemplateSettings.getTemplateDescription(value));
			retval.setIconTextGap(10);
		    return retval;
		}


	}
