/*
 * Writes a two-node, one-link network to GraphML in a temporary folder and runs a ScriptBatch over
 * it with a script that does nothing and the csv export format. It then checks that a non-empty
 * csv lies beside the input.
 */
package de.caldenia.ext.script;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.calderio.graphml.h.Node;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The batch reads a network, plays the scripts and writes each export format beside it, as the
 * headless script runs do.
 */
public class ScriptBatchTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void runExportsTheNetworkWithLinks() throws Exception {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    Network net = mediator.createNetwork();
    Node a = net.getGraph2D().createNode();
    net.createEdge(a, net.getGraph2D().createNode(), true);
    File input = folder.newFile("net.graphml");
    assertTrue(mediator.getIOManager().write(input, mediator.getBundle(net)));

    // The export takes the input's base name, a space and the suffix "out", which gives the net
    // out.csv checked below.
    ScriptBatch batch = new ScriptBatch(mediator, null, "out", false, null, null);
    batch.addScript(new ByteArrayInputStream(
        "<caldenia-script version=\".*\"/>".getBytes(StandardCharsets.UTF_8)));
    batch.addExportFormat("csv");
    batch.run(input);
    assertTrue(new File(folder.getRoot(), "net out.csv").length() > 0);
  }
}
