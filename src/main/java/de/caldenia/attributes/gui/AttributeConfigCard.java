/*
 * Presents an editable table of attribute operations for one scope and applies them to every
 * network the table covers. When the table reports pending changes, for example when the card
 * becomes invisible, the user is asked to execute valid changes or warned that invalid ones are
 * dropped, and the table is reset either way. doRunAlgorithm copies the table rows into an
 * AttributeConfig, applies them network by network, then clears the table and re-enables it even
 * after a failure. isApplying stops the pending-change listener from acting while changes are
 * being applied.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class AttributeConfigCard<Attribute extends AttributeStructure> extends
    AbstractAlgorithmCard {

  private final Logger logger = Logger.getLogger(AttributeConfigCard.class);
  private static final String PENDING_CHANGES_DIALOG_TITLE =
    "pending attribute confguration changes";
  /**
   * Created in initializePanel, so it is null until the panel is built.
   */
  private AttributeConfigOptionItem<Attribute> config;
  private final AttributeConfig<AttributeStructure> algo;
  private final AttributeStructure.AttributeScope scope;

  public AttributeConfigCard(final Mediator mediator, final AttributeStructure.AttributeScope scope) {
    super(
      AttributeManagerCard.getCardName(scope, AttributeManagerViewMode.ATTRIBUTE_CONFIGURATION),
      mediator);
    this.scope = scope;
    algo = new AttributeConfig<AttributeStructure>(scope);
  }

  @Override
  protected void initializePanel() {
    config = new AttributeConfigOptionItem<Attribute>(scope);
    config.addPendingChangesListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // Ignores notifications that arrive while doRunAlgorithm is applying changes.
        if (isApplying) {
          return;
        }
        // If hasValue(true) holds, the changes are offered for execution; otherwise the user is
        // warned and they are discarded.
        if (config.hasValue(true)) {
          askAndApply();
        } else {
          warnAndIgnore();
        }
      }

    });
    addWideOptionItem(config, "operations", true);

    DummyCaldeniaOptionItem buttonPanelItem =
      new DummyCaldeniaOptionItem(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridy = 0;
    JButton resetButton = new JButton("reset");
    resetButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        doReset();
      }
    });
    buttonPanelItem.add(resetButton, c);
    c.weightx = 1;
    buttonPanelItem.add(Box.createGlue(), c);
    // Reset to 0 so the create button keeps its natural width.
    c.weightx = 0;
    JButton createButton = new JButton("create attribute");
    createButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        config.createAttribute();
      }
    });
    buttonPanelItem.add(createButton, c);
    addDummyOptionItem(buttonPanelItem);
  }

  private void warnAndIgnore() {
    JOptionPane.showMessageDialog(config.getComponent(),
      "<html>cannot execute pending attribute configuration changes</html>",
      PENDING_CHANGES_DIALOG_TITLE, JOptionPane.WARNING_MESSAGE);
    doReset();
  }

  private void askAndApply() {
    // Answering no or closing the dialog skips execution. Failures are logged and shown, and the
    // table is reset in every case.
    int reply =
      JOptionPane
        .showConfirmDialog(config.getComponent(),
          "<html>execute pending attribute configuration changes?<br>no will reset them</html>",
          PENDING_CHANGES_DIALOG_TITLE, JOptionPane.YES_NO_OPTION);
    try {
      if (reply == JOptionPane.YES_OPTION) {
        doRunAlgorithm();
      }
    } catch (Exception ex) {
      logger.error("attribute configuration: apply pending changes failed", ex);
      JOptionPane.showMessageDialog(config.getComponent(),
        "<html>failed to execute pending attribute configuration changes</html>",
        PENDING_CHANGES_DIALOG_TITLE, JOptionPane.ERROR_MESSAGE);
    } finally {
      doReset();
    }
  }

  @Override
  protected Iterable<AbstractAlgorithmTask> createTasks() {
    // A single task runs over the active network set.
    return Collections.singletonList((AbstractAlgorithmTask) new NetworkSetAlgorithmTask(
      getActiveNetworkSet(), this, mediator));
  }

  private boolean isApplying;
  @Override
  protected boolean doRunAlgorithm() {
    isApplying = true;
    config.setEnabled(false);
    // The same operation list is applied to each network in turn. If one network fails, networks
    // processed before it keep their changes, while the finally block still clears the table and
    // operations and re-enables input.
    algo.setOperations(config.getValue());
    try {
      for (final Network n : config.getNetworks()) {
        algo.applyToNetwork(n);
      }
    } finally {
      config.clearTable();
      algo.setOperations(null);
      config.setEnabled(true);
      isApplying = false;
    }
    // Returns true whenever no exception escapes.
    return true;
  }

  @Override
  protected String getWarningTitle() {
    return "perform lossy attribute operations?";
  }

  @Override
  protected String getWarningHeader() {
    return "some type changes will lose information";
  }

  /**
   * Leaving the card fires the pending-change listeners, so unapplied edits are either executed or
   * discarded.
   */
  @Override
  public void becomesInvisible() {
    super.becomesInvisible();
    // handle pending changes
    config.fireListenersPendingChanges();
  }

  /**
   * Attribute changes act directly on the networks, never on copies.
   */
  public boolean canWorkOnCopy() {
    return false;
  }

  public boolean acceptNetworkSet(final NetworkSet acceptNetworkSet) {
    return true;
  }

  /**
   * Selection is ignored because attribute configuration applies to the whole network.
   */
  public boolean respectSelectionLegacy() {
    return false;
  }

  public boolean respectSelectionEnabled() {
    return false;
  }

  @Override
  protected void collectParameterWarnings(final AlgorithmParameterWarnings warnings) {
    // Warnings come from the table's current rows and networks, before anything is applied.
    algo.getWarnings(warnings, config.getNetworks(), config.getValue());
  }

  private void doReset() {
    // Empties the rows and reports a value change with false, so the card no longer holds an
    // applicable value.
    config.clearTable();
    config.fireListenersValueChanged(false);
  }

}
