/*
 * Wraps the Swing option component of a label placement module in this card's layout.
 * initializePanel takes the module's component apart, lowercases its labels, installs readable
 * renderers on its combo boxes and re-adds each top-level panel under its own heading.
 * setParameters only tells the module to commit its values, and the card asks not to fit the
 * network afterwards.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public final class LabelPlacementCard extends AbstractLayoutAlgorithmCard<YModuleLayouterHack> {

	private static final String[] GROUP_NAMES = { "scope", "quality", "model" };

	public LabelPlacementCard(final String name, final Mediator mediator) {
		super(name, mediator, new YModuleLayouterHack());
	}

	/**
	 * Returning false means the view is not refit to the network after this algorithm runs.
	 */
	@Override
	public boolean getFitNetwork() {
		return false;
	}

	@Override
	protected void setParameters(final Network network) {
		// No values are copied from the card's option items; the module's own component holds the
		// settings, and commitValue applies them.
		algorithm.commitValue();
	}

	@Override
	protected void initializePanel() {

		// In development mode a red warning label heads the panel.
		if (Mediator.DEVEL_MODE) {
			ImageIcon key = null;

			try {
				key = new ImageIcon(ImageIO.read(CaldeniaWindow.class.getResource("resources/img/16x16/info.png")));
			} catch (IOException e) {
				// the label is shown without an icon
			}

			JLabel das = new JLabel("unmaintained legacy algorithm", key, JLabel.LEFT);
			das.setForeground(Color.RED);
			addDummyOptionItem(new DummyCaldeniaOptionItem(das));
		}

		// Each direct child of this component must be a JPanel, because of the cast below.
		JComponent comp = algorithm.getComponent();

		int count = 0;

		for (Component c : comp.getComponents()) {
			for (Component c2 : ((JPanel) c).getComponents()) {
				if (c2 instanceof JLabel) {
					JLabel l = (JLabel) c2;

					l.setText(l.getText().toLowerCase());
					// Prints the component each label is attached to, to standard output.
					System.out.println(l.getLabelFor());
				} else if (c2 instanceof JComboBox) {
					((JComboBox) c2).setRenderer(new DefaultListCellRenderer() {

						// Maps each combo entry to display text. A null value gives an empty
						// string, Byte values 0 to 6 get fixed names, and any other Byte is also
						// shown empty.
						@Override
						public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {

							String text = "";

							if (value != null) {
								if (value instanceof Byte) {
									switch (((Byte) value).intValue()) {
									case 0:
										text = "2 pos";
										break;
									case 1:
										text = "centered";
										break;
									case 2:
										text = "6 pos";
										break;
									case 3:
										text = "3 pos center";
										break;
									case 4:
										text = "free";
										break;
									case 5:
										text = "center slider";
										break;
									case 6:
										text = "side slider";
										break;
									}
								} else {

									// Other values are lowercased, the "optimization_" prefix is
									// removed and underscores become spaces, so
									// OPTIMIZATION_FOO_BAR is shown as "foo bar".
									text = value.toString().toLowerCase().replace("optimization_", "").replace("_", " ");
								}
							}
							return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
						}
					});
				}
			}

			// GROUP_NAMES has three entries, so this loop handles at most three top-level panels;
			// a fourth would throw ArrayIndexOutOfBoundsException.
			addHeading(GROUP_NAMES[count++]);
			DummyCaldeniaOptionItem contain = new DummyCaldeniaOptionItem(new BorderLayout());
			// Adding c here moves it out of comp. The loop is not affected, because it iterates
			// over the array returned by getComponents.
			contain.add(c, BorderLayout.CENTER);
			addWideOptionItem(contain, "weird parameters");

		}
	}
}
