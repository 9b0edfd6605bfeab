package de.caldenia.experimentalTests;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.gui.IOManager;
import de.caldenia.io.DOTHandler;
import de.caldenia.io.ImageOutputHandlerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Node;

/**
 * Utilities to simplify the storing of data to files.
 * 
 */
public class ExperimentUtils {

  /**
   * write a network to a PNG
   * 
   * @param ioManager
   *          the Manager to write the file
   * @param network
   *          the Network to write
   * @param bundle
   *          a NetworkBundle containing that network
   * @param pngFileName
   *          path and filename for the PNG
   */
  public static void writePNG(final IOManager ioManager, final Network network, final NetworkBundle bundle, String pngFileName) {
    // visually edges first so they do not cover nodes, usually ffor a PNG
    // when looking at a picture.
    final Graph2D g1 = network.getGraph2D();
    final Graph2DView vis = new Graph2DView(g1);
    ((DefaultGraph2DRenderer) vis.getGraph2DRenderer()).setDrawEdgesFirst(true);
    g1.setCurrentView(vis);

    // set up PNG writer
    final File fileForPNG = new File(pngFileName);
    ImageOutputHandlerFactory ioF = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG);

    // write
    ioManager.write(fileForPNG, ioF.getOutputHandler(), bundle, false);
  }

  /**
   * write a network to a graphml file
   * 
   * @param ioManager
   *          the Manager to write the file
   * @param bundle
   *          a NetworkBundle containing the network
   * @param file
   *          the file to write to
   */
  public static synchronized void writeGraphml(final IOManager ioManager, final NetworkBundle bundle, File file) {
    // Static synchronized: concurrent calls of this method run one at a time; writePNG does not
    // take this lock.
    ioManager.write(file, bundle);
  }

  /**
   * HACK! use SFDP layout on the input graph. Requires Graphviz, available at
   * http://graphviz.org/. Will only work if `sfdp` has been globally added to
   * execution paths on the computer.
   */
  public static void SFDP(Network network) {
    // use SFDP
    if (network == null)
      return;
    try {
      File f = null;
      f = File.createTempFile("graph", ".dot");
      // Only the input file is scheduled for deletion; the output file g stays after exit.
      f.deleteOnExit();
      System.out.println("File path: " + f.getAbsolutePath());

      File g = null;
      g = File.createTempFile("graph", ".dot");
      System.out.println("File path: " + g.getAbsolutePath());

      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));

      DOTHandler dotHandler = new DOTHandler();
      dotHandler.performWrite(out, network);

      // cmdExec reads output until the process closes it, so sfdp has normally finished before g
      // is read.
      cmdExec("sfdp -o" + g.getAbsolutePath() + " " + f.getAbsolutePath());
      HashMap<String, Node> equalityMap = new HashMap<>();

      // save the IDs of the original network
      String id;
      AttributeInterface<Node> ai = network.getNodeAttributeManager().getAttribute("id");
      Graph2D graph2 = network.getGraph2D();
      for (Node node : network.getGraph2D().getNodeArray()) {
        id = ai.getString(node);
        // Ids must be unique; for a duplicate id the map keeps only the last node.
        equalityMap.put(id, node);
      }
      /** 2. read the modified graph **/
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(g));

      Network newNetwork = Mediator.getInstance().createDummyNetwork();
      newNetwork.fireNetworkModificationPreEvent("sdsd");
      try {
        dotHandler.read(bis, newNetwork);
      } finally {
        // In finally so the post event always pairs with the pre event, even when reading fails.
        newNetwork.fireNetworkModificationPostEvent("sdsd");
      }

      // lay out the other one
      AttributeInterface<Node> ai2 = newNetwork.getNodeAttributeManager().getAttribute("id");
      Graph2D graph3 = newNetwork.getGraph2D();
      double x, y;
      for (Node node : graph3.getNodeArray()) {
        x = graph3.getCenterX(node);
        y = graph3.getCenterY(node);
        // set position of the node in network to position in sfdp
        graph2.setCenter(equalityMap.get(ai2.getString(node)), x, y);
      }

    } catch (Exception e) {
      // Any failure is printed and swallowed; positions already set stay applied.
      e.printStackTrace();
    }
  }

  /**
   * execute a command-line command
   * 
   * @param command
   *          the command
   * @return the result written to cmd
   */
  public static String cmdExec(String command) {
    String str = "";
    try {
      // exec(String) splits the command on whitespace, so arguments such as paths must not contain
      // spaces.
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      // Only standard output is collected; each line gets a trailing newline. On failure the text
      // read so far, possibly empty, is returned.
      while ((line = reader.readLine()) != null)
        str += line + '\n';
      reader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return str;
  }

}
