/*
 * Builds a Swing options dialog for stress mode and keeps three things in step: the widgets, the
 * StressModeHandler that receives the settings, and the shared Configuration that remembers them.
 * The constructor builds the widgets and attaches listeners, then loads saved values from the
 * configuration into the widgets. Most of those loads fire the listeners, which push the values
 * into the handler and the configuration. Later edits are forwarded one widget at a time by the
 * listeners, while doApply pushes every field at once; it runs at the end of construction and from
 * the developer-only apply button. The stiffness slider derives three advanced numeric fields, and
 * the efficiency preset picks the two checkDistance choices.
 */
package de.caldenia.gui.view.stressmode;

import de.caldenia.base.Mediator;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.view.stressmode.StressModeHandler.CheckDistanceCompareTo;
import de.caldenia.gui.view.stressmode.StressModeHandler.CheckDistanceOf;
import de.caldenia.gui.view.stressmode.StressModeHandler.MOVE_CRITERIA;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

/**
 * Dialog that holds options for stress mode.
 */
public class StressModeOptionsDialog extends AbstractDialog {

  private static final long serialVersionUID = -9039234002486091917L;
  private static final Logger logger = Logger.getLogger(StressModeOptionsDialog.class);

  /**
   * Shared configuration from ConfigurationManager. The constructor reads stressmode.* keys from
   * it as start values, and the listeners write each changed setting back under the same keys.
   */
  private final Configuration config;
  private final StressModeHandler handler;
  private final StressMode stressMode;

  private JPanel panel;
  private JPanel optionPanel;
  private JComboBox<MOVE_CRITERIA> moveCritCB;
  private final MOVE_CRITERIA defaultMoveCrit = MOVE_CRITERIA.DISTANCE;
  private JTextField edgeLengthTF;
  private final int defaultEdgeLength = 200;
  private JTextField neighborTF;
  private final int defaultNeighbor = 2;
  private JTextField initialAlphaTF;
  private final double defaultInitialAlpha = 0.00;
  private JTextField alphaStepTF;
  private final double defaultAlphaStep = 0.05;
  private JTextField compareDistValTF;
  private final double defaultCompareDistVal = 2.0;
  private JCheckBox updateAnchorPosCB;
  private JCheckBox euclideanDistCB;
  private JCheckBox linearStabCB;
  private JCheckBox checkLowerThreshCB;
  private JTextField weightToSelectedRatioTF;
  private JComboBox<CheckDistanceOf> checkDistanceOfCB;
  private JComboBox<CheckDistanceCompareTo> checkDistanceCompareToCB;
  private JComboBox<Efficiency> stressQualityCB;
  private JSlider stiffnessSlider;
  private JCheckBox advancedDevOptions;
  private JButton applyButton;

  // description labels
  private final String label_moveCrit = "nodes to be moved";
  private final String label_edgeLength = "link length";
  private final String label_neighbor = "num of neighborhood layers";
  private final String label_stressQuality = "efficiency";
  private final String label_stiffnessSlider = "stiffness";

  /**
   * Presets offered in the efficiency combo box; toString supplies the text shown in the list.
   * Constant order matters because the configuration stores the selected index, where the default
   * 1 means normal.
   */
  private enum Efficiency {
    quick("quick"),
    normal("normal"),
    high_quality("high quality");

    private String readableName;

    private Efficiency(String str) {
      readableName = str;
    }

    @Override
    public String toString() {
      return readableName;
    }
  }

  /**
   * Creates a stress mode options dialog.
   *
   * @param med
   *          application mediator
   * @param stressModeHandler
   *          stress mode handler (used to set options)
   * @param stressMode
   *          stress mode
   */
  public StressModeOptionsDialog(Mediator med, StressModeHandler stressModeHandler, StressMode stressMode) {
    super("view.stressmode", "stress mode options", med);

    this.handler = stressModeHandler;
    this.stressMode = stressMode;

    this.config = ConfigurationManager.getConfig();

    // createListeners and the configuration loads below use the widget fields, so they rely on
    // initDialog having built those widgets first.
    initDialog();
    createListeners();

    // The listeners are already attached, so each load that changes a widget's state fires its
    // listener and forwards the value. A combo box fires only when the index differs from the
    // current one, and the slider fires only when the value differs from its start of 0. setText
    // fires no key events, so edge length and layer depth reach the handler only through doApply
    // below.
    moveCritCB.setSelectedIndex(config.getInt("stressmode.moveCriteria", 2));
    edgeLengthTF.setText(config.getInt("stressmode.edgeLength", 200) + "");
    neighborTF.setText(config.getInt("stressmode.layerDepth", 2) + "");
    // The default index 1 is normal, which is already selected. With no saved value no event
    // fires, and the checkDistance combos keep their initial selection, which matches the normal
    // preset.
    stressQualityCB.setSelectedIndex(config.getInt("stressmode.efficiency", 1));
    // Example with the default 25 of 50: the slider listener sets the distance compare value to
    // 1.6, the alpha step to 0.125 and the weight ratio to 0.625.
    stiffnessSlider.setValue(config.getInt("stressmode.stiffness", 25));

    this.setSize(this.getPreferredSize());

    // Pushes every current widget value into the handler, which covers the values that no listener
    // forwarded during loading.
    doApply();
  }

  @Override
  protected JComponent createDialogComponent() {
    panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    optionPanel = new JPanel(new GridBagLayout());
    GridBagConstraints optionGbc = new GridBagConstraints();

    moveCritCB = new JComboBox<MOVE_CRITERIA>(MOVE_CRITERIA.values());
    moveCritCB.setSelectedItem(defaultMoveCrit);

    // These initial texts are overwritten by the constructor from the configuration.
    edgeLengthTF = new JTextField("200", 4);
    neighborTF = new JTextField("2", 4);

    stressQualityCB = new JComboBox<Efficiency>(Efficiency.values());
    stressQualityCB.setSelectedItem(Efficiency.normal);

    // Range 0 to 50, starting at 0. The change listener divides by getMaximum, so changing the
    // range keeps the end points of every derived value.
    stiffnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 50, 0);
    stiffnessSlider.setMajorTickSpacing(10);
    stiffnessSlider.setMinorTickSpacing(2);
    stiffnessSlider.setPaintTicks(true);
    // setLabelTable takes a Dictionary keyed by Integer slider positions; only the two ends get a
    // label.
    Hashtable labelTable = new Hashtable();
    labelTable.put(stiffnessSlider.getMinimum(), new JLabel("stiff"));
    labelTable.put(stiffnessSlider.getMaximum(), new JLabel("free"));
    stiffnessSlider.setLabelTable(labelTable);
    stiffnessSlider.setPaintLabels(true);

    // initialize all the advanced options
    initialAlphaTF = new JTextField("0.0", 4);
    alphaStepTF = new JTextField("0.05", 4);
    compareDistValTF = new JTextField("2.0", 4);
    updateAnchorPosCB = new JCheckBox("Update anchor position in each iteration", handler.get_updateAnchor());
    euclideanDistCB = new JCheckBox("Use euclidean dist in checkDistance", handler.get_euclDist());
    linearStabCB = new JCheckBox("Use linear function to decrease stability", handler.get_linearStab());
    checkLowerThreshCB = new JCheckBox("check lower threshold distance in checkDistance", handler.get_checkLowerThresh());
    // Starts from the handler's current ratio. The slider listener replaces it once the slider
    // moves.
    weightToSelectedRatioTF = new JTextField(handler.get_selectedWeightRatio() + "", 4);
    checkDistanceOfCB = new JComboBox<StressModeHandler.CheckDistanceOf>(StressModeHandler.CheckDistanceOf.values());
    // These two selections equal the normal efficiency preset, which is the initial efficiency
    // choice.
    checkDistanceOfCB.setSelectedItem(StressModeHandler.CheckDistanceOf.bfs_threshold);
    checkDistanceCompareToCB = new JComboBox<StressModeHandler.CheckDistanceCompareTo>(StressModeHandler.CheckDistanceCompareTo.values());
    checkDistanceCompareToCB.setSelectedItem(StressModeHandler.CheckDistanceCompareTo.neighor);

    advancedDevOptions = new JCheckBox("advanced dev options", false);
    applyButton = new JButton("apply");

    /*
     * Create the Panel
     */
    // basic options
    gbc.gridx = 0;
    // Each basic row puts a label in column 0 and its control in column 1; gridx++ and gridx--
    // step between the two columns, then gridy++ moves to the next row.
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 5, 5);

    panel.add(new JLabel(label_moveCrit), gbc);
    gbc.gridx++;
    panel.add(moveCritCB, gbc);
    gbc.gridx--;
    gbc.gridy++;
    panel.add(new JLabel(label_edgeLength), gbc);
    gbc.gridx++;
    panel.add(edgeLengthTF, gbc);
    gbc.gridx--;
    gbc.gridy++;
    panel.add(new JLabel(label_neighbor), gbc);
    gbc.gridx++;
    panel.add(neighborTF, gbc);
    gbc.gridx--;
    gbc.gridy++;
    panel.add(new JLabel(label_stressQuality), gbc);
    gbc.gridx++;
    panel.add(stressQualityCB, gbc);
    gbc.gridx--;
    gbc.gridy++;
    panel.add(new JLabel(label_stiffnessSlider), gbc);
    gbc.gridx++;
    panel.add(stiffnessSlider, gbc);
    gbc.gridx--;
    gbc.gridy++;

    if (Mediator.DEVEL_MODE) {
      panel.add(advancedDevOptions, gbc);
      gbc.gridy++;

      // advanced options

      optionGbc.gridy = 0;
      optionGbc.gridx = 0;
      optionGbc.fill = GridBagConstraints.HORIZONTAL;
      optionGbc.insets = new Insets(5, 5, 5, 5);

      optionPanel.add(new JLabel("alpha step value"), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(alphaStepTF, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(new JLabel("initial alpha value"), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(initialAlphaTF, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(new JLabel("distance compare value"), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(compareDistValTF, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(new JLabel("checkDistance: which nodes are looked at"), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(checkDistanceOfCB, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(new JLabel("checkDistance: compare distance to which nodes"), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(checkDistanceCompareToCB, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(updateAnchorPosCB, optionGbc);
      optionGbc.gridy++;

      optionPanel.add(euclideanDistCB, optionGbc);
      optionGbc.gridy++;

      optionPanel.add(linearStabCB, optionGbc);
      optionGbc.gridy++;

      // The explanation spans two label rows, and the text field sits beside the second of them.
      optionPanel.add(new JLabel("% of weight that is used by selected nodes, range 0 to 1."), optionGbc);
      optionGbc.gridy++;
      optionPanel.add(new JLabel("0.5 is equal distribution."), optionGbc);
      optionGbc.gridx++;
      optionPanel.add(weightToSelectedRatioTF, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      optionPanel.add(checkLowerThreshCB, optionGbc);
      optionGbc.gridy++;
      optionGbc.gridx++;
      optionPanel.add(applyButton, optionGbc);
      optionGbc.gridx--;
      optionGbc.gridy++;

      // The option panel spans both columns with no outer insets, because its own rows already
      // carry insets.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridwidth = 2;
      gbc.insets = new Insets(0, 0, 0, 0);
      panel.add(optionPanel, gbc);
    }

    // Hidden whether or not it was added. In developer mode the advanced checkbox listener shows
    // it.
    optionPanel.setVisible(false);
    panel.setSize(panel.getPreferredSize());

    // set the initial enabled state of the components
    if (Mediator.DEVEL_MODE) {
      alphaStepTF.setEnabled(true);
      compareDistValTF.setEnabled(true);
      initialAlphaTF.setEnabled(true);
      checkDistanceOfCB.setEnabled(true);
      checkDistanceCompareToCB.setEnabled(true);
      updateAnchorPosCB.setEnabled(true);
      euclideanDistCB.setEnabled(true);
      linearStabCB.setEnabled(true);
      checkLowerThreshCB.setEnabled(true);
    }
    // Disabled at start because the default move criterion is DISTANCE. The move criterion
    // listener enables it only while KTHNEIGHBOR is selected.
    neighborTF.setEnabled(false);
    stressQualityCB.setEnabled(true);
    stiffnessSlider.setEnabled(true);

    return panel;
  }

  @Override
  protected JComponent createButtonComponent() {
    // Closing only hides the dialog and applies nothing; changes have already been forwarded by
    // the listeners.
    JButton closeButton = new JButton();
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
    closeButton.setText(Lang.getString("button.close"));
    // The mnemonic is the first character of the localized mnemonic string.
    closeButton.setMnemonic(Lang.getString("button.close.mnemonic").charAt(0));

    buttonPanel.add(Box.createGlue());
    buttonPanel.add(closeButton);

    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    return buttonPanel;
  }

  private void createListeners() {
    // Swing reports a selection change as a DESELECTED event for the old item followed by a
    // SELECTED event for the new one, and both reach this listener. Only the SELECTED branches
    // enable anything, so the state after the second event reflects the new item. For example,
    // switching to KTHNEIGHBOR enables neighborTF and disables the stability widgets.
    moveCritCB.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if ((e.getItem() == StressModeHandler.MOVE_CRITERIA.KTHNEIGHBOR) && (e.getStateChange() == ItemEvent.SELECTED)) {
          // enable neighbor TextField
          neighborTF.setEnabled(true);
        } else {
          // disable neighbor Textfield
          neighborTF.setEnabled(false);
        }

        if ((e.getItem() == StressModeHandler.MOVE_CRITERIA.DISTANCE) && (e.getStateChange() == ItemEvent.SELECTED)) {
          // enable distance/stability stuff
          if (Mediator.DEVEL_MODE) {
            alphaStepTF.setEnabled(true);
            compareDistValTF.setEnabled(true);
            initialAlphaTF.setEnabled(true);
            checkDistanceCompareToCB.setEnabled(true);
            checkDistanceOfCB.setEnabled(true);
            updateAnchorPosCB.setEnabled(true);
            euclideanDistCB.setEnabled(true);
            linearStabCB.setEnabled(true);
            checkLowerThreshCB.setEnabled(true);
          }
          stressQualityCB.setEnabled(true);
          stiffnessSlider.setEnabled(true);
        } else {
          // disable distance/stability stuff
          if (Mediator.DEVEL_MODE) {
            alphaStepTF.setEnabled(false);
            compareDistValTF.setEnabled(false);
            initialAlphaTF.setEnabled(false);
            checkDistanceCompareToCB.setEnabled(false);
            checkDistanceOfCB.setEnabled(false);
            updateAnchorPosCB.setEnabled(false);
            euclideanDistCB.setEnabled(false);
            linearStabCB.setEnabled(false);
            checkLowerThreshCB.setEnabled(false);
          }
          stressQualityCB.setEnabled(false);
          stiffnessSlider.setEnabled(false);
        }

        // Reads getSelectedItem rather than the event item, so both events forward the same newly
        // selected criterion.
        handler.set_moveMode((StressModeHandler.MOVE_CRITERIA) moveCritCB.getSelectedItem());
        // The index is stored, not the name, so the order of MOVE_CRITERIA constants decides what
        // a saved value means.
        config.setProperty("stressmode.moveCriteria", moveCritCB.getSelectedIndex());
      }
    });

    // key listener on textfields
    // whenever there is a key pushed in the edgeLengthTF, change
    // edge length
    edgeLengthTF.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
      }

      // Parses on every key release. Any non-integer text, including an empty field after the last
      // digit is deleted, is replaced by what handler.get_edgeLength returns. Zero and negative
      // integers parse and are forwarded unchanged.
      @Override
      public void keyReleased(KeyEvent e) {
        try {
          final int edgeLength = Integer.parseInt(edgeLengthTF.getText());
          handler.set_edgeLength(edgeLength);
          config.setProperty("stressmode.edgeLength", edgeLength);
        } catch (NumberFormatException nfe) {
          edgeLengthTF.setText(handler.get_edgeLength() + "");
        }
      }
    });

    // whenever there is a key pushed in the neighborTF, change layerdepth
    neighborTF.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        try {
          final int layerDepth = Integer.parseInt(neighborTF.getText());
          // The field shows neighborhood layers while the handler gets one more: typing 3 sends 4.
          // The revert below subtracts 1 so the field keeps the same units, and the configuration
          // stores the unshifted field value.
          handler.set_layerDepth(layerDepth + 1);
          config.setProperty("stressmode.layerDepth", layerDepth);
        } catch (NumberFormatException nfe) {
          neighborTF.setText((handler.get_layerDepth() - 1) + "");
        }
      }
    });

    stressQualityCB.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // There is no state-change check, so a switch first applies the preset of the deselected
        // item and then the preset of the selected one; the final state is the new preset. The
        // configuration and handler writes below read the combos, not the event.
        if (((Efficiency) e.getItem()) == Efficiency.quick) {
          checkDistanceOfCB.setSelectedItem(CheckDistanceOf.neighborhood);
          checkDistanceCompareToCB.setSelectedItem(CheckDistanceCompareTo.neighor);
        } else if (((Efficiency) e.getItem()) == Efficiency.normal) {
          checkDistanceOfCB.setSelectedItem(CheckDistanceOf.bfs_threshold);
          checkDistanceCompareToCB.setSelectedItem(CheckDistanceCompareTo.neighor);
        } else if (((Efficiency) e.getItem()) == Efficiency.high_quality) {
          checkDistanceOfCB.setSelectedItem(CheckDistanceOf.bfs_all);
          checkDistanceCompareToCB.setSelectedItem(CheckDistanceCompareTo.selected);
        }
        config.setProperty("stressmode.efficiency", stressQualityCB.getSelectedIndex());
        handler.set_checkDistanceCompareTo((CheckDistanceCompareTo) checkDistanceCompareToCB.getSelectedItem());
        handler.set_checkDistanceOf((CheckDistanceOf) checkDistanceOfCB.getSelectedItem());
      }
    });

    // slider that changes alphaStep and compareDistVal dynamically
    stiffnessSlider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // scale distVal from 2.0 to 1.2
        String tmpString = Double.toString(2.0 - 0.8 * stiffnessSlider.getValue() / (double) stiffnessSlider.getMaximum());
        int tmpInt = tmpString.length();
        // Cuts the text to six characters without rounding; for example, 1.23456789 would become
        // 1.2345.
        if (tmpInt > 6) {
          tmpInt = 6;
        }
        compareDistValTF.setText(tmpString.subSequence(0, tmpInt) + "");

        // scale alphaStep from 0.05 to 0.2
        tmpString = Double.toString(0.05 + 0.15 * stiffnessSlider.getValue() / (double) stiffnessSlider.getMaximum());
        tmpInt = tmpString.length();
        if (tmpInt > 6) {
          tmpInt = 6;
        }
        alphaStepTF.setText(tmpString.subSequence(0, tmpInt) + "");

        // scale weightToSelected from 0.5 to 0.75
        tmpString = Double.toString(0.5 + 0.25 * stiffnessSlider.getValue() / (double) stiffnessSlider.getMaximum());
        tmpInt = tmpString.length();
        if (tmpInt > 6) {
          tmpInt = 6;
        }
        weightToSelectedRatioTF.setText(tmpString.subSequence(0, tmpInt) + "");

        // All four setters share one try block, so a parse failure in any field skips the setters
        // after it. initialAlphaTF is parsed first and is not changed by the slider, so bad text
        // there blocks all four.
        try {
          // apply new values to handler
          handler.set_initialAlpha(Double.parseDouble(initialAlphaTF.getText()));
          handler.set_addedAlpha(Double.parseDouble(alphaStepTF.getText()));
          handler.set_compareFactor(Double.parseDouble(compareDistValTF.getText()));
          handler.set_selectedWeightRatio(Double.parseDouble(weightToSelectedRatioTF.getText()));
        } catch (NumberFormatException nfe) {
          // parsing values from textfields failed
          logger.trace(nfe);
        }
        // Saved even when parsing failed, so the stored stiffness can differ from what the handler
        // received.
        config.setProperty("stressmode.stiffness", stiffnessSlider.getValue());

      }
    });

    if (Mediator.DEVEL_MODE) {
      advancedDevOptions.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // Both the panel and the dialog are resized to their preferred sizes so the window grows
          // or shrinks around the shown or hidden option panel.
          if (advancedDevOptions.isSelected()) {
            optionPanel.setVisible(true);
            panel.setSize(panel.getPreferredSize());
            setSize(getPreferredSize());
          } else {
            optionPanel.setVisible(false);
            panel.setSize(panel.getPreferredSize());
            setSize(getPreferredSize());
          }
        }
      });
    }

    if (Mediator.DEVEL_MODE) {
      applyButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          doApply();
        }
      });
    }
  }

  @Override
  protected void doApply() {
    // One try block covers every setter, so a non-integer edge length or layer count skips all
    // later ones, including the move mode and the checkbox values. The layer count gets the same
    // +1 shift as in the neighborTF listener.
    try {
      // using values from textfields
      handler.set_edgeLength(Integer.parseInt(edgeLengthTF.getText()));
      handler.set_layerDepth(Integer.parseInt(neighborTF.getText()) + 1);
      handler.set_moveMode((StressModeHandler.MOVE_CRITERIA) moveCritCB.getSelectedItem());

      // experimental and hidden in advanced options for developers
      handler.set_initialAlpha(Double.parseDouble(initialAlphaTF.getText()));
      handler.set_addedAlpha(Double.parseDouble(alphaStepTF.getText()));
      handler.set_compareFactor(Double.parseDouble(compareDistValTF.getText()));
      handler.set_checkDistanceCompareTo((StressModeHandler.CheckDistanceCompareTo) checkDistanceCompareToCB.getSelectedItem());
      handler.set_checkDistanceOf((StressModeHandler.CheckDistanceOf) checkDistanceOfCB.getSelectedItem());
      handler.set_updateAnchor(updateAnchorPosCB.isSelected());
      handler.set_euclDist(euclideanDistCB.isSelected());
      handler.set_linearStab(linearStabCB.isSelected());
      handler.set_checkLowerThresh(checkLowerThreshCB.isSelected());
      handler.set_selectedWeightRatio(Double.parseDouble(weightToSelectedRatioTF.getText()));
    } catch (NumberFormatException nfe) {
      // parsing values from textfields failed
      logger.trace(nfe);
    }
  }

  @Override
  protected void doReset() {
  }

}
