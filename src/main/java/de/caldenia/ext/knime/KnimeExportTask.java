/*
 * Runs as a task that converts one network into a SolneDex under the KNIME id and pushes it onto
 * the connection's send queue, where the socket listener will hand it to the next KNIME fetch.
 * Cancellation is checked before and after the conversion, so a cancelled task enqueues nothing.
 * done notifies the connection's state listeners whatever the completion status, so the on-screen
 * queue count is refreshed.
 */
package de.caldenia.ext.knime;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.ext.SolneDexConnector;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import solnedex.SolneDex;

/**
 * Background task that converts a network into a SolneDex and appends it to the connection's
 * send queue.
 */
public class KnimeExportTask implements Task {
  private static final Logger LOGGER = Logger.getLogger(KnimeExportTask.class);

  private final Network network;
  private final KnimeConnection connection;

  public KnimeExportTask(Network network, KnimeConnection connection) {
    this.network = network;
    this.connection = connection;
  }

  @Override
  public String getName() {
    return "tasks.ext.knime.export.title";
  }

  @Override
  public String getDescription() {
    return "tasks.ext.knime.export.description";
  }

  @Override
  public List<Network> getDependentNetworks() {
    return Collections.singletonList(network);
  }

  @Override
  public List<NetworkCollection> getDependentNetworkCollections() {
    return null;
  }

  @Override
  public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
    return null;
  }

  @Override
  public boolean prepare(TaskState taskState) {
    // No setup is needed, so preparation always succeeds.
    return true;
  }

  @Override
  public void doWorkInBackground(TaskState taskState) {
    if (taskState.isCancelled()) {
      return;
    }
    SolneDex graph = createSolneDex(network);
    if (taskState.isCancelled()) {
      return;
    }
    connection.pushQueue(graph);
    LOGGER.info("network enqueued for sending to KNIME");
  }

  @Override
  public void done(CompletionStatus completionStatus, TaskState taskState) {
    // Runs for every completion status, including cancellation, so the queue count shown is
    // refreshed even when nothing was added.
    connection.fireStateChanged();
  }

  private SolneDex createSolneDex(Network network) {
    return SolneDexConnector.createSolneDex(network, KnimeConnection.KNIME_ID);
  }
}
