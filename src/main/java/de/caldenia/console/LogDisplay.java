package de.caldenia.console;

import java.awt.Color;
import java.util.HashMap;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An {@link org.apache.log4j.Appender} that writes every log event to a caldenia
 * {@link ConsoleDisplay console}. Additionally there can be defined {@link Filter}s that check
 * event properties and decide which events should be included.
 * 
 */
public class LogDisplay extends AppenderSkeleton {

  private static final String LAYOUT_PATTERN = "%d{HH:mm:ss} [%p]\t %m";
  /**
   * Keys are display names; getLogDisplay returns null for any other name.
   */
  private static final HashMap<String, LogDisplay> INSTANCES = new HashMap<String, LogDisplay>();

  static {
    // Each instance attaches itself to the root logger in its constructor, so both receive events
    // from class loading on.
    LogDisplay logger = new LogDisplay();
    logger.setName(ConsoleDialog.LOG_DISPLAY_NAME);
    INSTANCES.put(ConsoleDialog.LOG_DISPLAY_NAME, logger);

    LogDisplay knime = new LogDisplay();
    knime.setName("knime");
    // Only events from loggers under de.caldenia.ext.knime reach this display; DENY drops the others
    // here without affecting other appenders.
    knime.addFilter(new Filter() {
      @Override
      public int decide(LoggingEvent event) {
        if (event.getLoggerName().startsWith("de.caldenia.ext.knime")) {
          return Filter.ACCEPT;
        }
        return Filter.DENY;
      }
    });
    INSTANCES.put("knime", knime);
  }

  public static LogDisplay getLogDisplay(String displayIdentifier) {
    return INSTANCES.get(displayIdentifier);
  }

  private final ConsoleDisplay m_display;

  private LogDisplay() {
    m_display = new ConsoleDisplay();

    // the minimum level to display
    setThreshold(Level.INFO);
    // set and configure the layout of the log messages
    setLayout(new PatternLayout(LAYOUT_PATTERN));

    // Style names are level strings, matching the style name append passes for each event.
    m_display.registerTextColor(Level.INFO.toString(), Color.black);
    m_display.registerTextColor(Level.WARN.toString(), new Color(255, 100, 100));
    m_display.registerTextColor(Level.ERROR.toString(), Color.red);
    m_display.registerTextColor(Level.FATAL.toString(), Color.red);

    Logger.getRootLogger().addAppender(this);
  }

  public ConsoleDisplay getDisplay() {
    return m_display;
  }

  @Override
  protected void append(LoggingEvent event) {
    m_display.writeLine(layout.format(event), event.getLevel().toString());
  }

  @Override
  public void close() {
    // nothing to do
  }

  @Override
  public boolean requiresLayout() {
    return true;
  }

}
