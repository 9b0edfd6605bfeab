/*
 * Binds one freshly numbered style and its colour to a fixed set of consoles and sends each
 * written line to all of them in that style; DummyWriter has no consoles, so its writes do
 * nothing.
 */
package de.caldenia.rconsole.generalConsole;

import java.awt.Color;

public class ConsoleWriter {

	public static final ConsoleWriter DummyWriter = new ConsoleWriter();
	
	private final Console[] m_consoles;
	
	private final String m_StyleName;
	
	private ConsoleWriter() {
		m_StyleName = "";
		m_consoles = new Console[0];
	}
	
	public ConsoleWriter(Console.ConsoleType[] consoleType, String styleName, Color textColor) {
		m_consoles = new Console[consoleType.length];
		m_StyleName = Console.getUniqueStyleName(styleName);
		for (int i = 0; i < consoleType.length; i++) {
			m_consoles[i] = Console.getConsoleInstance(consoleType[i]);
			m_consoles[i].addStyle(m_StyleName, textColor);
		}
	}
	
	public void write(String output){
		for (Console c : m_consoles) {
			c.write(output, m_StyleName);
		}
	}
}
