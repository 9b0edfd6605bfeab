/*
 * Provides the input line of the R console: Enter sends the typed text, echoing it to the USER and
 * ALL consoles and handing it to RConsole, and Up and Down walk through a history of recently sent
 * entries. The key listener drives sending and history, while the navigation filter keeps Up and
 * Down from moving the caret so those keys serve only the history.
 */
package de.caldenia.rconsole.gui;

import de.caldenia.base.Mediator;
import de.caldenia.rconsole.generalConsole.Console;
import de.caldenia.rconsole.generalConsole.ConsoleWriter;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class RInputConsole {

	private final int MEMORY_SIZE = 100;
	
	private final JTextPane m_TextPane;
	
	private final ArrayList<String> m_Memory;
	/**
	 * -1 means the pane shows fresh input; 0 is the newest history entry and higher values are
	 * older ones.
	 */
	private int m_MemoryPos;
	
	private final Mediator mediator;
	
	private final ConsoleWriter m_UserInputWriter;

	RInputConsole(Mediator mediator) {
		this.mediator = mediator;
		m_TextPane = new JTextPane();
		m_TextPane.setNavigationFilter(new CaretNavigation());
		m_TextPane.addKeyListener(new ConsoleKeyListener());
		m_TextPane.setForeground(RConsoleComponent.USER_INPUT_COLOR);
		m_TextPane.setText("");
		m_TextPane.setBackground(Color.white);
		m_Memory = new ArrayList<String>();
		m_MemoryPos = -1;
		
		m_UserInputWriter = new ConsoleWriter(new Console.ConsoleType[] {Console.ConsoleType.USER, Console.ConsoleType.ALL}, "UserInput", RConsoleComponent.USER_INPUT_COLOR);
	}
	
	void setEnabled(boolean enabled) {
		m_TextPane.setEnabled(enabled);
	}
	
	JComponent getComponent(){
		return m_TextPane;
	}
	
	private void sendInput() {
		// read from GUI
		final String text = m_TextPane.getText();

		// write to graphic console
		if (text.length() > 0) {
			final String input = text.substring(0, text.length());
			m_UserInputWriter.write(input);
			RConsole.getInstance().setInput(mediator, input);
			m_Memory.add(input);
			
			// Drops the oldest entry so the history never holds more than MEMORY_SIZE entries.
			if (m_Memory.size() > MEMORY_SIZE) {
				m_Memory.remove(0);
			}
		}
		
		// Runs for empty text too, so Enter on an empty line just clears it and resets the history
		// position.
		m_TextPane.setText("");
		m_MemoryPos=-1;
	}

	/**
	 * With history [a, b, c] and position -1, the first Up gives position 0 and shows c, the next
	 * gives 1 and shows b; it stops at the oldest entry.
	 */
	private void loadNext(){
		if (m_MemoryPos < m_Memory.size()-1) {
			m_MemoryPos++;
			m_TextPane.setText(m_Memory.get(m_Memory.size() - m_MemoryPos-1));
		}
	}
	
	/**
	 * Moves toward newer entries; from position 0 it returns to -1 and clears the pane, and at -1
	 * it does nothing.
	 */
	private void loadPrevious(){
		if (m_Memory.size() > 0 && m_MemoryPos != -1) {
			m_MemoryPos--;
			if (m_MemoryPos == -1) {
				m_TextPane.setText("");
			} else {
				m_TextPane.setText(m_Memory.get(m_Memory.size() - m_MemoryPos - 1));
			}
		}
	}
	
	/**
	 * Handles the KeyEvent's for the text pane.
	 */
	private class ConsoleKeyListener implements KeyListener {

		/**
		 * {@inheritDoc}
		 */
		public void keyPressed(final KeyEvent e) {
		  if(e.getKeyCode()==KeyEvent.VK_ENTER){
        // Making the pane read-only while Enter is down keeps its line break out of the text that
        // keyReleased then sends.
        m_TextPane.setEditable(false);
		   
		  }
		}

		public void keyReleased(final KeyEvent e) {
		  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    sendInput();
		    m_TextPane.setEditable(true);		    
		  }else if( e.getKeyCode() == KeyEvent.VK_UP){
				loadNext();
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				loadPrevious();
			}
		}

		public void keyTyped(final KeyEvent e) {
		}
	}
	
	/**
	 * Restricts caret navigation to the left/right directions.
	 *
	 */
	private class CaretNavigation extends NavigationFilter {

		@Override
		public int getNextVisualPositionFrom(JTextComponent text, int pos,
				Position.Bias bias, int direction, Position.Bias[] biasRet)
				throws BadLocationException {
			if (direction != SwingConstants.WEST && direction != SwingConstants.EAST) {
				return pos;
			} else {
				return super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);
			}
		}
	
	}
}
