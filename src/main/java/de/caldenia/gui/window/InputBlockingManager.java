/*
 * Blocks user input on the main window and on registered dialogs by installing an invisible glass
 * pane on each. While visible, a pane shows a wait cursor and takes in mouse and key events. The
 * manager keeps every blocker it has created in one set. block shows and focuses all of them, and
 * unblock hides all of them. A dialog's blocker joins the set through registerInputBlocker and
 * leaves it only through disposeInputBlocker.
 */
package de.caldenia.gui.window;

import de.caldenia.gui.AbstractDialog;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

public class InputBlockingManager {
	private final static Logger logger = Logger.getLogger(InputBlockingManager.class);

	public static class InputBlocker extends JComponent {

		private final String id;

		/**
		 * Create the panel.
		 */
		private InputBlocker(String id) {
			this.id = id;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The adapter's handlers are empty, but registering it makes the glass pane receive
			// mouse events, so they no longer reach the components beneath.
			MouseInputAdapter action = new MouseInputAdapter() {
			};
			addMouseMotionListener(action);
			addMouseListener(action);
			setInputVerifier(new InputVerifier() {
				@Override
				public boolean verify(JComponent component) {
					// While the blocker is visible this returns false, so focus cannot move away
					// from it.
					return !component.isVisible();
				}
			});
		}

		@Override
		protected void processKeyEvent(KeyEvent e) {
			// swallow all key events
		}

		private void start() {
			setVisible(true);
			// Taking focus sends key events to this pane, where processKeyEvent drops them.
			requestFocusInWindow();
		}

		private void stop() {
			setVisible(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// draw nothing
		}

		@Override
		public String toString() {
			return getClass().getCanonicalName() + "#" + hashCode() + " for " + id;
		}
	}

	private final Set<InputBlocker> m_indicators = new HashSet<InputBlocker>();

	private boolean blocked;

	public InputBlockingManager(CaldeniaWindow window) {
		final InputBlocker indicator = new InputBlocker("caldenia window");
		window.setGlassPane(indicator);
		m_indicators.add(indicator);
	}

	public InputBlocker registerInputBlocker(AbstractDialog dialog) {
		final InputBlocker ind = new InputBlocker("dialog " + dialog.getTitle());
		dialog.setGlassPane(ind);
		m_indicators.add(ind);
		logger.trace("register " + ind);
		return ind;
	}

	public void disposeInputBlocker(InputBlocker prep) {
		logger.trace("dispose " + prep);
		m_indicators.remove(prep);
	}

	public InputBlockingManager getWindowInputBlocker() {
		return this;
	}

	public void block() {
		if (blocked) {
			// A repeated block is only logged with a stack trace, and the blockers are started
			// again.
			logger.debug("blocking input", new IllegalStateException("attempt to block input when it is already blocked"));
		} else {
			logger.trace("blocking input");
		}
		for (InputBlocker indicator : m_indicators) {
			indicator.start();
		}
		blocked = true;
	}

	public void unblock() {
		logger.trace("unblocking input");
		for (InputBlocker indicator : m_indicators) {
			indicator.stop();
		}
		blocked = false;
	}
}
