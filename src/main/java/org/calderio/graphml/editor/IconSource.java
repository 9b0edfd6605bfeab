/*
 * Holds an icon together with an optional source URL; isEmpty is true only when both are null.
 */
package org.calderio.graphml.editor;

import java.net.URL;

import javax.swing.Icon;

public class IconSource {
	private Icon icon;
	private URL url;

	public IconSource(final Icon anIcon, final URL anUrl) {
		icon = anIcon;
		url = anUrl;
	}

	public Icon getIcon() {
		return icon;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isEmpty() {
		return (url == null && icon == null);
	}

	/**
	 * When both sides have a URL, only the URL text counts, so two different icons with the same
	 * URL are equal; otherwise the icons are compared, with null matching null.
	 */
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final IconSource that = (IconSource) o;

		if (url != null && that.url != null) {
			return url.toExternalForm().equals(that.url.toExternalForm());
		} else {
			if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
				return false;
			} else {
				return true;
			}
		}
	}

	public int hashCode() {
		if (url != null) {
			return url.toExternalForm().hashCode();
		}
		return (icon != null ? icon.hashCode() : 0);
	}
}
