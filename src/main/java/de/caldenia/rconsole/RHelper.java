/*
 * Moves graphs between the application and an R session over an Rserve connection, and evaluates R
 * expressions typed into a console. loadNetwork and transferNetwork each queue an anonymous Task
 * on the mediator's task manager and return at once; the result reaches the caller only through
 * the CommandCallBack. The background work runs the private helpers in a fixed order: nodes, then
 * edges, then node, edge and network attributes. Non-fatal problems from every helper go into one
 * RWarnings instance per task, which is written to the warning writer at the end. Sending stages
 * every column as a temporary R vector, builds the graph with a single graph.data.frame call, then
 * removes the vectors; loading maps R vertex and edge positions directly onto array positions.
 */
package de.caldenia.rconsole;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.attributes.NetworkAttributeManager;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rconsole.commands.CommandCallBack;
import de.caldenia.rconsole.generalConsole.ConsoleWriter;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;
import de.caldenia.visualization.layout.tasks.QuickLayoutTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;
import org.calderio.graphml.P.Graph2D;

// provides a few communication methods used for sending networks
// to R and back
public class RHelper {

  /**
   * Only static helpers exist here, so the constructor is private to block instantiation.
   */
  private RHelper() {
  }

  /**
   * Passed to both the pre and the post modification event that bracket the whole load.
   */
  private static final String NME_ID = "read network from R";

  private static final Logger logger = Logger.getLogger(RHelper.class);

  /**
   * Prepended to the R name of every temporary node vector; transferNetwork strips exactly this
   * many characters to get the column name, so tmp.node.weight becomes column weight.
   */
  private static final String NODE_SUFFIX = "tmp.node.";

  /**
   * Prepended to every temporary edge attribute vector and stripped by length in the same way to
   * name the edge data.frame column.
   */
  private static final String EDGE_SUFFIX = "tmp.edge.";

  /**
   * The text is stored in the R variable .tmp. and then parsed and evaluated inside
   * try(silent=TRUE), so R errors come back as a try-error value instead of a Java exception.
   * Returns "" when there is no connection, null after an R error (the message goes to ec), and
   * the captured text, or "" without capture, on success. After a Java-side exception s was never
   * reassigned, so the caller gets "" rather than null.
   */
  public static String returningEval(String expr, RConnection con, boolean capture, ConsoleWriter ec) {
    if (con == null) {
      return "";
    }
    String s = new String();
    try {
      if (capture) {
        // The expression is stored as an R string, not run yet; for expr 1+1 the stored text is
        // paste(capture.output(print(1+1)),collapse="\n"), which turns printed output into one
        // newline-joined string.
        con.assign(".tmp.", "paste(capture.output(print(" + expr + ")),collapse=\"\\n\")");
      } else {
        con.assign(".tmp.", expr);
      }
      // parse turns the stored string back into code, so the same line handles both the wrapped
      // and the plain expression.
      REXP rexp = con.parseAndEval("try(eval(parse(text=.tmp.)),silent=TRUE)");
      String errorString = "";
      if (rexp.inherits("try-error")) {
        // The try-error text is split on " : " and only the second piece is kept as the message
        // shown to the user.
        String[] parts = rexp.asString().split(" : ");
        errorString = parts[1];
        String prefix = "Error : " + errorString;
        String toRemove = "paste(capture.output(print(";
        // Removes the first occurrence of the capture wrapper from the message, so the user sees
        // their own expression rather than the generated paste call.
        int index = prefix.indexOf(toRemove);
        if (index != -1) {
          prefix = prefix.substring(0, index) + prefix.substring(index + toRemove.length());
        }
        ec.write(prefix);
        return null;
      }
      // Without capture the value of the evaluation is discarded and only its side effects in R
      // remain.
      if (capture) {
        s = rexp.asString();
      } else {
        s = "";
      }
    } catch (RserveException e) {
      // Exceptions are only reported to the writer and printed; they are not rethrown to the
      // caller.
      ec.write("Rserve Exception");
      e.printStackTrace();
    } catch (REXPMismatchException e) {
      ec.write("REXP Missmatch Exception");
      e.printStackTrace();
    } catch (REngineException e) {
      ec.write("REngine Exception");
      e.printStackTrace();
    }
    return s;
  }

  // initiates loading the network into caldenia. Errors are printed
  // to console writers, the callback is used to signal if the process was
  // sucsessful
  public static void loadNetwork(Mediator mediator, RConnection rCon, final String netName,
      final ConsoleWriter errorWriter, final ConsoleWriter warningWriter, final CommandCallBack<? super String> callBack) {
    // The task keeps the new network in a field, because doWorkInBackground creates it and done
    // publishes it afterwards.
    Task loadNetworkTask = new Task() {

      // Null until doWorkInBackground runs; done reads it only on the success path.
      private Network net;

      // Shared by every loading helper of this task and flushed once by printWarnings in the
      // finally block.
      private final RWarnings warnings = new RWarnings();

      @Override
      public String getName() {
        return "tasks.io.r.receivenetwork.name";
      }

      @Override
      public String getDescription() {
        return "tasks.io.r.receivenetwork.name";
      }

      // The network this task creates does not exist when the task is queued, so no dependent
      // networks are named.
      @Override
      public List<Network> getDependentNetworks() {
        return null;
      }

      @Override
      public List<NetworkCollection> getDependentNetworkCollections() {
        return null;
      }

      @Override
      public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
        return null;
      }

      // Nothing has to be checked before the background work, so preparation always succeeds.
      @Override
      public boolean prepare(TaskState taskState) {
        return true;
      }

      // Cancellation is checked after each R round trip and ends the work with a plain return. The
      // finally block still fires the post event and prints warnings in that case. Failures while
      // reading nodes, edges or the direction flag are rethrown so done can report them. The
      // attribute helpers catch their own errors, so a bad attribute leaves the rest of the load
      // running.
      @Override
      public void doWorkInBackground(TaskState taskState) throws REXPMismatchException, REngineException {
        net = mediator.createDummyNetwork();

        // register that this creates a new Network
        net.fireNetworkModificationPreEvent(NME_ID);
        try {
          Graph2D graph = net.getGraph2D();
          try {
            // get number of nodes
            REXP nodeNumberString = rCon.parseAndEval("vcount(" + netName + ")");
            if (taskState.isCancelled()) {
              return;
            }
            // initialize network with correct number of nodes
            int nodeNumber = nodeNumberString.asInteger();
            // Creates exactly vcount nodes so that nodearray index i stands for R vertex i+1.
            for (int i = 0; i < nodeNumber; i++) {
              graph.createNode();
            }
            // fetch all nodes to create correct links
            Node[] nodearray = graph.getNodeArray();

            // get edge list
            REXP edgeList = rCon.parseAndEval("get.edgelist(" + netName + ", names=FALSE)");
            if (taskState.isCancelled()) {
              return;
            }
            // loop through edge list and create edges
            int[] edges = edgeList.asIntegers(); // {source1, source2 , ...
                                                 // target1, target2, ...}
            int linkNumber = edges.length / 2;
            // get.edgelist returns an m x 2 matrix and asIntegers gives it column by column, all
            // sources first and then all targets. Edges 1->2 and 2->3 give {1,2,2,3} and
            // linkNumber 2. Edge 0 joins nodearray[0] to nodearray[1], and edge 1 joins
            // nodearray[1] to nodearray[2]; the minus one converts R's 1-based vertex ids.
            for (int i = 0; i < linkNumber; i++) {
              graph.createEdge(nodearray[edges[i] - 1], nodearray[edges[linkNumber + i] - 1]);
            }
          } catch (REngineException e) {
            errorWriter.write("ERROR: REngine Exception while loading nodes and links");
            logger.error("REngine Exception while loading nodes and links", e);
            // Rethrown after reporting so the task completes with an underlying reason and done
            // takes the failure branch.
            throw e;
          } catch (REXPMismatchException e) {
            errorWriter.write("ERROR: REXP Mismatch Exception" + " while loading nodes and links");
            logger.error("REXP Mismatch Exception" + " while loading nodes and links", e);
            throw e;
          }
          if (taskState.isCancelled()) {
            return;
          }

          // Node attributes are loaded before edge attributes; both only read R and write into the
          // already built graph.
          loadNodeAttributes(rCon, net, netName, errorWriter, warningWriter, warnings);
          if (taskState.isCancelled()) {
            return;
          }
          loadEdgeAttributes(rCon, net, netName, errorWriter, warningWriter, warnings);

          if (taskState.isCancelled()) {
            return;
          }
          try {
            REXP isDirectedString = rCon.parseAndEval("is.directed(" + netName + ")");
            if (taskState.isCancelled()) {
              return;
            }
            boolean isDirected = false;
            // is.directed yields an R logical whose first byte is 1 for TRUE; the R graph carries
            // one flag, so every edge receives the same value.
            if (isDirectedString.asBytes()[0] == 1) {
              isDirected = true;
            }
            Edge[] edgearray = net.getGraph2D().getEdgeArray();
            for (Edge element : edgearray) {
              net.setDirected(element, isDirected);
            }
          } catch (REngineException e) {
            errorWriter.write("ERROR: REngine Exception while loading is.directed flag");
            logger.error("REngine Exception while loading is.directed flag", e);
            throw e;
          } catch (REXPMismatchException e) {
            errorWriter.write("ERROR: REXP Mismatch Exception" + " while loading is.directed flag");
            logger.error("REXP Mismatch Exception while loading is.directed flag", e);
            throw e;
          }
          if (taskState.isCancelled()) {
            return;
          }
          // TODO remove dependecy on R_id

          loadNetworkAttributesFromR(net, rCon, netName, errorWriter, warningWriter, warnings);

          // Called only after all attributes are in place, and skipped entirely on cancellation or
          // exception.
          net.initializeNetwork();
        } finally {
          // Runs on cancellation and on exceptions too, so every pre event is matched by a post
          // event.
          net.fireNetworkModificationPostEvent(NME_ID);
          printWarnings();
        }
      }

      // Writes all collected warnings as one message, and only if at least one was recorded.
      private void printWarnings() {
        if (warnings.existsWarnings()) {
          warningWriter.write(warnings.toString());
        }

      }

      @Override
      public void done(CompletionStatus completionStatus, TaskState taskState) {
        Throwable t = completionStatus.getUnderlyingReason();
        // Success needs all three: the task was not cancelled, it reached WORKDONE, and no
        // throwable was recorded.
        boolean ok = !taskState.isCancelled() && completionStatus.getState() == CompletionStateValue.WORKDONE && t == null;
        if (ok) {
          // On success the network becomes current, a quick layout task is queued for it, and the
          // R variable name becomes its temporary title.
          mediator.setNetwork(net);
          mediator.getWindow().doModeSelect();
          mediator.getTaskManager().addTask(new QuickLayoutTask(net, false));
          mediator.setPaintEnabled(true);
          mediator.getBundle(net).setTemporaryName(netName);
          mediator.getWindow().updateTitle();

          AttributeManager nam = net.getNodeAttributeManager();
          // The label attribute is cleared first and then set to id, the attribute that
          // loadNodeAttributes tries to fill from R's vertex names.
          nam.setLabelAttribute((String) null);
          nam.setLabelAttribute("id");

          callBack.done();
        } else {
          // A cancelled task without a throwable gets only a warning; a failed state with neither
          // a throwable nor cancellation writes nothing, but callBack.failed is still called.
          if (t != null) {
            errorWriter.write("ERROR: Loading network from R failed");
            logger.error("Loading network from R failed", t);
          } else if (taskState.isCancelled()) {
            warningWriter.write("Loading network cancelled");
          }
          callBack.failed();
        }

      }

    };

    // The method returns as soon as the task is queued; success or failure is reported later
    // through callBack.
    mediator.getTaskManager().addTask(loadNetworkTask);
  }

  // transfer a caldenia network into R
  public static void transferNetwork(Mediator mediator, String netRName, Network net, RConnection rCon, ConsoleWriter errorWriter,
      ConsoleWriter warningWriter, CommandCallBack<? super String[]> callBack) throws REngineException {
    // Same task shape as loadNetwork, but the source network is declared as a dependency and
    // success is tracked in the complete flag.
    mediator.getTaskManager().addTask(new Task() {

      private final RWarnings warnings = new RWarnings();

      // Set only after the graph and its network attributes were sent; cancellation or an
      // exception leaves it false, so done calls failed.
      private boolean complete;

      @Override
      public String getName() {
        return "tasks.io.r.sendnetwork.name";
      }

      @Override
      public String getDescription() {
        return "tasks.io.r.sendnetwork.name";
      }

      @Override
      public List<Network> getDependentNetworks() {
        // Declares the network being read as the task's only dependency.
        return Collections.singletonList(net);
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
        return true;
      }

      @Override
      public void doWorkInBackground(TaskState taskState) throws REngineException {
        // The R variable name is cleaned like any attribute name; for example my net becomes
        // my_net, and a warning records the change.
        String correctNetName = checkNameSyntax(netRName, "network name", errorWriter, warningWriter, warnings);
        // The result is set before any transfer happens, so it holds the message and the cleaned R
        // name even when the send later fails.
        callBack.returnObject = new String[] { "Network " + correctNetName + " send to R", correctNetName };

        // Kept null until created so that cleanUp in the finally block skips lists that were never
        // filled.
        ArrayList<String> nodeList = null;
        ArrayList<String> linkList = null;
        try {

          if (taskState.isCancelled()) {
            return;
          }
          // create temporary vectors for node names
          nodeList = sendNodesToR(net, rCon, errorWriter, warningWriter, warnings);

          if (taskState.isCancelled()) {
            return;
          }
          // generate temporary vectors for links
          boolean[] mixed = new boolean[1];
          linkList = sendEdgesToR(net, rCon, mixed, errorWriter, warningWriter, warnings);

          if (taskState.isCancelled()) {
            return;
          }
          // create command for creating the network
          StringBuilder sb = new StringBuilder(correctNetName + " <- graph.data.frame(");
          // add the link information to the command
          sb.append("data.frame(from=").append(linkList.get(0)).append(", to=").append(linkList.get(1));
          // The first two link entries are the from and to vectors; each later entry becomes a
          // named edge column, such as w=tmp.edge.w.
          for (int i = 2; i < linkList.size(); i++) {
            sb.append(",").append(linkList.get(i).substring(EDGE_SUFFIX.length())).append("=").append(linkList.get(i));
          }
          // directed=TRUE whenever at least one edge is directed; an all-undirected graph, and a
          // graph without edges, is sent with FALSE.
          String mixedBoolean = "FALSE";
          if (mixed[0]) {
            mixedBoolean = "TRUE";
          }
          sb.append("), directed=").append(mixedBoolean).append(", vertices=");
          sb.append("data.frame(");
          for (String element : nodeList) {
            sb.append(element.substring(NODE_SUFFIX.length())).append("=").append(element).append(",");
          }
          // nodeList always starts with tmp.node.name, so the last character is a trailing comma.
          // With edge attribute w and node attribute label, the result is g <-
          // graph.data.frame(data.frame(from=tmp.from, to=tmp.to,w=tmp.edge.w), directed=TRUE,
          // vertices=data.frame(name=tmp.node.name,label=tmp.node.label)).
          StringBuilder finalSb = new StringBuilder(sb.substring(0, sb.length() - 1));
          finalSb.append("))");

          // Builds the graph in R in one evaluation; network attributes can only be added after
          // this variable exists.
          rCon.voidEval(finalSb.toString());

          if (taskState.isCancelled()) {
            return;
          }
          // sendNetworkAttributesToR always returns true, so reaching this line marks the transfer
          // complete.
          complete = sendNetworkAttributesToR(net, rCon, correctNetName, errorWriter, warningWriter, warnings);

          // clean up, remove the temporary vectors from R
          cleanUp(nodeList, linkList, rCon);

        } catch (REngineException e) {
          errorWriter.write("ERROR: REngine Exception while sending the network");
          throw e;
        } finally {
          printWarnings();
          // Runs on every exit, including early cancellation returns and exceptions, so the
          // temporary vectors are removed whatever happened.
          cleanUp(nodeList, linkList, rCon);
        }
      }

      @Override
      public void done(CompletionStatus completionStatus, TaskState taskState) {
        Throwable t = completionStatus.getUnderlyingReason();
        // Success requires the complete flag and no throwable; a cancelled task never sets the
        // flag.
        if (complete && t == null) {
          callBack.done();
        } else {
          // Only a clean cancellation is reported as a warning; any other unfinished run, even one
          // without a throwable, is reported as an error.
          if (t == null && taskState.isCancelled()) {
            warningWriter.write("sending network cancelled");
          } else {
            errorWriter.write("ERROR: sending network to R failed");
            logger.error("sending network to R failed", t);
          }
          callBack.failed();
        }
      }

      private void printWarnings() {
        if (warnings.existsWarnings()) {
          warningWriter.write(warnings.toString());
        }

      }
    });
  }

  // subroutine for loading edge attributes
  private static void loadEdgeAttributes(RConnection rCon, Network net, String netName, ConsoleWriter lc,
      ConsoleWriter warningWriter, RWarnings warnings) {
    // For each edge attribute listed by R, fetches its value vector, creates a local attribute
    // typed from the R value and assigns the values by position. Value i goes to edge i of the
    // edge array, which matches the order the edges were created from get.edgelist. Only a string
    // vector from list.edge.attributes is processed; any other result type loads nothing. An
    // exception stops the remaining edge attributes but is not rethrown.
    try {
      REXP temp1 = rCon.parseAndEval("list.edge.attributes(" + netName + ")");
      AttributeManager<?> attrMan = net.getEdgeAttributeManager();
      // if the edge list is empty, don't do anything
      if (temp1.isString()) {
        String[] attList = temp1.asStrings();
        AttributeInterface newAtt = null;
        for (String element : attList) {
          // TODO: what happens, if there already is an attribute with this
          // name?
          REXP temp2 = rCon.parseAndEval("get.edge.attribute(" + netName + ", \"" + element + "\")");
          // if the attribute is neither numeric nor a string ad a warning
          // and continue
          if (!(temp2.isNumeric() || temp2.isString() || temp2.isInteger())) {
            // Values that are neither string, numeric nor integer are skipped and recorded under
            // warning code 4.
            warnings.add(element, 4);
            continue;
          }
          // String is tested first, then numeric, then integer, and the first match decides the
          // type, so a value reporting both numeric and integer becomes Decimal.
          if (temp2.isString()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Text);
          } else if (temp2.isNumeric()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Decimal);
          } else if (temp2.isInteger()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Integer);
          }
          // Fetched again for each attribute; the graph does not change during attribute loading.
          Edge[] edgearray = net.getGraph2D().getEdgeArray();
          if (temp2.isNumeric()) {
            // asDoubles is called on every pass, and its length bounds the loop, so the R vector
            // length decides how many edges receive a value.
            for (int i = 0; i < temp2.asDoubles().length; i++) {
              newAtt.set(edgearray[i], temp2.asDoubles()[i]);
            }
          } else if (temp2.isInteger()) {
            for (int i = 0; i < temp2.asIntegers().length; i++) {
              newAtt.set(edgearray[i], temp2.asIntegers()[i]);
            }
          }
          if (temp2.isString()) {
            for (int i = 0; i < temp2.asStrings().length; i++) {
              newAtt.set(edgearray[i], temp2.asStrings()[i]);
            }
          }

        }
      }
    } catch (REngineException e) {
      // Errors are written and printed here, so loadNetwork continues with edge direction and
      // network attributes.
      lc.write("ERROR: REngineException while loading edge" + " attributes");
      e.printStackTrace();
    } catch (REXPMismatchException e) {
      lc.write("ERROR: REXP Mismatch Exception" + " while loading edge attributes");
      e.printStackTrace();
    }
  }

  // subroutine for loading node attributes
  private static void loadNodeAttributes(RConnection rCon, Network net, String netName, ConsoleWriter lc, ConsoleWriter warningWriter,
      RWarnings warnings) {
    // Same position-based loading as loadEdgeAttributes, applied to vertices. The R vertex
    // attribute name gets special handling so it can become the ID attribute.
    try {
      // the R vertex attribute 'name' is stored as R_id and used for the
      // id attribute. If there is no 'name' in the network, the warning
      // "id generated" is added

      String wasGenerated = "R_id";

      // Set only when a usable name attribute was loaded as R_id; checked after the loop to decide
      // how the ID attribute is filled.
      boolean nameExists = false;
      REXP temp1 = rCon.parseAndEval("list.vertex.attributes(" + netName + ")");
      AttributeManager<?> attrMan = net.getNodeAttributeManager();
      // if the vertex list is empty, don't do anything
      if (temp1.isString()) {
        String[] attList = temp1.asStrings();
        AttributeInterface newAtt = null;
        // loop through attribute list
        for (String element : attList) {
          REXP temp2 = rCon.parseAndEval("get.vertex.attribute(" + netName + ", \"" + element + "\")");
          // if the attribute is neither numeric nor a string ad a warning to
          // the console
          // reader and
          // continue
          if (!(temp2.isNumeric() || temp2.isString() || temp2.isInteger())) {
            // Unusable vertex attributes are skipped under warning code 0, and that includes name,
            // which then stays unrecorded.
            warnings.add(element, 0);
            continue;
          }
          // The rename happens after the type check, so a name attribute of an unusable type
          // leaves nameExists false.
          if (element.equals("name")) {
            element = wasGenerated;
            nameExists = true;
          }
          if (temp2.isString()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Text);
          } else if (temp2.isNumeric()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Decimal);
          } else if (temp2.isInteger()) {
            newAtt = attrMan.createAttribute(element, AttributeStructure.AttributeType.Integer);
          }

          // Value i goes to node i, which matches R vertex i+1 because nodes were created in
          // vertex order.
          Node[] nodearray = net.getGraph2D().getNodeArray();
          if (temp2.isNumeric()) {
            for (int i = 0; i < temp2.asDoubles().length; i++) {
              newAtt.set(nodearray[i], temp2.asDoubles()[i]);
            }
          } else if (temp2.isInteger()) {
            for (int i = 0; i < temp2.asIntegers().length; i++) {
              newAtt.set(nodearray[i], temp2.asIntegers()[i]);
            }
          }
          if (temp2.isString()) {
            for (int i = 0; i < temp2.asStrings().length; i++) {
              newAtt.set(nodearray[i], temp2.asStrings()[i]);
            }
          }
        }
      }

      // if the name attribute wasn't used as id attribute,
      // generate one
      if (!nameExists) {
        // Without a usable name attribute, an id-generated warning with code 1 is recorded and the
        // ID attribute is left unfilled from R.
        warnings.add("id generated", 1);
      } else {
        // Tries to fill the ID attribute from R_id; a false result is recorded as an id-generated
        // warning with code 2.
        boolean usedName = net.getNodeAttributeManager().getIDAttribute()
            .setFrom((Attribute) net.getNodeAttributeManager().getAttribute("R_id"));
        if (!usedName) {
          warnings.add("id generated", 2);
        }

      }

    } catch (REngineException e) {
      // Logged and not rethrown, so the load continues with whatever node attributes were created
      // before the error.
      lc.write("error while loading node attributes");
      logger.error("rengine exception while loading node attributes: " + e.getMessage(), e);

    } catch (REXPMismatchException e) {
      lc.write("error while loading node attributes");
      logger.error("error while loading node attributes: " + e.getMessage(), e);
    }
  }

  // subroutine for loading network attributes
  private static void loadNetworkAttributesFromR(Network net, RConnection rCon, String netName, ConsoleWriter lc,
      ConsoleWriter warningWriter, RWarnings warnings) {
    // loading network attributes : checks for missing attributes, assigns
    // values to the once they find
    REXP attList = null;
    // A failure here leaves attList null, which skips network attributes entirely.
    try {
      attList = rCon.parseAndEval("list.graph.attributes(" + netName + ")");
    } catch (REngineException e1) {
      lc.write("ERROR: REngine Exception while loading the" + " network attribute list");
      e1.printStackTrace();
    } catch (REXPMismatchException e1) {
      lc.write("ERROR: REXP Missmatch Exception while" + " loading the network attribute list");
      e1.printStackTrace();
    }

    if (attList != null && attList.isString()) {

      NetworkAttributeManager nam = (NetworkAttributeManager) net.getNetworkAttributeManager();
      NetworkAttribute att = null;
      // all attribute atts will be rerieved from R
      try {
        // Unlike the node and edge loaders, integer is tested before numeric here, so R integers
        // become Integer attributes. asString, asInteger and asDouble keep only the first element
        // of a vector value.
        for (String astring : attList.asStrings()) {
          REXP attValue = rCon.parseAndEval("get.graph.attribute(" + netName + ", \"" + astring + "\")");
          if (attValue.isString()) {
            att = nam.createAttribute(astring, AttributeStructure.AttributeType.Text);
            att.set(attValue.asString());
          } else if (attValue.isInteger()) {
            att = nam.createAttribute(astring, AttributeStructure.AttributeType.Integer);
            att.set(attValue.asInteger());
          } else if (attValue.isNumeric()) {
            att = nam.createAttribute(astring, AttributeStructure.AttributeType.Decimal);
            att.set(attValue.asDouble());
          } else {
            // Values of any other R type are skipped under warning code 5.
            warnings.add(astring, 5);
          }
        }

      } catch (REXPMismatchException e) {
        lc.write("ERROR: REXP Missmatch Exception" + " while loading network attributes");
        e.printStackTrace();
      } catch (REngineException e) {
        lc.write("ERROR: REngine Exception" + " while loading network attributes");
        e.printStackTrace();
      }

    }

  }

  // sends a representation of the node data to R
  // returns a list of all temporary Vectors used
  private static ArrayList<String> sendNodesToR(Network net, RConnection rCon, ConsoleWriter lc, ConsoleWriter warningWriter,
      RWarnings warnings) throws REngineException {

    // list of all for R temporary vectors used
    ArrayList<String> nodeList = new ArrayList<String>();
    String attrCommand;

    // Nodes are ordered by the ID attribute, and this same array order is used for every node
    // vector, so the rows of the vertices data.frame line up.
    Node[] nodearray = net.getNodeAttributeManager().getIDAttribute().getSortedArray();

    // generate name to id representation
    AttributeInterface idAttr = net.getNodeAttributeManager().getIDAttribute();
    // ID values are cast to Integer, and a missing ID is sent as 0.
    int[] nodeid = new int[nodearray.length];
    int i = 0;
    for (Node element : nodearray) {
      Integer eid = (Integer) idAttr.get(element);
      if (eid == null) {
        eid = 0;
      }
      nodeid[i] = eid.intValue();
      i++;
    }

    // send the mapping name to id directly to R, name of the vector
    nodeList.add(NODE_SUFFIX + "name");
    // Same text as NODE_SUFFIX + "name", the first entry in nodeList, so it becomes the first
    // vertices column, name, which graph.data.frame matches against the from and to values.
    attrCommand = "tmp.node.name";
    rCon.assign(attrCommand, nodeid);

    // loop through all rest of the node attributes
    for (AttributeInterface att : net.getNodeAttributeManager().getAttributes()) {
      // continue with the next one if it is equal to the id attribute
      if (att == net.getNodeAttributeManager().getIDAttribute()) {
        continue;
      }
      String name = att.getName();

      // do warnings and check R syntax
      if (att.getType().equals(AttributeStructure.AttributeType.Integer)
          || att.getType().equals(AttributeStructure.AttributeType.Decimal)
          || att.getType().equals(AttributeStructure.AttributeType.Text)) {
        name = checkNameSyntax(name, "node attribute", lc, warningWriter, warnings);
        // A user attribute called name in any letter case would clash with the id column, so it is
        // renamed node_attr_name and recorded under warning code 3.
        if (name.equalsIgnoreCase("name")) {
          name = "node_attr_name";
          warnings.add("name alredy used", 3);
        }
      } else {
        // Unsupported types are recorded under code 0 and fall through the three type branches
        // below, so nothing is sent for them.
        warnings.add(name, 0);

      }

      // Missing integer values are sent as 0; decimals use 0.0 and text uses the empty string
      // below, so every vector has one entry per node.
      if (att.getType().equals(AttributeStructure.AttributeType.Integer)) {
        int[] attGet2 = new int[nodearray.length];
        i = 0;
        for (Node element : nodearray) {
          Integer o = (Integer) att.get(element);
          // File the null values with 0
          if (o == null) {
            o = 0;
          }
          attGet2[i] = o.intValue();
          i++;
        }
        // send vector to R
        nodeList.add(NODE_SUFFIX + name);
        // The vector name in R is the cleaned attribute name with the node prefix, for example
        // tmp.node.weight.
        attrCommand = NODE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
      if (att.getType().equals(AttributeStructure.AttributeType.Decimal)) {
        double[] attGet2 = new double[nodearray.length];
        i = 0;
        for (Node element : nodearray) {
          // File the null values with 0
          Double o = (Double) att.get(element);
          if (o == null) {
            o = 0.0;
          }
          attGet2[i] = o.doubleValue();
          i++;
        }
        // send vector to R
        nodeList.add(NODE_SUFFIX + name);
        attrCommand = NODE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
      if (att.getType().equals(AttributeStructure.AttributeType.Text)) {
        String[] attGet2 = new String[nodearray.length];
        i = 0;
        for (Node element : nodearray) {
          // File the null values with ""
          String o = (String) att.get(element);
          if (o == null) {
            o = new String("");
          }
          attGet2[i] = o;
          i++;
        }
        // send vector to R
        nodeList.add(NODE_SUFFIX + name);
        attrCommand = NODE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
    }

    // returns a list of temporary vectors used from creating the network
    return nodeList;
  }

  // generates the edge list for R
  private static ArrayList<String> sendEdgesToR(Network net, RConnection rCon, boolean[] mixed, ConsoleWriter lc,
      ConsoleWriter warningWriter, RWarnings warnings) throws REngineException {
    ArrayList<String> linkList = new ArrayList<String>();
    String attrCommand;

    Edge[] edgearray = net.getGraph2D().getEdgeArray();

    // Cleared first so the caller's flag is correct even when no edge is directed.
    mixed[0] = false;
    int undirected = 0;
    for (Edge element : edgearray) {
      if (!net.isDirected(element)) {
        undirected++;
      }
    }
    // if there is at least one directed edge, undirected edges are
    // sent in both directions
    if (undirected < edgearray.length) {
      // With 3 edges of which 1 is undirected, undirected is 1, below 3, so the graph is mixed and
      // the arrays get 4 slots. With all 3 edges undirected, the count is not below 3, so there
      // are no extra slots and the graph is sent undirected.
      mixed[0] = true;
    } else {
      // Reset so the arrays below get no extra slots when every edge is undirected.
      undirected = 0;
    }

    AttributeInterface idAttr = net.getNodeAttributeManager().getIDAttribute();

    // all relevant edge informations is for now extracted from edgearray
    int[] fromSnd = new int[edgearray.length + undirected];
    // One slot per edge, plus one for the reversed copy of each undirected edge in a mixed graph.
    int[] toSnd = new int[edgearray.length + undirected];
    int i = 0;
    for (Edge element : edgearray) {
      // Endpoints are written as node ID attribute values, the same values sent as tmp.node.name.
      fromSnd[i] = (Integer) idAttr.get(element.source());
      toSnd[i] = (Integer) idAttr.get(element.target());
      i++;
      // In a mixed graph an undirected edge is also written reversed in the next slot; an edge
      // between ids 5 and 7 gives from {5,7} and to {7,5}.
      if (mixed[0] && !net.isDirected(element)) {
        toSnd[i] = (Integer) idAttr.get(element.source());
        fromSnd[i] = (Integer) idAttr.get(element.target());
        i++;
      }

    }

    // store the name of the vector
    linkList.add("tmp.from");
    linkList.add("tmp.to");

    // store the vector direct in R
    attrCommand = "tmp.from";
    rCon.assign(attrCommand, fromSnd);
    attrCommand = "tmp.to";
    rCon.assign(attrCommand, toSnd);

    // same as in node attributes
    for (AttributeInterface att : net.getEdgeAttributeManager().getAttributes()) {
      String name = att.getName();

      // do warnings and check R syntax
      if (!att.getType().equals(AttributeStructure.AttributeType.Integer)
          && !att.getType().equals(AttributeStructure.AttributeType.Decimal)
          && !att.getType().equals(AttributeStructure.AttributeType.Text)) {
        // Unsupported edge attribute types are recorded under code 4 and skipped with continue.
        warnings.add(name, 4);
        continue;
      }

      name = checkNameSyntax(name, "edge attribute", lc, warningWriter, warnings);

      if (att.getType().equals(AttributeStructure.AttributeType.Integer)) {
        // The value is copied into the reversed slot as well, so each attribute vector stays the
        // same length as from and to and its rows stay aligned.
        int[] attGet2 = new int[edgearray.length + undirected];
        i = 0;
        for (Edge element : edgearray) {
          Integer o = (Integer) att.get(element);
          if (o == null) {
            o = 0;
          }
          attGet2[i] = o.intValue();
          i++;
          if (mixed[0] && !net.isDirected(element)) {
            attGet2[i] = o.intValue();
            i++;
          }
        }
        linkList.add(EDGE_SUFFIX + name);
        attrCommand = EDGE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
      if (att.getType().equals(AttributeStructure.AttributeType.Decimal)) {
        double[] attGet2 = new double[edgearray.length + undirected];
        i = 0;
        for (Edge element : edgearray) {
          Double o = (Double) att.get(element);
          if (o == null) {
            o = 0.0;
          }
          attGet2[i] = o.doubleValue();
          i++;
          if (mixed[0] && !net.isDirected(element)) {
            attGet2[i] = o.doubleValue();
            i++;
          }
        }
        linkList.add(EDGE_SUFFIX + name);
        attrCommand = EDGE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
      if (att.getType().equals(AttributeStructure.AttributeType.Text)) {
        String[] attGet2 = new String[edgearray.length + undirected];
        i = 0;
        for (Edge element : edgearray) {
          String o = (String) att.get(element);
          if (o == null) {
            o = new String("");
          }
          attGet2[i] = o;
          i++;
          if (mixed[0] && !net.isDirected(element)) {
            attGet2[i] = o;
            i++;
          }
        }
        linkList.add(EDGE_SUFFIX + name);
        attrCommand = EDGE_SUFFIX + name;
        rCon.assign(attrCommand, attGet2);
      }
    }

    return linkList;
  }

  /**
   * Sets each supported network attribute on the graph already built in R via set.graph.attribute,
   * one evaluation per attribute. The two template attributes are skipped. Unsupported types are
   * recorded under code 5, and a failing evaluation is written to lc while the loop goes on.
   * Always returns true.
   */
  private static boolean sendNetworkAttributesToR(Network net, RConnection rCon, String correctNetName, ConsoleWriter lc,
      ConsoleWriter warningWriter, RWarnings warnings) {
    // same as in node attributes
    for (NetworkAttribute att : net.getNetworkAttributeManager().getAttributes()) {
      String name = att.getName();

      if (name.equals("Network_Edge_Templates") || name.equals("Network_Node_Templates")) {
        // don't add these
        // TODO: is there a possibility that someone added his own
        // attribute with
        // this name?
        continue;
      }
      if (!att.getType().equals(AttributeStructure.AttributeType.Integer)
          && !att.getType().equals(AttributeStructure.AttributeType.Decimal)
          && !att.getType().equals(AttributeStructure.AttributeType.Text)) {
        warnings.add(att.getName(), 5);
        continue;
      }
      name = checkNameSyntax(name, "network attribute", lc, warningWriter, warnings);

      // set the Attrbute
      try {
        if (att.getType().equals(AttributeStructure.AttributeType.Integer)) {
          // Numbers are placed into the R source through Java string conversion of the int or
          // double.
          rCon.voidEval(correctNetName + " <- set.graph.attribute(" + correctNetName + ", \"" + name + "\", " + att.getInt() + ")");
        } else if (att.getType().equals(AttributeStructure.AttributeType.Decimal)) {
          rCon.voidEval(correctNetName + " <- set.graph.attribute(" + correctNetName + ", \"" + name + "\", " + att.getDouble()
              + ")");
        } else if (att.getType().equals(AttributeStructure.AttributeType.Text)) {
          String value = att.getString();
          // escape backslashes and quotes for the R string literal
          value = value.replace("\\", "\\\\").replace("\"", "\\\"");
          // The escaped value is put inside double quotes so that it reaches R as a string
          // literal.
          rCon.voidEval(correctNetName + " <- set.graph.attribute(" + correctNetName + ", \"" + name + "\", \"" + value + "\")");
        }
      } catch (RserveException e) {
        lc.write("ERROR: sending a network attribute failed.");
        e.printStackTrace();
      }
    }

    return true;
  }

  /**
   * Applies three renaming steps in a fixed order, recording each change under codes 6, 7 and 8. "
   * 2nd weight" is trimmed and its inner space replaced, giving 2nd_weight; it then gets a leading
   * v, giving v2nd_weight, and has no other non-word characters left. a-b becomes a_b in the last
   * step only.
   */
  private static String checkNameSyntax(String name, String type, ConsoleWriter lc, ConsoleWriter warningWriter, RWarnings warnings) {
    if (name.contains(" ")) {
      String oldname = name;
      name = name.trim();
      name = name.replace(" ", "_");
      warnings.add(oldname + " -> " + name, 6);
    }
    // An empty name does not match either, so it comes back as v.
    if (!name.matches("^[a-zA-Z].*")) {
      String oldname = name;
      // concatinate with v
      name = "v" + name;
      warnings.add(oldname + " -> " + name, 7);
    }

    // replace all non-word characters with an underscore
    if (name.matches(".*\\W.*")) {
      String oldname = name;
      // Without a Unicode flag, \W matches anything outside letters a-z and A-Z, digits and
      // underscore, so accented letters become underscores too.
      name = name.replaceAll("\\W", "_");
      warnings.add(oldname + " -> " + name, 8);
    }
    return name;
  }

  /**
   * Removes the link vectors first and then the node vectors, one rm per vector. A failure is
   * caught and remembered so the remaining removals still run, and only the first exception is
   * thrown afterwards. Null lists are skipped.
   */
  private static void cleanUp(ArrayList<String> nodeList, ArrayList<String> linkList, RConnection rCon)
      throws RserveException {
    // cleans up, removes all temporary vectors from from R
    RserveException firstE = null;
    if (linkList != null) {
      for (String element : linkList) {
        try {
          rCon.voidEval("rm(" + element + ")");
        } catch (RserveException e) {
          if (firstE == null) {
            firstE = e;
          }
        }
      }
    }
    if (nodeList != null) {
      for (String element : nodeList) {
        try {
          rCon.voidEval("rm(" + element + ")");
        } catch (RserveException e) {
          if (firstE == null) {
            firstE = e;
          }
        }
      }
    }
    // The first failure is thrown only after every removal has been tried.
    if (firstE != null) {
      throw firstE;
    }
  }
}
