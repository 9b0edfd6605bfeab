package de.caldenia.ext.script;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractChooseCard;
import de.caldenia.gui.tabs.AbstractTabCard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Records all runs on caldenia <code>AlgorithmCards</code> while active and writes the executed runs
 * as a {@link Script} instance.
 */
public class ScriptRecorder {

  private static final Logger logger = Logger.getLogger(ScriptRecorder.class);

  /**
   * The last recording.
   */
  private final Script script;

  /**
   * The map of loaded cards. Required for initializing the {@link Script}.
   */
  private final Map<String,AbstractTabCard> rootMap;

  /**
   * Whether the Recorder is active or not.
   */
  private boolean active;
  
  /**
   * Default constructor.
   * Records all actions on the {@link AbstractAlgorithmCard}s that are contained
   * in the card index of the {@link de.caldenia.base.Mediator}.
   * @throws InvalidScriptException
   *           if the script cannot be created.
   *           
   */
  public ScriptRecorder(Mediator mediator) throws InvalidScriptException {
    // These are the window's card instances, the ones whose apply buttons the user presses.
    this.rootMap = mediator.getWindow().getRootCards();
    // One script serves the recorder's whole lifetime, so deactivating and reactivating keeps
    // appending to it.
    this.script = new Script(rootMap);
  }

  /**
   * Activates or deactivates the recorder.
   * @param active
   *        if <code>true</code>, all algorithms are recorded.
   */
  public void setActive(boolean active) {
    // Listeners change only when the state changes, so calling this twice with true never
    // registers the listener twice.
    if(this.active != active) {
      setActive(rootMap,active);
    }
    this.active = active;
  }
  
  private void setActive(Map<String, ? extends AbstractTabCard> map, boolean active) {
    for(AbstractTabCard card: map.values()) { 
      if(card instanceof AbstractAlgorithmCard) {
        AbstractAlgorithmCard aCard = (AbstractAlgorithmCard) card;
        if(active) {
          aCard.addApplyButtonListener(listener);
        } else {
          aCard.removeApplyButtonListener(listener);
        }
      } else if (card instanceof AbstractChooseCard) {
        AbstractChooseCard cCard = (AbstractChooseCard) card;
        // Mirrors Script.buildTree. Only algorithm cards get the listener.
        setActive(cCard.getChildCards(),active);
      }
    }
  }

  /**
   * Returns this recorder's document that contains the executed runs.
   * @return this recorder's {@link Script} object.
   */
  
  public Script getScript() {
    return script;
  }
  
  /* The Listener recording the cards' settings.
   */
  private final ActionListener listener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The listener is registered only on algorithm cards, so the source is always one.
      AbstractAlgorithmCard card = (AbstractAlgorithmCard) e.getSource();
      try {
        // Options are written into the document at apply time, so later changes on the card do not
        // alter this entry.
        ScriptAlgo scriptAlgo = new ScriptAlgo(card, script.getDocument());
        scriptAlgo.storeOptions();
        script.add(scriptAlgo);
      } catch (InvalidScriptException ex) {
        // Only logged, so a failed recording never stops the apply action itself.
        logger.error("failed to record action", ex);
      }
    }
  };
}
