/*
 * Color chooser tab titled "Diverging" that shows a main swatch grid beside a grid of recently
 * picked colors. buildChooser creates both grids and attaches mouse and key listeners. A press or
 * Space key on the main grid writes the color to the chooser's selection model and pushes it into
 * the recent grid. The same actions on the recent grid only write to the model.
 * uninstallChooserPanel detaches the listeners, drops the references and removes all children, so
 * the panel must be built again before reuse.
 */
package de.caldenia.gui.tabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

class DivergingSwatchPanel extends AbstractColorChooserPanel {
		/**
		 * Both grids are null until buildChooser runs and again after uninstallChooserPanel; the
		 * listeners below use them without null checks.
		 */
		SwatchPanelQualitative swatchPanel;
		RecentSwatchPanelQualitative recentSwatchPanel;
		ColorBrewerButton cbb;
		MouseListener mainSwatchListener;
		MouseListener recentSwatchListener;
		private KeyListener mainSwatchKeyListener;
		private KeyListener recentSwatchKeyListener;

		public DivergingSwatchPanel() {
			super();
			// With no popup menu of its own, this panel reports its parent's; buildChooser sets
			// the same flag on the nested panels.
			setInheritsPopupMenu(true);
		}

		public String getDisplayName() {
			return "Diverging";
		}

		public int getMnemonic() {
			return 0;
		}

		public int getDisplayedMnemonicIndex() {
			return 0;
		}

		public Icon getSmallDisplayIcon() {
			return null;
		}

		public Icon getLargeDisplayIcon() {
			return null;
		}

		/**
		 * The background color, foreground color, and font are already set to the
		 * defaults from the defaults table before this method is called.
		 */
		public void installChooserPanel(JColorChooser enclosingChooser) {
			super.installChooserPanel(enclosingChooser);
		}

		protected void buildChooser() {
			// The recent grid's label text comes from the look-and-feel defaults for the current
			// locale.
			String recentStr = UIManager.getString("ColorChooser.swatchesRecentText", getLocale());

			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gc = new GridBagConstraints();
			JPanel mainPanel = new JPanel(gb);
			swatchPanel = new MainSwatchPanelDiverging();
			swatchPanel.putClientProperty("AccessibleName", getDisplayName());
			swatchPanel.setInheritsPopupMenu(true);
			recentSwatchPanel = new RecentSwatchPanelQualitative();
			recentSwatchPanel.putClientProperty("AccessibleName", recentStr);

			// The listeners are kept in fields so uninstallChooserPanel can remove exactly these
			// instances.
			mainSwatchKeyListener = new MainSwatchKeyListener();
			mainSwatchListener = new MainSwatchListener();
			swatchPanel.addMouseListener(mainSwatchListener);
			swatchPanel.addKeyListener(mainSwatchKeyListener);

			recentSwatchListener = new RecentSwatchListener();
			recentSwatchKeyListener = new RecentSwatchKeyListener();
			recentSwatchPanel.addMouseListener(recentSwatchListener);
			recentSwatchPanel.addKeyListener(recentSwatchKeyListener);

			JPanel swatchP = new JPanel(new BorderLayout());

			LineBorder lb1 = new LineBorder(Color.black);
			LineBorder lb2 = new LineBorder(Color.white);

			CompoundBorder cb = new CompoundBorder(lb1, lb2);
			swatchP.setBorder(cb);
			swatchP.add(swatchPanel, BorderLayout.CENTER);

			gc.anchor = GridBagConstraints.LAST_LINE_START;
			gc.gridwidth = 1;
			// The main grid spans two rows, so the label and the recent grid stack in the column
			// to its right.
			gc.gridheight = 2;
			// GridBagLayout copies the constraints on each add, so one object is reused and its
			// insets are restored after the main grid is placed.
			Insets oldInsets = gc.insets;
			gc.insets = new Insets(0, 0, 0, 10);
			mainPanel.add(swatchP, gc);
			gc.insets = oldInsets;

			recentSwatchPanel.setInheritsPopupMenu(true);

			JPanel recentSwatchP = new JPanel(new BorderLayout());
			recentSwatchP.setBorder(cb);
			recentSwatchP.setInheritsPopupMenu(true);
			recentSwatchP.add(recentSwatchPanel, BorderLayout.CENTER);

			JLabel recentLabel = new JLabel(recentStr);
			recentLabel.setLabelFor(recentSwatchPanel);

			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.gridheight = 1;

			// The label's row takes the extra height, and with the bottom-left anchor the label
			// sits just above the recent grid.
			gc.weighty = 1;
			mainPanel.add(recentLabel, gc);

			gc.weighty = 0;
			gc.gridheight = GridBagConstraints.REMAINDER;
			gc.insets = new Insets(0, 0, 0, 2);
			mainPanel.add(recentSwatchP, gc);

			mainPanel.setInheritsPopupMenu(true);

			add(mainPanel);
		}

		/**
		 * This method will be invoked before the ColorSelectionModel that this
		 * ChooserPanel is being removed. This method is called by the
		 * JColorChooser.
		 * 
		 * @see javax.swing.JColorChooser#removeChooserPanel
		 * 
		 * @param enclosingChooser
		 *            - the JColorChooser object.
		 * 
		 */
		public void uninstallChooserPanel(JColorChooser enclosingChooser) {
			super.uninstallChooserPanel(enclosingChooser);
			// Removal uses the stored instances, so the fields are nulled only afterwards.
			swatchPanel.removeMouseListener(mainSwatchListener);
			swatchPanel.removeKeyListener(mainSwatchKeyListener);

			recentSwatchPanel.removeMouseListener(recentSwatchListener);
			recentSwatchPanel.removeKeyListener(recentSwatchKeyListener);

			swatchPanel = null;
			recentSwatchPanel = null;
			mainSwatchListener = null;
			mainSwatchKeyListener = null;
			recentSwatchListener = null;
			recentSwatchKeyListener = null;

			// Since the superclass's installChooserPanel calls buildChooser, a later install
			// rebuilds the content from scratch.
			this.removeAll();// Remove all components from this panel.
		}

		

		public void updateChooser() {
		}

		private class RecentSwatchKeyListener extends KeyAdapter {
			/**
			 * Invoked when a key has been pressed
			 * 
			 * @param e
			 *            the KeyEvent to be processed
			 */
			public void keyPressed(KeyEvent e) {
				int c = e.getKeyCode();

				// Space publishes the recent grid's selected color; other keys are ignored, and
				// the recent grid itself is not updated.
				if (KeyEvent.VK_SPACE == c) {
					Color color = recentSwatchPanel.getSelectedColor();
					getColorSelectionModel().setSelectedColor(color);
				}
			}
		}

		private class MainSwatchKeyListener extends KeyAdapter {
			/**
			 * Invoked when a key has been pressed
			 * 
			 * @param e
			 *            the KeyEvent to be processed
			 */
			public void keyPressed(KeyEvent e) {
				int c = e.getKeyCode();

				if (KeyEvent.VK_SPACE == c) {
					Color color = swatchPanel.getSelectedColor();
					getColorSelectionModel().setSelectedColor(color);
					// The picked color is also pushed into the recent grid.
					recentSwatchPanel.setMostRecentColor(color);
				}
			}

		}

		class RecentSwatchListener extends MouseAdapter implements Serializable {

			public void mousePressed(MouseEvent e) {
				if (DivergingSwatchPanel.this.isEnabled()) {
					Color color = recentSwatchPanel.getColorForLocation(e.getX(), e
							.getY());
					// Reads the color at the press point, publishes it to the selection model and
					// moves focus here so a later Space press reaches this grid's key listener.
					recentSwatchPanel.setSelectedColorFromLocation(e.getX(), e.getY());
					getColorSelectionModel().setSelectedColor(color);
					recentSwatchPanel.requestFocusInWindow();
				}
			}
		}

		class MainSwatchListener extends MouseAdapter implements Serializable {
			public void mousePressed(MouseEvent e) {
				if (DivergingSwatchPanel.this.isEnabled()) {
					Color color = swatchPanel.getColorForLocation(e.getX(),
							e.getY());
					// The model is updated before the grids, so chooser listeners see the new
					// color first.
					getColorSelectionModel().setSelectedColor(color);
					swatchPanel.setSelectedColorFromLocation(e.getX(), e.getY());
					recentSwatchPanel.setMostRecentColor(color);
					// Focus moves to the main grid so a later Space press goes to its key
					// listener.
					swatchPanel.requestFocusInWindow();
				}
			}
		}
	}
