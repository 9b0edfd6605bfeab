package de.caldenia.gui.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jcolorbrewer.ColorBrewer;
import org.jcolorbrewer.ui.ColorPanelSelectionModel;
import org.jcolorbrewer.ui.DivergingColorPalettePanel;
import org.jcolorbrewer.ui.QualitativeColorPalettePanel;
import org.jcolorbrewer.ui.SequentialColorPalettePanel;

/**
 * Button that opens up a color palette chooser upon click. Instead of showing a color, this {@link JButton} shows a palette of
 * colors from the {@link ColorBrewer} set.
 * 
 */
public class ColorBrewerButton extends JButton {

	/* constant h and v spacing between components: */
	private static final int COMPONENT_SPACING = 5;

	/* color range upper bound: */
	private static final int MAX_COLOR_COMPONENT = 255;

	private static final Color DARK_GRAY = new Color(64, 64, 64);

	private static final Color LIGHT_GRAY = new Color(192, 192, 192);

	/*
	 * point of transition from black to white text, where the colors interpolate:
	 */
	private static final int BLACK_WHITE_TRANSITION = 400;

	private Color color;

	/* popup used for selecting new colors: */
	private JPopupMenu menu;

	private JColorChooser comp;

	/* default color for the button */
	private Color fallbackColor = Color.BLACK;

	private String clickToSelect = "click to select";

	/* decides whether we have to enable the qualitative color palettes */
	private boolean qualitative = true;

	/*
	 * decides whether we have to enable the sequential and the diverging color
	 * palettes:
	 */
	private boolean diverging = true;

	private boolean sequential = true;

	protected JPanel innerPanel = null;

	/*
	 * list of color change listeners (events are fired when the color changes in
	 * any way, in either direction)
	 */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/* current colorBrewer */
	private ColorBrewer colorBrewer;

	/**
	 * Creates a new button that may contain all possible kinds of color palettes.
	 */
	public ColorBrewerButton() {
		// Sized like a plain button labelled "anything", so the palette preview gets a fixed,
		// text-independent size.
		Dimension size = new JButton("anything").getPreferredSize();
		this.setMinimumSize(size);
		this.setPreferredSize(size);
		this.setHorizontalAlignment(SwingConstants.LEADING);
		this.addActionListener(new ActionListener() {
			/**
			 * open the popup.
			 */
			public void actionPerformed(ActionEvent e) {
				showPopupMenu();
			}
		});
	}

	/**
	 * Creates a new button that may contain the selected kinds of color palettes.
	 * 
	 * @param qualitative
	 *          decides whether we have to enable qualitative palettes
	 * @param diverging
	 *          decides whether we have to enable diverging palettes
	 * @param sequential
	 *          decides whether we have to enable sequential palettes
	 */
	public ColorBrewerButton(boolean qualitative, boolean diverging, boolean sequential) {
		Dimension size = new JButton("anything").getPreferredSize();
		this.setMinimumSize(size);
		this.setPreferredSize(size);
		this.setHorizontalAlignment(SwingConstants.LEADING);
		this.addActionListener(new ActionListener() {
			/**
			 * open the popup.
			 */
			public void actionPerformed(ActionEvent e) {
				showPopupMenu();
			}
		});
		// These flags are read only when the popup is first built. Changing them later has no
		// effect on an existing menu.
		this.qualitative = qualitative;
		this.diverging = diverging;
		this.sequential = sequential;
	}

	private void showPopupMenu() {

		final Color usedColor = (color == null) ? fallbackColor : color;

		// The popup is built once on the first click. comp is assigned inside createPopupMenu, so
		// it must run before setColor.
		if (menu == null)
			menu = createPopupMenu(color);
		// Rebuilding the color from its RGB value with hasAlpha false drops any transparency of
		// the current color.
		comp.setColor(new Color(usedColor.getRGB(), false));
		menu.show(this, 0, getHeight());
	}

	private JPopupMenu createPopupMenu(Color inputColor) {

		final JPopupMenu menu = new JPopupMenu();
		menu.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(COMPONENT_SPACING, COMPONENT_SPACING,
				COMPONENT_SPACING, COMPONENT_SPACING);

		ColorPanelSelectionModel model = new ColorPanelSelectionModel() {
			@Override
			public void setColorBrewer(ColorBrewer colorBrewer) {
				// Fires only when the palette actually changes. Re-selecting the same palette
				// neither closes the menu nor fires an event.
				if (getColorBrewer() != colorBrewer) {
					super.setColorBrewer(colorBrewer);
					super.fireStateChanged();
				}
			}
		};
		comp = new JColorChooser(model);

		int panelCount = 0;
		if (sequential)
			panelCount++;
		if (diverging)
			panelCount++;
		if (qualitative)
			panelCount++;
		int max = panelCount;

		// Holds exactly one slot per enabled palette kind. With none enabled the chooser gets an
		// empty panel array.
		AbstractColorChooserPanel[] cols = new AbstractColorChooserPanel[max];

		// fill from the end so that only the enabled kinds take a slot
		int index = max;
		if (sequential)
			cols[--index] = new SequentialColorPalettePanel();
		if (diverging)
			cols[--index] = new DivergingColorPalettePanel();
		if (qualitative)
			cols[--index] = new QualitativeColorPalettePanel();
		comp.setChooserPanels(cols);
		comp.setPreviewPanel(new JPanel());
		// Set up color menu pane.
		menu.add(comp, constraints);

		constraints.gridwidth = 2;

		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		model.addChangeListener(new ChangeListener() {
			/**
			 * when a palette is chosen: take it over, and close the menu.
			 */
			public void stateChanged(ChangeEvent e) {
				ColorBrewerButton.this.setColorFromChooser();
				menu.setVisible(false);
			}
		});

		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// nothing
			}

			// Fires on every close, including a dismissal without choosing, so listeners may see
			// an unchanged palette.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				ColorBrewerButton.this.fireColorChanged();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				// nothing
			}
		});
		return menu;
	}

	/**
	 * take over the palette selected in the chooser's ColorPanelSelectionModel.
	 */
	private void setColorFromChooser() {
		ColorPanelSelectionModel model = (ColorPanelSelectionModel) comp.getSelectionModel();
		this.colorBrewer = model.getColorBrewer();
		ColorBrewerButton.this.repaint();
	}

	private void fireColorChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	public void addColorChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeColorChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * return the selected color, could be <code>null</code> if the color was
	 * never set using {@link #setColor(Color)}.
	 * 
	 * @return the selected color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * set the color of this button.
	 * 
	 * @param color
	 *          the new color for this button, may be <code>null</code>
	 */
	public void setColor(Color color) {
		this.color = color;
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics oldGraphics) {
		super.paintComponent(oldGraphics);

		Graphics2D g = (Graphics2D) oldGraphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Fits five swatches between 10-pixel margins. For example, width 120 gives sz = 20 and
		// swatches from x = 10 to x = 110.
		int sz = (this.getWidth() - 2 * 10) / 5;
		int topoffset = 6;
		int square_sz = this.getHeight() / 2;

		// Without a chosen palette, the first qualitative or first sequential palette is used and
		// then kept. getColorBrewer picks a different default, so whichever runs first fixes the
		// value.
		if (this.colorBrewer == null) {
			ColorBrewer[] palettes = qualitative ? ColorBrewer.getQualitativeColorPalettes(false)
					: ColorBrewer.getSequentialColorPalettes(false);
			colorBrewer = palettes[0];
		}
		// Draws as many swatches as the palette returns for five colors.
		Color[] colors = this.colorBrewer.getColorPalette(5);

		for (int i = 0, len = colors.length; i < len; ++i) {
			g.setColor(colors[i]);
			g.fillRect((10 + i * sz), topoffset, sz, square_sz);
			g.setColor(Color.BLACK);
			g.drawRect((10 + i * sz), topoffset, sz, square_sz);
		}

	}

	private void drawText(Graphics g, String text, int x, int y) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		g.drawString(text, x, y);
	}

	public static Color getContrastyColor(Color background) {
		// Weighted brightness: the weights sum to 1000 and the threshold is 400 * 255 = 102000.
		// Gray (128,128,128) gives 128000, so black text. Pure blue gives 29070, so white text.
		if (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114 > BLACK_WHITE_TRANSITION * 255) {
			return Color.BLACK;
		}
		return Color.WHITE;
	}

	/**
	 * sets the fallback color used for display and usage in the menu pane if there is no current color.
	 * 
	 * @param fallbackColor
	 *          the color to be used as the fallback color, may not be <code>null</code>
	 */
	public void setFallbackColor(Color fallbackColor) {
		// Rejected because showPopupMenu uses this color whenever no color is set.
		if (fallbackColor == null)
			throw new NullPointerException("fallback color must not be null");
		this.fallbackColor = fallbackColor;
	}

	/**
	 * set the default text for the uninitialized button with no color set yet.
	 * 
	 * @param nosel
	 *          the string to be used as the default
	 */
	public void setClickToSelect(String nosel) {
		this.clickToSelect = nosel;
	}

	public ColorBrewer getColorBrewer() {
		if (this.colorBrewer == null) {
			// Defaults to qualitative palette 7, or to sequential palette 0 when qualitative
			// palettes are disabled. The choice is kept for later calls.
			colorBrewer = ColorBrewer.getQualitativeColorPalettes(false)[7];
			if (!qualitative) {
				colorBrewer = ColorBrewer.getSequentialColorPalettes(false)[0];
			}
		}
		return colorBrewer;
	}

}
