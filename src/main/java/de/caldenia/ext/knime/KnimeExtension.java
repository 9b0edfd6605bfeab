/*
 * Registers the KNIME integration with the extension framework under the id "knime". When asked
 * for a console tab, it builds a KnimeControlComponent and adds that component's panel as the
 * "KNIME" tab.
 */
package de.caldenia.ext.knime;

import de.caldenia.base.Mediator;
import de.caldenia.ext.AbstractExtension;
import de.caldenia.util.ConfigurationManager;

import java.util.regex.Pattern;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class KnimeExtension extends AbstractExtension {

  public static final String ID = "knime";
  private static final Logger logger = Logger.getLogger(KnimeExtension.class);

  private KnimeControlComponent m_knimeComponent;

  public KnimeExtension(Mediator m) {
    super(m);
  }

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getFriendlyName() {
    return "KNIME";
  }

  @Override
  public void createConsoleTab(JTabbedPane parent) {
    // Each call creates a new component, and with it a new connection, replacing the reference
    // held here.
    m_knimeComponent = new KnimeControlComponent(mediator);
    parent.addTab("KNIME", m_knimeComponent.getComponent());
  }


  @Override
  public String getRequiredCaldeniaVersion() {
    // The running version, quoted as a regex, matches only itself, so this extension requires
    // exactly that caldenia version.
    return Pattern.quote(ConfigurationManager.getCaldeniaVersion());
  }
}
