package de.caldenia.ext;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;
import de.caldenia.visualization.layout.tasks.QuickLayoutTask;

import java.util.List;

import solnedex.SolneDex;

/**
 * Asynchronous process of loading a SolneDex and integrating it into
 * caldenia. Subclasses have to implement {@link #getSolneDex()} to do the
 * work. getSolneDex will be invoked in the background.
 */
public abstract class AbstractSolneDexImportTask implements Task {
  private final Mediator mediator;
  private final boolean doQuickLayout;
  private Network netz;

  public AbstractSolneDexImportTask(Mediator mediator,
      boolean doQuickLayout) {
    this.mediator = mediator;
    this.doQuickLayout = doQuickLayout;
  }

  protected Mediator getMediator() {
    return mediator;
  }

  public List<Network> getDependentNetworks() {
    return null;
  }

  public List<NetworkCollection> getDependentNetworkCollections() {
    return null;
  }

  public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
    return null;
  }

  public boolean prepare(TaskState taskstate) {
    return true;
  }

  /**
   * Implementations have to do whatever is necessary to obtain the network
   * represented as a SolneDex. If obtaining the SolneDex fails,
   * implementations may throw an exception (i.e. this method has the same
   * contract as Task#doWorkInBackground).
   * 
   * This method will be invoked in the background.
   * 
   * @return the SolneDex, together with the network name
   */
  protected abstract Pair<SolneDex, String> getSolneDex();

  /**
   * Runs in the background. The network is built but not registered here; it reaches the mediator
   * only in done().
   */
  public void doWorkInBackground(TaskState taskstate) {
    Pair<SolneDex, String> content = getSolneDex();
    // A cancel that arrives while getSolneDex runs skips network creation, leaving netz
    // null.
    if (taskstate.isCancelled()) {
      return;
    }
    netz =
        SolneDexConnector
            .createUnregisteredNetwork(content.getFirst(),
                content.getSecond(), mediator);
  }

  public void done(CompletionStatus status, TaskState taskstate) {
    // A cancelled import reports neither success nor failure.
    if (taskstate.isCancelled()) {
      return;
    }
    Throwable th = status.getUnderlyingReason();
    // A null network without an exception also counts as failure, so onImportFailure may receive
    // null.
    if (th != null || netz == null) {
      onImportFailure(th);
    } else {
      mediator.setNetwork(netz);
      // Mode selection happens only when the mediator has a window.
      if (mediator.getWindow() != null) {
        mediator.getWindow().doModeSelect();
      }
      // Quick layout is queued only after the network is set, so it runs on the network already
      // shown.
      if (doQuickLayout) {
        mediator.getTaskManager().addTask(new QuickLayoutTask(netz, false));
      }
    }
  }

  /**
   * Implementations do whatever has to be done on completion fails. Either
   * {@link #getSolneDex()} or the creation of a Network from a
   * SolneDex failed with the given exception.
   */
  protected abstract void onImportFailure(Throwable th);
}
