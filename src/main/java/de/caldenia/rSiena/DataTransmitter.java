package de.caldenia.rSiena;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REngine;

/**
 * Turns caldenia networks and attributes into R commands and evaluates them through the REngine,
 * producing RSiena objects named after the cleaned project name. An R failure shows a dialog, and
 * the method moves on to the next item.
 */
public final class DataTransmitter {

  /**
   * Row indices of the 2 x n arrays returned below. Each column belongs to one attribute, in input
   * order: row R_NAME holds the R object name, row ATTR_NAME the caldenia attribute name.
   */
  public static final int R_NAME = 0;

  public static final int ATTR_NAME = 1;

  /**
   * prevent instantiation
   */
  private DataTransmitter() {

  }

  /**
   * creates the varCovar (changing covariates) (or varDyadCovar) objects
   * in R and returns the names of these objects.
   * 
   * @param networks
   *          the networks of the successive observations.
   * @param attributes
   *          names of CALDENIA attributes that hold the attribute data
   * @param actor
   *          true if this is for actor types, false otherwise.
   * @param rEngine
   *          wrapper connected to R
   * @return String array containing the R object names.
   */
  public static String[][] createVarRCovar(List<Network> networks, LinkedList<String> attributes, boolean actor, REngine rEngine) {
    String[][] varRCovar = new String[2][attributes.size()];
    int count = 0;

    for (Iterator<String> iter = attributes.iterator(); iter.hasNext();) {
      String currentAttributeName = iter.next();
      varRCovar[ATTR_NAME][count] = currentAttributeName;

      String data = "";
      int dataCount = 0;
      String actorOrDyad = "";
      String dims = "";

      if (actor) {
        actorOrDyad = "actor";
        // Only the first networks.size() - 1 observations are read, and dims declares that many
        // columns to match.
        while (dataCount < networks.size() - 1) {
          Network net = networks.get(dataCount);
          data += "," + getNodeAttributeVector(net, currentAttributeName);
          dataCount++;
        }

        // Drops the leading comma. Needs at least two networks; otherwise data is empty and
        // substring(1) throws outside the try.
        data = data.substring(1);
        // R fills column-major, so each observation's node vector becomes one column; e.g. 10
        // nodes and 3 networks give "10,2".
        dims = networks.get(0).nodeCount() + "," + (networks.size() - 1);
      } else {
        actorOrDyad = "dyad";

        while (dataCount < networks.size() - 1) {
          Network net = networks.get(dataCount);
          data += "," + getDyadAttributeMatrix(net, currentAttributeName);
          dataCount++;
        }

        data = data.substring(1);
        // Each element of data is a matrix(...) expression; c() flattens them and array reshapes,
        // e.g. dim=c(10,10,2) for 10 nodes and 3 networks.
        dims = "dim=c(" + networks.get(0).nodeCount() + "," + networks.get(0).nodeCount() + "," + (networks.size() - 1) + ")";
      }

      String rCommand = "";

      try {
        rCommand = actor
            ? SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".changingCovariate" + (count + 1)
                + " <- varCovar(matrix(c(" + data + ")," + dims + "))"
            : SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".changingCovariate" + (count + 1)
                + " <- varDyadCovar(array(c(" + data + ")," + dims + "))";
        // The R name is stored before evaluation, so it stays in the result even when parseAndEval
        // throws.
        varRCovar[R_NAME][count] = actor
            ? SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".changingCovariate" + (count + 1)
            : SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".changingCovariate" + (count + 1);
        rEngine.parseAndEval(rCommand);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(null, "Could not create changing covariate object \"" + varRCovar[ATTR_NAME][count]
            + "\" in R.", "R Error", JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
      }

      // Advanced outside the try, so a failed attribute still keeps its column aligned with the
      // attribute list.
      count++;
    }

    return varRCovar;
  }

  /**
   * creates the coCovar (constant covariate) (or coDyadVar) objects in R
   * and returns the names of these objects.
   * 
   * @param net
   *          caldenia network that is to be transformed to an R coCovar
   *          object.
   * @param attributes
   *          names of CALDENIA attributes, that will be used in
   *          conjunction with their values as a coCovar for R.
   * @param actor
   *          true if this is for an actor type variable, false otherwise.
   * @param rEngine
   *          wrapper connected to R
   * @return String array containing the R object names.
   */
  public static String[][] createConstRCovar(Network net, LinkedList<String> attributes, boolean actor, REngine rEngine) {
    String[][] constRCovar = new String[2][attributes.size()];

    int count = 0;

    for (Iterator<String> iter = attributes.iterator(); iter.hasNext();) {
      String currentAttributeName = iter.next();

      constRCovar[ATTR_NAME][count] = currentAttributeName;

      String data = "";
      String actorOrDyad = "";

      if (actor) {
        actorOrDyad = "actor";
        // Actor data is a bare value list wrapped in c() below; dyad data is already a matrix(...)
        // expression and goes straight into coDyadCovar.
        data = getNodeAttributeVector(net, currentAttributeName);
      } else {
        actorOrDyad = "dyad";
        data = getDyadAttributeMatrix(net, currentAttributeName);
      }

      String rCommand = "";

      try {
        rCommand = actor
            ? SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".constantCovariate" + (count + 1)
                + " <- coCovar(c(" + data + "))"
            : SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".constantCovariate" + (count + 1)
                + " <- coDyadCovar(" + data + ")";
        // Stored before evaluation, as in createVarRCovar.
        constRCovar[R_NAME][count] = actor
            ? SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".constantCovariate" + (count + 1)
            : SienaConnector.getInstance().getCleanedProjectName() + "." + actorOrDyad + ".constantCovariate" + (count + 1);

        rEngine.parseAndEval(rCommand);
      } catch (Exception e) {
        JOptionPane
            .showMessageDialog(
                null,
                "Could not create constant covariate object corresponding to caldenia attribute \"" + currentAttributeName + "\" in R.",
                "R Error", JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
      }

      count++;
    }

    return constRCovar;
  }

  /**
   * creates the behavior objects in R and returns their names.
   * 
   * @param networks
   *          the networks of the successive observations.
   * @param attributesNames
   *          names of CALDENIA attributes that hold the behavior values to
   *          the observations specified by networks.
   * @param rEngine
   *          wrapper connected to R
   * @return String array containing the R object names.
   */
  public static String[][] createRBehavior(List<Network> networks, LinkedList<String> attributesNames, REngine rEngine) {
    String[][] RBehaviorObjects = new String[2][attributesNames.size()];

    int attributeCount = 0;

    for (Iterator<String> iter = attributesNames.iterator(); iter.hasNext(); attributeCount++) {

      String currentAttribute = iter.next();

      RBehaviorObjects[ATTR_NAME][attributeCount] = currentAttribute;

      String data = "";

      String dataValues = "";
      String dims = "";

      // Unlike changing covariates, every observation contributes one column; e.g. 10 nodes and 3
      // networks give a 10 x 3 matrix.
      for (Iterator<Network> iter_net = networks.iterator(); iter_net.hasNext();) {

        Network currentNetwork = iter_net.next();

        data += "," + getNodeAttributeVector(currentNetwork, currentAttribute);
      }

      // Needs at least one network, or substring(1) throws.
      dataValues = data.substring(1);
      dims = networks.get(0).nodeCount() + "," + networks.size();

      try {
        rEngine.parseAndEval(SienaConnector.getInstance().getCleanedProjectName() + ".behavior" + (attributeCount + 1)
            + " <- sienaNet(matrix(c(" + dataValues + ")," + dims + "),type=\"behavior\")");
        // Set only after successful evaluation, so the R name stays null on failure. The counter
        // advances in the for header, so columns stay aligned either way.
        RBehaviorObjects[R_NAME][attributeCount] = SienaConnector.getInstance().getCleanedProjectName() + ".behavior"
            + (attributeCount + 1);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(null,
            "Could not create behavior network object corresponding to caldenia attribute \"" + currentAttribute + "\" in R.",
            "R Error", JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
      }
    }
    return RBehaviorObjects;
  }

  /**
   * creates the network objects in R and returns the name of the created
   * network array object.
   * 
   * @param networks
   *          the networks of the successive observations.
   * @param attribute0
   *          name of the dyad attribute marking missing values, or
   *          "- none -".
   * @param attribute1
   *          name of the dyad attribute holding structural values, or
   *          "- none -".
   * @param rEngine
   *          wrapper connected to R
   * @return project network object name in R.
   */
  public static String createRNetworks(List<Network> networks, String attribute0, String attribute1, REngine rEngine) {
    // These flags end up true exactly when the attribute argument names an attribute rather than
    // "- none -".
    boolean noAttribute0 = true;
    boolean noAttribute1 = true;
    if (attribute0.equals("- none -")) {
      noAttribute0 = false;
    }
    if (attribute1.equals("- none -")) {
      noAttribute1 = false;
    }

    String projectNet = "";

    int networkCount = 0;

    for (Iterator<Network> iter_net = networks.iterator(); iter_net.hasNext(); networkCount++) {
      Network currentNetwork = iter_net.next();

      StringBuilder data = new StringBuilder();
      // Stays all zeros, with no NaN, 10 or 11 entries, when no attribute is chosen or its type is
      // neither Decimal nor Integer.
      double firstAttributeMatrix[][] = new double[currentNetwork.nodeCount()][currentNetwork.nodeCount()];
      double secondAttributeMatrix[][] = new double[currentNetwork.nodeCount()][currentNetwork.nodeCount()];

      
      if (noAttribute0) {
        // read the chosen attribute values
        DyadAttribute firstDyadAttribute = currentNetwork.getDyadAttributeManager().getAttribute(attribute0);
        if (firstDyadAttribute.getType().equals(AttributeStructure.AttributeType.Decimal)) {
          firstAttributeMatrix = firstDyadAttribute.getDoubleMatrix();
        }
        if (firstDyadAttribute.getType().equals(AttributeStructure.AttributeType.Integer)) {

          // Integer values are read as doubles by switching to Decimal only around
          // getDoubleMatrix, then switching back, so the attribute keeps its type.
          firstDyadAttribute.setType(AttributeStructure.AttributeType.Decimal);
          firstAttributeMatrix = firstDyadAttribute.getDoubleMatrix();
          firstDyadAttribute.setType(AttributeStructure.AttributeType.Integer);
        }
      }
      if (noAttribute1) {
        // read the chosen attribute values
        DyadAttribute secondDyadAttribute = currentNetwork.getDyadAttributeManager().getAttribute(attribute1);
        if (secondDyadAttribute.getType().equals(AttributeStructure.AttributeType.Decimal)) {
          secondAttributeMatrix = secondDyadAttribute.getDoubleMatrix();
        }
        if (secondDyadAttribute.getType().equals(AttributeStructure.AttributeType.Integer)) {

          secondDyadAttribute.setType(AttributeStructure.AttributeType.Decimal);
          secondAttributeMatrix = secondDyadAttribute.getDoubleMatrix();
          secondDyadAttribute.setType(AttributeStructure.AttributeType.Integer);
        }
      }

      IDAttribute sienaIdAttribute = currentNetwork.getNodeAttributeManager().getIDAttribute();

      Node[] sortedNodes = getNodesSortedBySienaId(currentNetwork);
      // boolean to check if two nodes have a neighbourhood
      boolean[] neighbours = new boolean[sortedNodes.length];
      for (Node currentNode : sortedNodes) {
        int currentSienaId = sienaIdAttribute.getPosition(currentNode);

        // reset the neighbourhood informations
        Arrays.fill(neighbours, false);
        // retrieve the neighbours by simply traversing the edge cursors.
        EdgeCursor outEdges = currentNode.outEdges();
        // The loop runs size() times with cyclicNext, visiting each edge once.
        for (int j = 0; j < outEdges.size(); j++) {
          neighbours[getSienaId(currentNetwork, outEdges.edge().opposite(currentNode))] = true;
          outEdges.cyclicNext();
        }
        EdgeCursor inEdges = currentNode.inEdges();
        for (int j = 0; j < inEdges.size(); j++) {
          // incoming edges only count if they are undirected
          if (!currentNetwork.isDirected(inEdges.edge())) {
            neighbours[getSienaId(currentNetwork, inEdges.edge().opposite(currentNode))] = true;
          }

          inEdges.cyclicNext();
        }

        // Start calculate the adjacency matrix
        if (noAttribute0 == false && noAttribute1 == false) {
          for (int i = 0; i < neighbours.length; i++) {
            data.append(',');
            data.append(neighbours[i] ? '1' : '0');
          }
        } else if (noAttribute0 == true && noAttribute1 == true) {
          for (int i = 0; i < neighbours.length; i++) {
            int validcurrentSienaID = sienaIdAttribute.getPosition(sortedNodes[i]);

            data.append(',');
            if (secondAttributeMatrix[currentSienaId][validcurrentSienaID] == (11)) {
              data.append("11");
            } else if (secondAttributeMatrix[currentSienaId][validcurrentSienaID] == (10)) {
              data.append("10");
            }
            // Takes firstAttribute by default
            else if (Double.isNaN(firstAttributeMatrix[currentSienaId][validcurrentSienaID])) {

              data.append("NA");
            } else {
              data.append(neighbours[i] ? '1' : '0');
            }
          }
        } else if (noAttribute0 == true) {
          for (int i = 0; i < neighbours.length; i++) {
            int validcurrentSienaID = sienaIdAttribute.getPosition(sortedNodes[i]);

            data.append(',');
            if (Double.isNaN(firstAttributeMatrix[currentSienaId][validcurrentSienaID])) {
              data.append("NA");
            } else {
              data.append(neighbours[i] ? '1' : '0');
            }
          }
        } else {
          for (int i = 0; i < neighbours.length; i++) {
            int validcurrentSienaID = sienaIdAttribute.getPosition(sortedNodes[i]);

            data.append(',');
            if (secondAttributeMatrix[currentSienaId][validcurrentSienaID] == (11)) {
              data.append("11");
            } else if (secondAttributeMatrix[currentSienaId][validcurrentSienaID] == (10)) {
              data.append("10");
            } else {
              data.append(neighbours[i] ? '1' : '0');
            }
          }

        }
      }

      // send the adjacency matrix of the current network to R.
      try {
        // Rows were appended one node at a time, hence byrow=TRUE; the matrix is n x n with n =
        // sortedNodes.length.
        rEngine.parseAndEval(SienaConnector.getInstance().getCleanedProjectName() + "." + "network" + (networkCount + 1) + " <- "
            + "matrix(c(" + data.substring(1) + ")," + "nrow =" + sortedNodes.length + "," + "ncol =" + sortedNodes.length + ","
            + "byrow=TRUE)");

      } catch (Exception e) {
        JOptionPane.showMessageDialog(null, "Could not create adjacency matrix representing network " + (networkCount + 1) + ".",
            "R Error", JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
      }
    }

    String dummy = "";
    // Stacks network1..networkT into an n x n x T array, with n taken from the first network; e.g.
    // 3 networks of 10 nodes give dim=c(10,10,3).
    String command = SienaConnector.getInstance().getCleanedProjectName() + "." + "network" + " <- sienaNet(array(c(";

    for (int i = 0; i < networks.size(); i++) {
      dummy += "," + SienaConnector.getInstance().getCleanedProjectName() + "." + "network" + (i + 1);
    }

    dummy = dummy.substring(1);

    command += dummy + ")," + "dim=c(" + networks.get(0).nodeCount() + "," + networks.get(0).nodeCount() + "," + networks.size()
        + ")),type=\"oneMode\")";

    try {
      rEngine.parseAndEval(command);
      // Set only on success; otherwise the empty string is returned.
      projectNet = SienaConnector.getInstance().getCleanedProjectName() + "." + "network";

    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Could not create network object in RSiena.", "R Error", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }

    return projectNet;
  }

  // retrieves the attribute as double from the given network for the given
  // nodes, sorted by sienaId, and puts them in a single string.
  // takes care about the translation of node position to sienaId

  private static String getNodeAttributeVector(Network net, String attributeName) {
    AttributeInterface attr = (AttributeInterface) net.getNodeAttributeManager().getAttribute(attributeName);
    // to retrieve the values properly in non decimal types we have to
    // switch the attributes memory position
    StringBuilder data = new StringBuilder();
    // Null and NaN values both become NA, and rows follow siena id order.
    if (attr.getType().equals(AttributeStructure.AttributeType.Integer)) {
      // switch attr to decimal type
      attr.setType(AttributeStructure.AttributeType.Decimal);
       
      for (Node current : getNodesSortedBySienaId(net)) {
        if (attr.get(current) != null) {
          if (Double.isNaN(attr.getDouble(current))) {
            data.append(",NA");
          } else {
            data.append(',').append(attr.get(current));
          }
        } else {
          data.append(",NA");
        }
      }
      // set attr as integer again
      attr.setType(AttributeStructure.AttributeType.Integer);
    }
    // else no switch is needed
    else {
      for (Node current : getNodesSortedBySienaId(net)) {

        if (attr.get(current) != null) {

          if (Double.isNaN(attr.getDouble(current))) {
            data.append(",NA");
          } else {
            data.append(',').append(attr.get(current));
          }

        } else {
          data.append(",NA");
        }

      }
    }

    // Requires at least one node, or substring(1) throws.
    return data.substring(1);
  }

  // retrieves the attribute as double from the given network, sorted by
  // sienaId, and returns them in a sting line correctly formated for the
  // matrix constructor.
  // takes care about the translation of node position to sienaId
  private static String getDyadAttributeMatrix(Network net, String attributeName) {
    StringBuilder data = new StringBuilder();
    int n = net.nodeCount();
    DyadAttribute dyadAttribute = net.getDyadAttributeManager().getAttribute(attributeName);
    // Only Decimal and Integer dyad attributes fill data; for any other type data stays empty and the
    // substring call below throws.
    if (dyadAttribute.getType().equals(AttributeStructure.AttributeType.Decimal)
        || dyadAttribute.getType().equals(AttributeStructure.AttributeType.Integer)) {
      double[][] attributeMatrix = dyadAttribute.getNumericMatrix();
      Node[] sortedNodes = getNodesSortedBySienaId(net);
      for (Node iterNode : sortedNodes) {
        for (Node jterNode : sortedNodes) {
          // Translates each sorted node to its matrix index; the walk is row by row, matching
          // byrow=T.
          int i = net.getNodeAttributeManager().getIDAttribute().getPosition(iterNode);
          int j = net.getNodeAttributeManager().getIDAttribute().getPosition(jterNode);
          if (Double.isNaN(attributeMatrix[i][j])) {
            data.append(",NA");
          } else {
            data.append("," + attributeMatrix[i][j]);
          }

        }
      }

    }
    // For n = 3 this yields "matrix(c(v11,...,v33),3,3,byrow=T)", which callers embed in c() or
    // pass to coDyadCovar.
    return "matrix(c(" + data.substring(1) + ")," + n + "," + n + ",byrow=T)";
  }

  /**
   * Maps a node to the ID position of its counterpart in the collection's first network, matched
   * through the collection attribute value. Returns -1 when net is not in the active collection.
   */
  public static int getSienaId(Network net, Node n) {
    NetworkCollection c = SienaConnector.getInstance().getActiveNetworkCollection();
    if (!c.contains(net)) {
      return -1;
    }
    AttributeInterface attr = (AttributeInterface) net.getNodeAttributeManager().getAttribute(c.getAttribute());
    Network baseNet = c.getNetwork(0);
    return baseNet.getNodeAttributeManager().getIDAttribute().getPosition(c.getNode(baseNet, attr.get(n)));
  }

  /**
   * Returns net's nodes in the order of the first network's sorted ID array, matched through the
   * collection attribute. Returns null when net is not in the active collection.
   */
  public static Node[] getNodesSortedBySienaId(Network net) {
    NetworkCollection c = SienaConnector.getInstance().getActiveNetworkCollection();
    if (!c.contains(net)) {
      return null;
    }
    Network baseNet = c.getNetwork(0);
    AttributeInterface attr = (AttributeInterface) baseNet.getNodeAttributeManager().getAttribute(c.getAttribute());
    Node[] nodes = baseNet.getNodeAttributeManager().getIDAttribute().getSortedArray();
    Node[] sortedNodes = new Node[nodes.length];

    for (int i = 0; i < nodes.length; i++) {
      sortedNodes[i] = c.getNode(net, attr.get(nodes[i]));
    }

    return sortedNodes;
  }

}
