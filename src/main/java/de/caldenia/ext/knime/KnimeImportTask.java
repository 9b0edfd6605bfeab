/*
 * Feeds a graph received from KNIME, paired with the KNIME id, into the base class's SolneDex
 * import, which does the conversion to a network. A failed conversion is logged together with its
 * cause.
 */
package de.caldenia.ext.knime;

import de.caldenia.base.Mediator;
import de.caldenia.ext.AbstractSolneDexImportTask;
import de.caldenia.tasks.Task;
import de.caldenia.util.GeneralPair;
import de.caldenia.util.Pair;

import org.apache.log4j.Logger;

import solnedex.SolneDex;

/**
 * Imports a SolneDex received from KNIME as a caldenia network.
 */
public class KnimeImportTask extends AbstractSolneDexImportTask {
  private static final Logger LOGGER = Logger.getLogger(KnimeImportTask.class);

  private SolneDex solneDex = null;

  public KnimeImportTask(Mediator mediator, SolneDex solneDex) {
    super(mediator, true);
    this.solneDex = solneDex;
    // A null graph is rejected here, so getSolneDex never hands a null graph to the base import.
    if(solneDex == null) {
      throw new IllegalArgumentException("solneDex must not be null");
    }
  }

  @Override
  public String getName() {
        return "tasks.ext.knime.import.title";
  }


  @Override
  public String getDescription() {
    return "tasks.ext.knime.import.description";
  }

  @Override
  public void done(Task.CompletionStatus completionStatus, Task.TaskState taskState) {
    // Adds nothing to the base completion handling.
    super.done(completionStatus, taskState);
  }


  @Override
  protected Pair<SolneDex, String> getSolneDex() {
    return new GeneralPair<SolneDex, String>(solneDex, KnimeConnection.KNIME_ID);
  }

  @Override
  protected void onImportFailure(Throwable t) {
    LOGGER.error("Failed to convert transport graph into caldenia network", t);
  }

}
