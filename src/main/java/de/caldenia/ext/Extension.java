/*
 * Defines what the user interface needs from a loaded extension: its identity (ID, friendly name,
 * required version pattern) and its optional contributions.
 */
package de.caldenia.ext;

import de.caldenia.gui.tabs.AbstractTabCard;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.configuration2.Configuration;

/**
 * The main object of a caldenia extension, made by its {@link ExtensionService}. The user
 * interface asks every active extension for its contributions (a tab card, toolbar icons, a menu,
 * a console tab, options); {@link AbstractExtension} gives defaults that contribute nothing.
 */
public interface Extension {

	/**
	 * @return the ID under which the extension's settings are stored ("extension.&lt;ID&gt;...")
	 */
	public String getID();

	/**
	 * @return the name shown to the user
	 */
	public String getFriendlyName();

	/**
	 * @return a regular expression that the running caldenia version has to match
	 */
	public String getRequiredCaldeniaVersion();

	/**
	 * @return a card for the control pane, or null
	 */
	public AbstractTabCard getPanel();

	/**
	 * Receives the shared toolbar to add buttons to, instead of returning them.
	 */
	public void addToolbarIcons(JToolBar toolBar);

	/**
	 * @return a menu for the menu bar, or null
	 */
	public JMenu createMenu();

	/**
	 * Receives the application configuration, where the extension's settings sit under its ID.
	 */
	public void applyOptions(Configuration config);

	/**
	 * Receives the console's tabbed pane so the extension can add its own tab to it.
	 */
	public void createConsoleTab(JTabbedPane tabbedPane);
}
