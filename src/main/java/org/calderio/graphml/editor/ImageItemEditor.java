/*
 * Edits an IconItem's image through a toggle button. The button shows a scaled preview plus the
 * image URL or a no-image label. A click opens a PopupMenuBuilder menu, or a browse dialog when
 * the library is empty, and choices come back through iconSelected into setValue. setValue
 * dispatches by type to setImage or clearImage. These fire a vetoable change before updating and
 * publish afterwards, but only while suppressEvents is true.
 */
package org.calderio.graphml.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyVetoException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

class ImageItemEditor extends AutoCommitEditor implements PopupMenuBuilder.SelectionListener {
	/**
	 * Wraps another icon and paints it through a scale transform; the reported size is the
	 * delegate's size times the scale, truncated to int.
	 */
	static class ScaledIcon implements Icon {

		ScaledIcon(Icon icon, double d) {
			scale = d;
			delegate = icon;
		}

		public void paintIcon(Component component, Graphics g, int i, int j) {
			final Graphics2D graphics2d = (Graphics2D) g;
			// The transform is restored after painting so later drawing isn't scaled; the x and y
			// passed in are scaled too.
			final AffineTransform t0 = graphics2d.getTransform();
			graphics2d.scale(scale, scale);
			delegate.paintIcon(component, g, i, j);
			graphics2d.setTransform(t0);
		}

		public int getIconWidth() {
			return (int) (delegate.getIconWidth() * scale);
		}

		public int getIconHeight() {
			return (int) (delegate.getIconHeight() * scale);
		}

		Icon delegate;
		private double scale;
	}

	public ImageItemEditor(IconItem item, Localizer localizer) {
		super(item);
		// padding drives all sizes below: with 4 the button is 36 by 32 pixels, margins are 4
		// vertical and 12 horizontal, and previews are 24 pixels high.
		padding = 4;
		init(item, localizer);
	}

	private void init(final IconItem item, Localizer localizer) {
		this.localizer = localizer;
		if (this.localizer == null) {
			noImageText = "No Graphics";
		} else {
			noImageText = this.localizer.getString("IMAGE_OPTION_ITEM.NO_IMAGE");
		}
		Object obj = item.getValue();
		Icon icon = null;
		String text = null;
		// Label text comes from the URL when there is one; a bare Icon gives no text, and a URL
		// value is resolved through the item's icon library.
		if (obj != null && !item.hasNoImage()) {
			if (obj instanceof IconSource) {
				icon = ((IconSource) obj).getIcon();
				URL url = ((IconSource) obj).getUrl();
				if (url != null) {
					text = url.toString();
				} else {
					text = "";
				}
			} else if (obj instanceof Icon) {
				icon = (Icon) obj;
			} else if (obj instanceof URL) {
				icon = item.getIconLibrary().getIconSource((URL) obj).getIcon();
				text = obj.toString();
			}
		}
		if (icon != null) {
			toggleButton = new JToggleButton(icon);
			if (text != null) {
				toggleButton.setText(text);
			}
		} else {
			toggleButton = new JToggleButton();
		}
		if (obj == null || item.hasNoImage()) {
			toggleButton.setText(noImageText);
		}
		toggleButton.setMinimumSize(new Dimension(9 * padding, 8 * padding));
		toggleButton.setPreferredSize(new Dimension(9 * padding, 8 * padding));
		toggleButton.setHorizontalAlignment(SwingConstants.LEADING);
		toggleButton.setMargin(new Insets(padding, 3 * padding, padding, 3 * padding));
		background = toggleButton.getBackground();
		toggleButton.addActionListener(new ActionListener() {
			private final IconItem clickedItem;
			private final ImageItemEditor owner;
			{
				this.owner = ImageItemEditor.this;
				this.clickedItem = item;
			}

			public void actionPerformed(ActionEvent evt) {
				handleClick(owner, clickedItem);
			}

		});
		// With suppressEvents false, setValue stores the first value without vetoable or published
		// events; setting it true afterwards makes later changes fire them.
		suppressEvents = false;
		setValue(obj);
		suppressEvents = true;
		// Forcing false first lets setValueUndefined see a change when the item is undefined, so
		// the undefined look is applied and published.
		valueUndefined = false;
		setValueUndefined(optionItem.isValueUndefined());
		setEnabled(optionItem.isEnabled());
	}

	/**
	 * The factor gives a preview 6 * padding pixels high at any size: for a 48 by 96 icon with
	 * padding 4, the ratio is 0.5, target width 12 and factor 0.25, giving 12 by 24.
	 */
	private Icon scaleIcon(Icon icon) {
		double d = (double) icon.getIconWidth() / (double) icon.getIconHeight();
		double d1 = (8 * padding - 2 * padding) * d;
		double d2 = d1 / (double) icon.getIconWidth();
		return new ScaledIcon(icon, d2);
	}

	private void showMenu(IconItem item) {
		int count = item.getIconLibrary().getEntries().size();
		PopupMenuBuilder builder = new PopupMenuBuilder(item, toggleButton, new Rectangle(toggleButton.getWidth(), toggleButton.getHeight()), localizer);
		builder.addSelectionListener(this);
		// With library entries the popup opens just below the button, as wide as it; otherwise
		// browsing opens directly, only if ALLOW_BROWSE is true.
		if (count > 0) {
			JPopupMenu menu = builder.createPopupMenu();
			menu.setSize(toggleButton.getWidth(), menu.getHeight());
			menu.show(toggleButton, 0, toggleButton.getHeight());
			return;
		}
		if (((Boolean) item.getAttribute("IconOptionItem.ALLOW_BROWSE")).booleanValue()) {
			builder.browse((JPopupMenu) null);
		}
	}

	/**
	 * Returns the editor's edited icon.
	 */
	public Object getValue() {
		return imageValue;
	}

	/**
	 * Sets the editor's icon.
	 */
	public void setValue(Object obj) {
		// Null clears the image, a URL is resolved through the icon library and a plain Icon is
		// wrapped without a URL; other types leave the editor unchanged.
		if (obj == null) {
			clearImage();
			return;
		}
		if (obj instanceof IconSource) {
			setImage((IconSource) obj);
			return;
		}
		if (obj instanceof URL) {
			setImage(((IconItem) optionItem).getIconLibrary().getIconSource((URL) obj));
			return;
		}
		if (obj instanceof Icon) {
			setImage(new IconSource((Icon) obj, null));
		}
	}

	/**
	 * Returns whether the toggle button is enabled or not.
	 */
	public boolean isEnabled() {
		return toggleButton.isEnabled();
	}

	/**
	 * Enables or disables the toggle button.
	 */
	public void setEnabled(boolean b) {
		boolean enabled = toggleButton.isEnabled();
		if (enabled != b) {
			toggleButton.setEnabled(b);
			publishEnabledChange(enabled, b);
		}
	}

	/**
	 * Returns whether editor's value is undefined.
	 * 
	 * @see #setValueUndefined
	 */
	public boolean isValueUndefined() {
		return valueUndefined;
	}

	/**
	 * Set whether editor's value is undefined or not.
	 * 
	 * @see #isValueUndefined
	 */
	public void setValueUndefined(boolean b) {
		if (valueUndefined != b) {
			boolean old = valueUndefined;
			valueUndefined = b;
			// The undefined state blanks text and icon and shows the undefined color; leaving it
			// restores only the original background.
			if (valueUndefined) {
				toggleButton.setText("");
				toggleButton.setIcon(null);
				toggleButton.setBackground(OptionItem.COLOR_UNDEFINED);
			} else {
				toggleButton.setBackground(background);
			}
			publishValueUndefinedChange(old, b);
		}
	}

	/**
	 * Returns the <code>toggleButton</code> as editor component.
	 */
	public JComponent getComponent() {
		return toggleButton;
	}

	/**
	 * Update internal icon reference and ui.
	 */
	void setImage(IconSource icon) {
		IconSource oldIcon = imageValue;
		String oldText = toggleButton.getText();
		if (!Equality.differ(oldIcon, icon))
			return;

		// A veto puts back the previous scaled icon and text and keeps imageValue unchanged.
		if (suppressEvents) {
			try {
				fireVetoableChange(PROPERTY_VALUE, oldIcon, icon);
			} catch (PropertyVetoException e) {
				toggleButton.setIcon(oldIcon != null && oldIcon.getIcon() != null ? scaleIcon(oldIcon.getIcon()) : null);
				toggleButton.setText(oldText);
				return;
			}
		}
		// An empty source is kept as the value but shown with no icon and the no-image label.
		if (icon.isEmpty()) {
			imageValue = icon;
			toggleButton.setIcon(null);
			toggleButton.setText(noImageText);
		} else {
			imageValue = icon;
			Icon icon1 = icon.getIcon();
			toggleButton.setIcon(icon1 != null ? scaleIcon(icon1) : null);
			URL url = icon.getUrl();
			if (url != null) {
				toggleButton.setText(url.toString());
			} else {
				toggleButton.setText("");
			}
		}
		if (suppressEvents)
			publishValueChange(oldIcon, icon);
	}

	/**
	 * Update internal icon reference and ui.
	 */
	void clearImage() {
		IconSource oldIcon = imageValue;
		String oldText = toggleButton.getText();
		if (!Equality.differ(oldIcon, null))
			return;

		if (suppressEvents) {
			try {
				fireVetoableChange(PROPERTY_VALUE, oldIcon, null);
			} catch (PropertyVetoException e) {
				toggleButton.setIcon(oldIcon.getIcon() != null ? scaleIcon(oldIcon.getIcon()) : null);
				toggleButton.setText(oldText);
				return;
			}
		}
		imageValue = null;
		toggleButton.setIcon(null);
		toggleButton.setText(noImageText);
		if (suppressEvents)
			publishValueChange(oldIcon, null);
	}

	/**
	 * The listener for the popup menu.
	 */
	void selectFromMenu(JPopupMenu popupmenu, Object obj) {
		// After storing the choice the editor leaves the undefined state, hides the menu and
		// releases the toggle button.
		setValue(obj);
		setValueUndefined(false);
		popupmenu.setVisible(false);
		toggleButton.setSelected(false);
	}

	/**
	 * The listener for the popup menu.
	 */
	public void iconSelected(JPopupMenu popupmenu, Object value) {
		selectFromMenu(popupmenu, value);
	}

	/**
	 * Reset the toggle button.
	 */
	public void selectionCanceled() {
		toggleButton.setSelected(false);
	}

	static void handleClick(ImageItemEditor editor, IconItem item) {
		editor.showMenu(item);
	}

	private JToggleButton toggleButton;
	private IconSource imageValue;
	private Color background;
	private boolean valueUndefined;
	private boolean suppressEvents;
	private Localizer localizer;
	private String noImageText;
	private int padding;

}
