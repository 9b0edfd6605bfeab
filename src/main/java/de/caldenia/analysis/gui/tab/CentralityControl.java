/*
 * Builds the option panel for centrality algorithms and copies its settings into the algorithm
 * before a run. The algorithm's flags decide which of three items exist: a percent/standardize
 * choice, a link length picker and a link strength picker. toggleOptionItemsEnabled keeps the
 * standardize box in step with the algorithm and rewrites the target attribute name so its suffix
 * matches the chosen scaling. setParameters resolves the chosen edge attributes against the
 * network and falls back to a uniform edge map for any picker that is absent.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.CentralityAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.util.UniformWeightMapFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CentralityControl<T extends CentralityAlgorithm> extends AbstractAnalysisControl<T> {

  /**
   * Protected so other cards in this package can reuse the caption, as
   * EdgeConnectivityPairwiseCard does.
   */
  protected static final String LINK_STRENGTH = "link strength";

  /**
   * Suffixes appended to the target attribute name; clearTargetAttributeField removes them by
   * exact text, so changing either string also changes which names get stripped.
   */
  public final static String PERCENT_ENDING = " (%)";
  public final static String STD_ENDING = " (std)";

  /**
   * Each of these three items stays null unless its matching algorithm flag is set; every access
   * below is guarded by that same flag check.
   */
  private EdgeAttributeComboBox lengthSelection;
  protected EdgeAttributeComboBox strengthSelection;

  private StandardizeOptionItem absoluteValue;

  /**
   * While false, expandTargetAttributeField appends no suffix, so the target name keeps only its
   * stripped form.
   */
  private boolean isVisible = true;

  public CentralityControl(String title, Mediator mediator, T algo) {
    super(title, mediator, algo);
  }

  @Override
  public void initializePanel() {
    if (getAlgo().isAbsoluteValueEnabled()) {
      // standardize
      absoluteValue = new StandardizeOptionItem();
      addOptionItem(absoluteValue, "normalize", false);
      // A fresh card starts with percentage checked until the user changes it.
      absoluteValue.setValue(AbsoluteValueOption.PERCENT);
      affectsOthers(absoluteValue);
    }

    if (getAlgo().isEdgeLengthEnabled()) {
      // link length
      lengthSelection = CollectionComboBoxFactory.getEdgeWeightComboBox();
      addOptionItem(lengthSelection, "link length");
      affectsOthers(lengthSelection);
    }

    if (getAlgo().isEdgeStrengthEnabled()) {
      // link strength
      strengthSelection = CollectionComboBoxFactory.getEdgeWeightComboBox();
      addOptionItem(strengthSelection, LINK_STRENGTH);
      affectsOthers(strengthSelection);
    }
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    CentralityAlgorithm algo = getAlgo();
    if (algo.isAbsoluteValueEnabled()) {
      // Unchecks and disables the standardize box when the algorithm can't standardize.
      absoluteValue.setStdEnabled(algo.isStandardizeEnabled());
      // Stripping before re-adding keeps suffixes from piling up or mixing: a target "Degree (%)"
      // switched to standardize becomes "Degree" and then "Degree (std)".
      clearTargetAttributeField();
      expandTargetAttributeField();
    }
  }

  @Override
  public void setParameters(Network net) {
    CentralityAlgorithm algo = getAlgo();

    if (algo.isAbsoluteValueEnabled()) {
      // With NONE both flags are false; a single enum constant lets at most one of them be true.
      algo.setStandardize(absoluteValue.getValue().isStd());
      algo.setAbsoluteValue(absoluteValue.getValue().isPercent());
    }

    // Without a length picker the algorithm still gets a length map, a uniform one built from the
    // network's edge attribute manager; strength below follows the same rule.
    if (algo.isEdgeLengthEnabled())
      algo.setEdgeLength((AttributeInterface) lengthSelection.getValue().getAttribute(net));
    else
      algo.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));

    if (algo.isEdgeStrengthEnabled())
      algo.setEdgeStrength((AttributeInterface) strengthSelection.getValue()
          .getAttribute(net));
    else
      algo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
  }

  /**
   * Set edge strength attribute name while the card is running
   */
  public void setEdgeStrength(String value) {
    // Guarded because strengthSelection is only created when the algorithm enables edge strength;
    // otherwise the call does nothing.
    if (getAlgo().isEdgeStrengthEnabled()) {
      strengthSelection.setValue(value);
    }

  }

  /**
   * Set edge length attribute name while the card is running
   */
  public void setEdgeLength(String value) {
    if (getAlgo().isEdgeLengthEnabled()) {
      lengthSelection.setValue(value);
    }

  }

  /**
   * Set standardize() value to true while the card is running
   */
  public void setStandardizeEnabled(boolean present) {
    // If the standardize box is disabled, setValue refuses STD and the current selection stays.
    if (getAlgo().isAbsoluteValueEnabled() && getAlgo().isStandardizeEnabled()) {
      absoluteValue.setValue(AbsoluteValueOption.STD);
    }
  }

  @Override
  public void becomesVisible() {
    // Updated before the super call, so the flag is already current for any work the base class
    // does.
    isVisible = true;
    super.becomesVisible();
  }

  @Override
  public void becomesInvisible() {
    isVisible = false;
    super.becomesInvisible();
  }

  private void clearTargetAttributeField() {
    String str = getTargetAttributeName();
    // replace removes every occurrence, including one in the middle of the name.
    str = str.replace(STD_ENDING, "");
    str = str.replace(PERCENT_ENDING, "");
    setTargetAttributeName(str);
  }

  private void expandTargetAttributeField() {
    String str = getTargetAttributeName();
    if (isVisible && getAlgo().isAbsoluteValueEnabled()) {
      // At most one of the two checks can pass, since the value is a single enum constant;
      // contains stops a second copy of the same suffix.
      if (absoluteValue.getValue().isStd() && !str.contains(STD_ENDING)) {
        str = str + STD_ENDING;
      }
      if (absoluteValue.getValue().isPercent() && !str.contains(PERCENT_ENDING)) {
        str = str + PERCENT_ENDING;
      }
    }
    // Written back even when nothing was appended, which leaves an invisible card with the
    // stripped name.
    setTargetAttributeName(str);
  }

  /**
   * Scaling choice read from the two checkboxes; NONE means neither is checked.
   */
  private enum AbsoluteValueOption {
    NONE, STD, PERCENT;
    private boolean isPercent() {
      return this == PERCENT;
    }

    private boolean isStd() {
      return this == STD;
    }
  }

  private static final class StandardizeOptionItem extends
      AbstractCaldeniaOptionItem<AbsoluteValueOption> {

    /**
     * Both boxes share gridy 0 and weightx 1, so they sit side by side in one row and split extra
     * width evenly, percentage first.
     */
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JCheckBox std;
    private final JCheckBox percent;

    private StandardizeOptionItem() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0, 3, 0, 3);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridy = 0;
      gbc.weightx = 1d;

      this.percent = new JCheckBox("percentage");
      panel.add(percent, gbc);
      this.std = new JCheckBox("standardize");
      panel.add(std, gbc);

      // Checking one box unchecks the other, keeping the two mutually exclusive while still
      // allowing both off; setSelected raises no ActionEvent, so the other listener is not
      // triggered.
      this.percent.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (percent.isSelected()) {
            std.setSelected(false);
          }
          // Fired on every click, whether the box was checked or unchecked.
          fireListenersValueChanged(false);
        }
      });

      this.std.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (std.isSelected()) {
            percent.setSelected(false);
          }
          fireListenersValueChanged(false);
        }
      });
    }

    public void setStdEnabled(boolean enabled) {
      // Unchecking before disabling stops getValue from reporting STD through a box the user can
      // no longer change.
      if (!enabled && this.std.isSelected()) {
        this.std.setSelected(false);
      }
      this.std.setEnabled(enabled);
    }

    @Override
    public JComponent getComponent() {
      return panel;
    }

    @Override
    public AbsoluteValueOption getValue() {
      // Percent wins if both boxes are ever checked; the listeners and setValue normally keep that
      // from happening.
      if (percent.isSelected())
        return AbsoluteValueOption.PERCENT;
      else if (std.isSelected()) {
        return AbsoluteValueOption.STD;
      } else
        return AbsoluteValueOption.NONE;
    }

    @Override
    public void setActiveNetworkSet(NetworkSet set) {/* nothing to do */}

    @Override
    public boolean setValue(AbsoluteValueOption value) {
      // Returns false and leaves both boxes unchanged when STD is requested while standardize is
      // disabled; NONE unchecks both. Programmatic setSelected fires no ActionEvent, so the
      // listeners are not notified here.
      if (value.isStd() && !std.isEnabled()) {
        return false;
      }
      this.percent.setSelected(value.isPercent());
      this.std.setSelected(value.isStd());
      return true;
    }

    @Override
    public CaldeniaOptionItemDeSerializer<AbsoluteValueOption> getDeSerializer() {
      // The universe is every AbsoluteValueOption constant, whatever the stored representation is.
      return new LimitedUniverseDeSerializer<AbsoluteValueOption>() {
        @Override
        protected Iterable<AbsoluteValueOption> getAllPossibleValues(
            String internalRepresentation) {
          return Arrays.asList(AbsoluteValueOption.values());
        }
      };
    }

  }

}
