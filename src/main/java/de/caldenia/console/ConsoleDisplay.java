package de.caldenia.console;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

/**
 * Simple text display.
 */
public class ConsoleDisplay { 

  /**
   * Receives each written line at debug level; the INFO threshold of LogDisplay keeps those
   * messages from being written back into a display.
   */
  private static final Logger logger = Logger.getLogger(ConsoleDisplay.class);

  /**
   * Maximum length of the display in characters. If the display grows beyond this lenght, old
   * entries will be deleted from the display.
   */
  private final int MAX_LENGTH = 10000;

  private final JTextPane m_TextPane = new JTextPane();
  
  private final JScrollPane m_ScrollPane;
  
  /**
   * Construct a new ConsoleDisplay, which is an empty, non-editable text pane inside a scroll pane.
   * 
   */
  public ConsoleDisplay() {
    m_TextPane.setEditable(false);
    m_ScrollPane = new JScrollPane(m_TextPane);
  }

  public JComponent getComponent() {
    return m_ScrollPane;
  }
  
  /**
   * Register a style with the given foreground color.
   * 
   * @param name
   *          the name of the style
   * @param color
   *          the color of the style
   */
  public void registerTextColor(String name, Color color) {
    Style newStyle = m_TextPane.addStyle(name, null);
    StyleConstants.setForeground(newStyle, color);
  }

  /**
   * Write a text line with the given style.
   * 
   * @param text
   *          the text line
   * @param styleName
   *          previously registered style name
   */
  public void writeLine(final String text, final String styleName) {
    // use the swing event queue to be sure that we perform every display update in the EDT
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        logger.debug(text);
        
        String textToprint = text;
        StyledDocument doc = m_TextPane.getStyledDocument();
        int offset = doc.getLength();
        // Empty text adds nothing but still moves the caret to the end.
        if (textToprint.length() > 0) {
          // always end lines with \n
          if (textToprint.charAt(textToprint.length() - 1) != '\n') {
            textToprint += '\n';
          }

          try {
            // append the new text at the end of the pane
            doc.insertString(offset, textToprint, null);
            doc.setCharacterAttributes(offset, textToprint.length(), m_TextPane.getStyle(styleName), true);
          } catch (BadLocationException e) {
            // should not happen
            e.printStackTrace();
          }

          testLength();
        }

        // set the position to the end of the pane
        m_TextPane.setCaretPosition(doc.getLength());
      }
    });
  }

  /**
   * Tests if the current length of the text exceeds the threshold given by {@link #MAX_LENGTH}.
   */
  private void testLength() {
    StyledDocument doc = m_TextPane.getStyledDocument();
    // Example: at length 10050 the scan starts at offset 50 and cuts after the next newline, so
    // only whole lines remain.
    if (doc.getLength() > MAX_LENGTH) {
      try {
        int offset = doc.getLength() - MAX_LENGTH;
        // Every written line ends with '\n', so the scan stops at a newline at the latest on the
        // last character.
        while (offset < doc.getLength() && !doc.getText(offset, 1).equals("\n")) {
          offset++;
        }
        // if the newline character was found, delete it
        if (doc.getText(offset, 1).equals("\n")) {
          offset++;
        }
        if (offset == doc.getLength()) {
          // Reached when the only newline found is the final character; removing up to it would
          // empty the pane, so the cut keeps the last MAX_LENGTH characters instead, possibly
          // starting mid-line.
          offset -= MAX_LENGTH;
        }

        doc.remove(0, offset);
      } catch (BadLocationException e) {
        e.printStackTrace();
      }
    }
  }

}
