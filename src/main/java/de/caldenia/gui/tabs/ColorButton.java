package de.caldenia.gui.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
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
import javax.swing.UIManager;
import javax.swing.colorchooser.ColorChooserComponentFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button that can display a color, and opens a color selection component in a
 * popup menu on the button's location if clicked. Color selection is done via a
 * component of the {@link JColorChooser} class and the button listens on changes
 * of the color selection model.
 */
public class ColorButton extends JButton {
	
	/* A few constants for the Swing components */
	private static final int COMPONENT_SPACING = 5;
	private static final int MAX_COLOR_COMPONENT = 255;
	private static final Color DARK_GRAY = new Color(64, 64, 64);
	private static final Color LIGHT_GRAY = new Color(192, 192, 192);
	private static final int BLACK_WHITE_TRANSITION = 400;

	/**
	 * Duplicates are kept: a listener added twice is notified twice, and each remove takes away
	 * one entry.
	 */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * The button's color. May be transparent. May be <code>null</code> if not
	 * initialized.
	 */
	private Color color;

	private JPopupMenu menu;
	private JColorChooser comp;

	private Color fallbackColor = Color.BLACK;
	private String clickToSelect = "click to select";
	
	/**
	 * Whether to show the RGB color value as String. The value will be displayed
	 * on the top of the button in a good contrast to the button color.
	 */
	private boolean showColorAsString = true;
	
	/**
	 * Creates a new color button.
	 */
	public ColorButton() {
		// The size comes from a plain button with fixed text, so the button's size does not depend
		// on the color string drawn on it.
		Dimension minSize = new JButton("anything").getPreferredSize();
		setMinimumSize(minSize);
		setPreferredSize(minSize);
		setHorizontalAlignment(SwingConstants.LEADING);
		
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopupMenu();
			}
		});
	}


	/**
	 * Shows the popup menu. If it has not yet been created, it will be created
	 * on the fly.
	 */
	private void showPopupMenu() {
		// A null color falls back to fallbackColor only for the chooser's start value; this.color
		// stays null.
		Color currentColor = this.color == null ? fallbackColor : this.color;
		// The menu is built once and reused. Building it also sets comp, so the next line relies
		// on this order.
		if (menu == null)
			menu = createPopupMenu(this.color);
		// Passing true keeps the alpha channel, so a translucent color opens in the chooser with
		// its transparency intact.
		comp.setColor(new Color(currentColor.getRGB(), true));
		menu.show(this, 0, getHeight());
	}


	/**
	 * Creates the popup menu on the fly when it is needed.
	 * 
	 * @param originalColor
	 *            original color of the button
	 * @return the popup menu
	 */
	private JPopupMenu createPopupMenu(Color originalColor) {
		JPopupMenu menu = new JPopupMenu();
		menu.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.weightx = 1;
		c.insets = new Insets(COMPONENT_SPACING, COMPONENT_SPACING,
				COMPONENT_SPACING, COMPONENT_SPACING);

		// add the color selection component
		comp = new JColorChooser(this.fallbackColor);
		
		// UIManager.put changes the defaults for the whole application, not only for this chooser.
		comp.setChooserPanels(ColorChooserComponentFactory.getDefaultChooserPanels());
		int smallSquare = 15;
		UIManager.put("ColorChooser.swatchesRecentSwatchSize", new Dimension(smallSquare, smallSquare));
		UIManager.put("ColorChooser.swatchesSwatchSize", new Dimension(smallSquare, smallSquare));
		
		comp.addChooserPanel(new MainBrewerSwatchPanel());
		// An empty panel replaces the chooser's default preview area.
		comp.setPreviewPanel(new JPanel());
		c.gridwidth = 2;
		menu.add(comp, c);

		// add the close button
		c.gridwidth = 1;
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		JButton closeButton = new JButton("close");
		menu.add(closeButton, c);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				menu.setVisible(false);
			}
		});
		// Every change in the chooser updates this.color and repaints right away. Listeners are
		// told only when the popup hides (see below).
		comp.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setColorFromChooser();
			}
		});
		menu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Listeners get one event each time the popup closes, even if the color did not
				// change.
				fireColorChanged();
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		return menu;
	}

	private void setColorFromChooser() {
		Color c = comp.getColor();
		int r = c.getRed(), g = c.getGreen(), b = c.getBlue(), a = c.getAlpha();

		this.color = new Color(r, g, b, a);
		repaint();
	}
	
	private void fireColorChanged() {
		ChangeEvent changeEvent = new ChangeEvent(this);
		for (ChangeListener l : listeners)
			l.stateChanged(changeEvent);
	}

	/**
	 * Adds a change listener that gets notified when the button's color has been changed.
	 * @param listener
	 */
	public void addColorChangeListener(ChangeListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes a registered change listener.
	 * @param listener
	 */
	public void removeColorChangeListener(ChangeListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * @return	this button's color, may be <code>null</code> if no color has been initialized
	 */
	public Color getColor() {
		return this.color;
	}
	
	/**
	 * @param color		new color
	 */
	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	/**
	 * Draws this button, including its color and the color string.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FontMetrics metrics = g.getFontMetrics();
		
		int height = metrics.getHeight();
		// The strip has the height of one text line and is centered vertically. The same margin is
		// used on the left and right.
		int space = (getHeight() - height) / 2;
		int availWidth = getWidth() - 2 * space;
		int halfwidth = availWidth / 2;
		// This holds the ascent. Adding it to the top of the centered text line gives the text
		// baseline.
		int descent = metrics.getAscent();

		int colorstringX = space + metrics.stringWidth(" ");
		int colorstringY = (getHeight() - metrics.getHeight()) / 2 + descent;

		if (this.color == null) {
			g.setColor(Color.BLACK);
			drawText(g, clickToSelect, colorstringX, colorstringY); // paint color string
			return;
		}
		// A translucent color is drawn as an opaque left half and a checkerboard right half, with
		// the translucent color painted over the checkerboard.
		if (this.color.getAlpha() < MAX_COLOR_COMPONENT) { // paint checkerboard pattern for transparency
			g.setColor(new Color(this.color.getRGB(), false)); // solid color
			g.fillRect(space, space, halfwidth, height);
			// Example: a height of 15 gives squares of 8, so two rows cover the strip.
			int checksize = (height + 1) / 2; // round up

			g.setColor(LIGHT_GRAY);
			g.fillRect(space + halfwidth, space, availWidth - halfwidth, height); // draw background

			g.setColor(DARK_GRAY);
			for (int i = 0; i * checksize < halfwidth; i++) { // draw checker board
				/* only draw rects on every second field */
				for (int j = 0; j * checksize < height; j++) {
					// Only fields where i and j have the same parity are drawn dark, which gives
					// the alternating pattern.
					if ((i & 1) != (j & 1))
						continue;
					int startX = i * checksize;
					int startY = j * checksize;
					int width = checksize;
					// The last column and row are clipped so the squares stay inside the strip.
					if (startX + width > halfwidth)
						width = halfwidth - startX;
					int cheight = checksize;
					if (startY + cheight > height)
						cheight = height - startY;
					g.fillRect(space + halfwidth + startX, space + startY, width, cheight);
				}
			}
			g.setColor(this.color);
			g.fillRect(space + halfwidth, space, availWidth - halfwidth, height);
		} else { // paint opaque color
			g.setColor(this.color);
			g.fillRect(space, space, availWidth, height);
		}
		
		if (showColorAsString) {
			String colorstring = "[" + this.color.getRed() + ", " + this.color.getGreen() + ", " + this.color.getBlue() + "]";
			g.setColor(getContrastyColor(this.color));
			drawText(g, colorstring, colorstringX, colorstringY); // paint color string
			// paint transparency value
			if (this.color.getAlpha() < MAX_COLOR_COMPONENT) {
				// Example: alpha 128 gives 100 * 128 / 255 = 50.2, plus 0.5 truncated, which shows
				// "50%".
				String trans = (int) (100d * this.color.getAlpha() / MAX_COLOR_COMPONENT + 0.5) + "%";
				drawText(g, trans, getWidth() - colorstringX - metrics.stringWidth(trans), colorstringY);
			}
		}
		// Disabled buttons get a translucent light overlay. It is halfwidth * 2 wide, which is one
		// pixel less than availWidth when that is odd.
		if (!isEnabled()) {
			g.setColor(new Color(200, 200, 200, 200));
			g.fillRect(space, space, halfwidth * 2, height);
		}
	}
	
	/**
	 * Draws text on the graphics context. If the graphics context is a
	 * Graphics2D, then antialiasing is used.
	 */
	private void drawText(Graphics g, String text, int x, int y) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		g.drawString(text, x, y);
	}
	
	/**
	 * @param color
	 * @return black or white, to be used over the given color
	 */
	public static Color getContrastyColor(Color color) {
		// The weights add up to 1000, and the threshold is 255 * 400 = 102000. Example: pure green
		// scores 149685, which gives black; pure red scores 76245, which gives white.
		int intensity = color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114;
		return intensity > MAX_COLOR_COMPONENT * BLACK_WHITE_TRANSITION ? Color.BLACK : Color.WHITE;
	}
	
	/**
	 * Sets the color that is shown if the current color is <code>null</code>.
	 * Defaults to black.
	 * 
	 * @param color
	 */
	public void setFallbackColor(Color color) {
		// Null is rejected because showPopupMenu uses the fallback color when the button's color
		// is null.
		if (color == null)
			throw new NullPointerException("fallback color must not be null");
		this.fallbackColor = color;
	}

	/**
	 * Text that informs the user to click to select a color. Defaults to
	 * "click to select".
	 * 
	 * @param string the new text
	 */
	public void setClickToSelect(String string) {
		this.clickToSelect = string;
	}


	boolean getShowColorAsText() {
		return this.showColorAsString;
	}


	public void setShowColorAsText(boolean showColorAsText) {
		this.showColorAsString = showColorAsText;
	}
}
