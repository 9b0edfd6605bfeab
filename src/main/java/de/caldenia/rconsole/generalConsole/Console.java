/*
 * Keeps one shared console per ConsoleType, sends each written line to every display attached to
 * it, and stores registered text styles so displays created later get them too. Callers take a
 * console from getConsoleInstance, add styles with addStyle, attach views with createDisplay and
 * send text with write; addStyle and createDisplay may come in either order because each replays
 * the stored styles.
 */
package de.caldenia.rconsole.generalConsole;

import de.caldenia.console.ConsoleDisplay;
import de.caldenia.util.GeneralPair;
import de.caldenia.util.Pair;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;

public class Console {

	public static enum ConsoleType {
		ALL("all"), USER("user"), CALDENIA("caldenia");

		private String guiName;

		ConsoleType(String guiName) {
			this.guiName = guiName;
		}

		public String toString() {
			return guiName;
		}
	}

	private static ArrayList<Console> consoleInstances;

	private static int m_StyleNr = 0;

	private final ConsoleType type;

	private final LinkedList<ConsoleDisplay> displays;

	private final LinkedList<Pair<String, Color>> styleAndColor;

	private Console(ConsoleType type) {
		this.type = type;
		this.displays = new LinkedList<ConsoleDisplay>();
		this.styleAndColor = new LinkedList<Pair<String, Color>>();
	}

	/**
	 * Builds all consoles on the first call, in enum order, so an enum ordinal is also that
	 * console's index in the list.
	 */
	public static Console getConsoleInstance(ConsoleType type) {
		if (consoleInstances == null) {
			consoleInstances = new ArrayList<Console>();
			for (ConsoleType t : ConsoleType.values()) {
				consoleInstances.add(new Console(t));
			}
		}

		return consoleInstances.get(type.ordinal());
	}

	/**
	 * Appends a counter shared by all callers, so "output" gives "output0" on the first call and
	 * "output1" on the next, even for the same base name.
	 */
	public static String getUniqueStyleName(String styleName) {
		String name = styleName + m_StyleNr;
		m_StyleNr++;
		return name;
	}

	public void write(String output, String styleName) {

		for (ConsoleDisplay d : displays) {
			d.writeLine(output, styleName);
		}
	}

	/**
	 * Creates a new display for this console and registers all known styles with it.
	 */
	public ConsoleDisplay createDisplay() {
		ConsoleDisplay disp = new ConsoleDisplay();
		displays.add(disp);
		for (Pair<String, Color> p : styleAndColor) {
			disp.registerTextColor(p.getFirst(), p.getSecond());
		}
		return disp;
	}

	/**
	 * Registers a text style with this console and all of its displays.
	 */
	public void addStyle(String name, Color color) {
		styleAndColor.add(new GeneralPair<String, Color>(name, color));
		for (ConsoleDisplay disp : displays) {
			disp.registerTextColor(name, color);
		}
	}
}
