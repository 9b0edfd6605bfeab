/*
 * Imports a CSV file into, or exports one from, the network-level attributes of the single active
 * network. Two file options and two buttons each set the shared export flag and then call doApply.
 * From there doRunAlgorithm calls setParameters, which picks the file from the option matching
 * that flag, and then runAlgorithm, which hands the file to the attribute IO handler. Network
 * modification pre and post events wrap each run.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.gui.tabs.option.OptionItemWithButton;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.io.NetworkAttributeIOHandler;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class NetworkImportExportCard extends AbstractAlgorithmCard {

  private static Logger logger = Logger.getLogger(NetworkImportExportCard.class);

  // option keys and labels
  /** option key - directory for network attribute io operations */
  public static final String NETWORK_ATTRIBUTE_DIRECTORY = "attribute.network.directory";

  // other fields
  private final NetworkAttributeIOHandler<NetworkAttribute> ioHandler =
      new NetworkAttributeIOHandler<NetworkAttribute>();
  /**
   * Set by setParameters and read by runAlgorithm, so setParameters must run first for the file to
   * match the current direction.
   */
  private File file;
  /**
   * Choosing a file here starts an import straight away, without the import button.
   */
  private final InputFileOptionItem inputFileOption =
      new InputFileOptionItem("csv file", new String[] {".csv"}, NETWORK_ATTRIBUTE_DIRECTORY) {
        @Override
        protected void afterFileSelectedAction() {
          export = false;
          doApply();
        }
      };
  /**
   * Choosing an output file starts an export straight away.
   */
  private final OutputFileOptionItem outputFileOption =
      new OutputFileOptionItem("csv file", ".csv", NETWORK_ATTRIBUTE_DIRECTORY) {
        @Override
        protected void afterFileSelectedAction() {
          export = true;
          doApply();
        }
      };

  /**
   * Direction shared by all four triggers: true means write to the output file, false means read
   * from the input file. Each trigger sets it before doApply, because setParameters, runAlgorithm
   * and allOptionsHaveValues all branch on it.
   */
  private boolean export;

  /**
   * creates a new {@code NetworkImportExportCard} for the network.
   *
   * @param mediator the mediator
   */
  public NetworkImportExportCard(Mediator mediator) {
    // The card name comes from the network attribute scope combined with the import/export view
    // mode.
    super(AttributeManagerCard.getCardName(AttributeStructure.AttributeScope.NETWORK,
        AttributeManagerViewMode.ATTRIBUTE_IMPORT_EXPORT), mediator);
  }

  @Override
  protected void initializePanel() {
    addHeading("import");
    addOptionItem(
        new OptionItemWithButton(inputFileOption,
            new AbstractAction("import") {
              @Override
              public void actionPerformed(ActionEvent e) {
                export = false;
                doApply();
              }
            }),
        "file");
    addHeading("export");
    addOptionItem(
        new OptionItemWithButton(outputFileOption,
            new AbstractAction("export") {
              @Override
              public void actionPerformed(ActionEvent e) {
                export = true;
                doApply();
              }
            }),
        "file");
  }

  protected void setParameters() {
    // Only the option for the current direction is read, so an import never uses a stale export
    // path and the reverse.
    file = export ? outputFileOption.getValue() : inputFileOption.getValue();
    ioHandler.getInputOptions().setFile(file);
  }

  public void runAlgorithm(Network network) {
    if (export) {
      // A result of 1 ends the run before any stream is opened. Open or read/write exceptions are
      // logged here and not rethrown, so doRunAlgorithm does not count them as failures.
      int option = ioHandler.setOption(false);
      if (option == 1) {
        return;
      }
      try (FileOutputStream out = new FileOutputStream(file)) {
        ioHandler.write(out, network.getNetworkAttributeManager());
      } catch (Exception e) {
        logger.error("export failed", e);
      }
    } else {
      int option = ioHandler.setOption(true);
      if (option == 1) {
        return;
      }
      try (FileInputStream in = new FileInputStream(file)) {
        ioHandler.read(in, network.getNetworkAttributeManager());
      } catch (Exception e) {
        logger.error("import failed", e);
      }
    }
  }

  @Override
  protected Iterable<AbstractAlgorithmTask> createTasks() {
    return Collections.<AbstractAlgorithmTask>singletonList(new NetworkSetAlgorithmTask(
        this.getActiveNetworkSet(), this, this.mediator));
  }

  @Override
  protected boolean doRunAlgorithm() {
    boolean failed = false;
    // acceptNetworkSet allows only one network, so this loop runs once in practice.
    for (Network network : getActiveNetworkSet().getNetworks()) {
      setParameters();
      try {
        network.fireNetworkModificationPreEvent(getCardName());
        boolean runAlgorithm = true;
        // With the legacy selection mode and respect-selection both on, a network with no
        // selection is skipped, but it still gets both events.
        if (this.respectSelectionLegacy() && isRespectSelection()) {
          runAlgorithm = network.hasSelection();
        }
        if (runAlgorithm) {
          runAlgorithm(network);
        }
      } catch (Exception e) {
        logger.error("algorithm " + this.cardName + " failed on network "
            + this.mediator.getBundle(network).getNetworkName(), e);
        failed = true;
      } catch (OutOfMemoryError e) {
        CaldeniaWindow.outOfMemory(e);
      } finally {
        // The post event fires even when the run throws, so every pre event gets a matching post
        // event.
        network.fireNetworkModificationPostEvent(getCardName());
      }
    }
    if (failed && this.mediator.getWindow() != null) {
      this.mediator.getWindow().setStatus("one or more operations failed, see log window for details");
    }
    return !failed;
  }

  @Override
  public boolean acceptNetworkSet(NetworkSet networkSet) {
    // Exactly one network is required. Empty sets and sets of two or more are rejected.
    return networkSet.getNetworkCount() == 1;
  }

  @Override
  public boolean canWorkOnCopy() {
    return false;
  }


  @Override
  public boolean showApplyButton() {
    // The card supplies its own import and export buttons, so the generic apply button is hidden.
    return false;
  }

  @Override
  protected boolean allOptionsHaveValues(boolean fireErrors) {
    // Only the file for the chosen direction must be set; the other may be empty.
    return export ? outputFileOption.hasValue(fireErrors) : inputFileOption.hasValue(fireErrors);
  }

}
