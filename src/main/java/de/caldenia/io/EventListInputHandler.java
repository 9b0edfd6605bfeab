/*
 * Reads an event list by passing a configured CSV reader and the target network to the shared
 * Eventnet configuration manager, then showing the Eventnet dialog. The network is cleared first,
 * even before the stream is checked. The dialog is opened synchronously on the Swing event thread,
 * and the CSV reader is closed only after that call returns.
 */
package de.caldenia.io;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.eventnet.EventnetConfigurationManager;
import de.caldenia.gui.window.DialogType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class EventListInputHandler implements InputHandler {

  private EventListInputOptions.EventListInputSettings settings;
  private static final Logger LOGGER = Logger.getLogger(EventListInputHandler.class);

  public EventListInputHandler(EventListInputOptions.EventListInputSettings settings) {
    this.settings = settings;
  }

  @Override
  public void read(InputStream dataInputStream, Network network) throws IOException {
    if (network == null) {
      throw new IOException("No network specified.");
    }
    // Runs before the null-stream check, so a null stream still leaves the network emptied.
    network.clear();

    if (dataInputStream == null) {
      throw new IOException("No input stream specified.");
    }

    try (Reader reader = Helper4IO.createBufferedStreamReader(dataInputStream);
        CSVReader csvReader = new CSVReaderBuilder(reader)
            .withCSVParser(
                new CSVParserBuilder().withSeparator(this.settings.getCellDelimiter())
                    .withQuoteChar(this.settings.getTextFrameDelimiter())
                    .build())
            .build()) {
      EventnetConfigurationManager eventnetConfigurationManager = EventnetConfigurationManager.getInstance();
      eventnetConfigurationManager.init(csvReader, network, settings.getInputFileName());
      try {
        // invokeAndWait blocks until the dialog call has finished and throws an Error if read
        // itself runs on the event dispatch thread; a failure inside the dialog is only logged.
        SwingUtilities.invokeAndWait(() -> DialogType.EVENTNET.showDialog(Mediator.getInstance().getWindow()));
      } catch (InvocationTargetException e) {
        LOGGER.error("Opening Eventnet dialog failed", e);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so callers can still detect the interruption.
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }
}
