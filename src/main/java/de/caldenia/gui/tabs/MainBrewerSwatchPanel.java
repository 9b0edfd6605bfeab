/*
 * A colour chooser tab laid out as a two-column grid. The left column holds the qualitative and
 * diverging palettes under their headings, and the right column holds the recent colours, spanning
 * three rows. A press on a palette selects the colour in the chooser's selection model and records
 * it as recent. A press on the recent panel only selects the colour. updateChooser does nothing,
 * so a colour set elsewhere is not marked in these palettes.
 */
package de.caldenia.gui.tabs;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A "ColorBrewer" chooser tab: the qualitative and the diverging ColorBrewer palettes, one
 * palette a row, and the recently picked colours. Picking a palette colour also records it as
 * recent.
 */
class MainBrewerSwatchPanel extends AbstractColorChooserPanel {

	private static final long serialVersionUID = 1L;

	private SwatchPanelQualitative qualitative;
	private MainSwatchPanelDiverging diverging;
	private RecentSwatchPanelQualitative recent;

	@Override
	public String getDisplayName() {
		return "ColorBrewer";
	}

	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	@Override
	public void updateChooser() {
	}

	@Override
	protected void buildChooser() {
		qualitative = new SwatchPanelQualitative();
		diverging = new MainSwatchPanelDiverging();
		recent = new RecentSwatchPanelQualitative();
		qualitative.addMouseListener(new PaletteListener(qualitative));
		// PaletteListener takes a SwatchPanelQualitative, so the diverging panel is handled
		// through that type.
		diverging.addMouseListener(new PaletteListener(diverging));
		recent.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// isEnabled refers to this chooser panel, so clicks are ignored while the tab is
				// disabled.
				if (isEnabled()) {
					Color color = recent.getColorForLocation(e.getX(), e.getY());
					// A press that finds no colour (null) changes neither the selection nor the
					// chooser.
					if (color != null) {
						recent.setSelectedColorFromLocation(e.getX(), e.getY());
						getColorSelectionModel().setSelectedColor(color);
					}
				}
			}
		});

		JPanel main = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.FIRST_LINE_START;
		gc.insets = new Insets(2, 2, 2, 10);
		gc.gridx = 0;
		gc.gridy = 0;
		main.add(new JLabel("qualitative"), gc);
		gc.gridy++;
		main.add(qualitative, gc);
		gc.gridy++;
		main.add(new JLabel("diverging"), gc);
		gc.gridy++;
		main.add(diverging, gc);
		gc.gridx = 1;
		gc.gridy = 0;
		// The heading is the look-and-feel's text for recent swatches, in this panel's locale.
		main.add(new JLabel(UIManager.getString("ColorChooser.swatchesRecentText", getLocale())), gc);
		gc.gridy = 1;
		// gridheight 3 lets the recent panel span rows 1 to 3: the qualitative palette, the
		// diverging heading and the diverging palette.
		gc.gridheight = 3;
		main.add(recent, gc);
		add(main);
	}

	/**
	 * Picks the colour under the mouse from a palette grid.
	 */
	private class PaletteListener extends MouseAdapter {
		private final SwatchPanelQualitative panel;

		PaletteListener(SwatchPanelQualitative panel) {
			this.panel = panel;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (isEnabled()) {
				Color color = panel.getColorForLocation(e.getX(), e.getY());
				if (color != null) {
					panel.setSelectedColorFromLocation(e.getX(), e.getY());
					getColorSelectionModel().setSelectedColor(color);
					// Only palette picks are recorded as recent; picking from the recent panel
					// doesn't call setMostRecentColor.
					recent.setMostRecentColor(color);
					panel.requestFocusInWindow();
				}
			}
		}
	}

}
