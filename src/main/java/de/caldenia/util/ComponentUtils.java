/*
 * Static helpers for Swing layout. One pins a component's size by setting minimum, preferred and
 * maximum to the same Dimension. The other builds a titled task pane group that starts expanded.
 */
package de.caldenia.util;

import java.awt.Dimension;

import javax.swing.JComponent;

import com.l2fprod.common.swing.JTaskPaneGroup;

/**
 * Small helpers for building Swing components.
 */
public class ComponentUtils {

	/**
	 * Not instantiable; all members are static.
	 */
	private ComponentUtils() {
	}

	/**
	 * Sets minimum, preferred and maximum size to width x height.
	 */
	public static void setFixedSize(JComponent component, int width, int height) {
		// One Dimension object is shared by all three size settings.
		Dimension size = new Dimension(width, height);
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
	}

	/**
	 * A task pane group with the given title, expanded.
	 */
	public static JTaskPaneGroup createTaskPaneGroup(String title) {
		JTaskPaneGroup group = new JTaskPaneGroup();
		group.setTitle(title);
		// New groups start open, so their contents show without a click.
		group.setExpanded(true);
		return group;
	}

}
