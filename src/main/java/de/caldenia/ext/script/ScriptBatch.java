package de.caldenia.ext.script;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.io.AttributeIOHandler;
import de.caldenia.io.OutputHandler;
import de.caldenia.util.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class ScriptBatch {
  private final List<ScriptPlayer> scripts = new ArrayList<>();
  private final List<String> exports = new ArrayList<>();
  private final Mediator mediator;
  private final File output;
  private final String suffix;
  private final boolean save;
  private final String nodeExport;
  private final String edgeExport;

  /**
   * Creates a new batch job. The export file names are built as follows: the last
   * <code>&#092;.[^.]*</code>, if present, is replaced by
   * &laquo; &lt;suffix&gt;.&lt;extension&gt;&raquo;, where &lt;extension&gt; is the export
   * file type extension, and &lt;suffix&gt; is, if present, written in the output file name
   * in this order.
   * 
   * @param mediator the {@link Mediator} object for the GUI
   * @param output the folder where output files are written, or {@code null} if the same
   *        folder as the input network file
   * @param suffix the optional suffix to be appended to each output file previous to the
   *        extension
   * @param save if {@code true}, results should be saved as a .graphml file
   * @param nodeExport output node attributes into a file with the specified extension
   * @param edgeExport output edge attributes into a file with the specified extension
   */
  public ScriptBatch(Mediator mediator, File output, String suffix, boolean save,
    String nodeExport, String edgeExport) {
    this.mediator = mediator;
    this.nodeExport = nodeExport;
    this.edgeExport = edgeExport;
    this.output = output;
    if (suffix != null) {
      // The leading space separates the suffix from the base name. Suffix "out" turns
      // "net.graphml" into "net out.csv" for a csv export.
      this.suffix = " " + suffix;
    } else {
      this.suffix = "";
    }
    this.save = save;
  }

  /**
   * Add another export format.
   * 
   * @param type export format to use for output
   */
  public void addExportFormat(String type) {
    exports.add(type);
  }

  /**
   * @param script
   * @throws InvalidScriptException
   * @throws FileNotFoundException
   * @see #addScript(java.io.InputStream)
   */
  public void addScript(String script) throws InvalidScriptException, FileNotFoundException {
    addScript(new FileInputStream(script));
  }

  /**
   * Add another script to run with the input network.
   * 
   * @param script the stream from which the script will be read
   * @throws InvalidScriptException if the script cannot be read
   */
  public void addScript(InputStream script) throws InvalidScriptException {
    scripts.add(new ScriptPlayer(mediator, script));
  }

  /**
   * Construct the output file based on the given input file name.
   * 
   * @param input the input network file
   * @param suffix the new file extension
   * @return the new output file
   *         see {@link #ScriptBatch(Mediator, File, String, boolean, String,
   *         String)}
   */
  private File getOutputFile(File input, String suffix) {
    // For example, input "a.b.graphml" with suffix "out" and extension "csv" gives "a.b out.csv".
    // Only the last extension is dropped, and a name without a dot is kept whole.
    File parent;
    if (output != null) {
      parent = output;
    } else {
      // For a bare file name this is null, and the result then resolves against the working
      // directory.
      parent = input.getParentFile();
    }

    String name = input.getName();
    name = name.replaceFirst("\\.[^.]*$", "");
    name += this.suffix + "." + suffix;

    return new File(parent, name);
  }

  /**
   * Run this batch job.
   * 
   * @param input network file to input
   * @throws IOException if the network file is not found or cannot be read, or if an
   *         exception occurred during script execution
   */
  public void run(File input) throws IOException {
    Network net = mediator.getIOManager().read(input, true);
    if (net == null) {
      throw new FileNotFoundException(input.getAbsolutePath());
    }

    NetworkBundle bundle = mediator.getBundle(net);

    // A view is assigned before any script runs.
    assignDummyView(net, mediator);

    try {
      // Scripts run in the order they were added, each one on the result of the previous one.
      for (ScriptPlayer script : scripts) {
        script.runScript(net);
      }
    } catch (InvalidScriptException e) {
      // A failing script ends the run before anything is exported or saved.
      throw new IOException("script crashed", e);
    }

    // Exports, attribute files and the GraphML copy all take their names from the input via
    // getOutputFile.
    for (String extension : exports) {
      OutputHandler handler =
        (OutputHandler) mediator.getIOManager().getHandlerByExtension(IOManager.IOOperation.EXPORT,
          extension);
      mediator.getIOManager().write(getOutputFile(input, extension), handler, bundle, false);
    }

    if (nodeExport != null) {
      FileOutputStream out = new FileOutputStream(getOutputFile(input, nodeExport));
      new AttributeIOHandler<Node>().write(out, net.getNodeAttributeManager());
    }
    if (edgeExport != null) {
      FileOutputStream out = new FileOutputStream(getOutputFile(input, edgeExport));
      new AttributeIOHandler<Edge>().write(out, net.getEdgeAttributeManager());
    }

    if (save) {
      File output = getOutputFile(input, "graphml");
      mediator.getIOManager().write(output, bundle);
    }
    bundle.setSaved();
    mediator.disposeNetwork(net);
  }

  /**
   * Create a view to be assigned to the Graph2D of the Network if none is present
   * by now.
   * 
   * @param net the Network to check for a view
   */
  public static void assignDummyView(Network net, Mediator mediator) {
    NetworkBundle b = mediator.getBundle(net);
    // An existing view is left as it is. Only a network without a view gets a new one.
    if (b.getView() == null) {
      Graph2DView view = new Graph2DView(net.getGraph2D());
      view.setGraph2DRenderer(new EngageableGraph2DRenderer());
      ConfigurationManager.applyProperties(view);
      net.getGraph2D().setCurrentView(view);
      b.setView(view, null);
    }
  }
}
