/*
 * Reads a Siena data object from a running R session through REngine and rebuilds it as caldenia
 * networks. Every R expression is built from the cleaned project name, so the R object path looks
 * like "<name>.sienaData$mydata$depvars$<var>". loadProject drives the work: for each one-mode
 * dependent variable, readNetworks turns every slice of the R array into a DefaultNetwork through
 * readNetwork and fills the shared networkList, and these networks become a network collection.
 * loadOtherStuff then attaches behavior variables and covariates to the networks in networkList as
 * node or dyad attributes, inside a pre/post modification event pair. The returned map ties each
 * loaded variable name to a kind marker; any fatal step shows an error dialog, logs, and returns
 * null.
 */
package de.caldenia.rSiena;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollection.CollectionConditionsNotFulfilledException;
import de.caldenia.collections.NetworkSet;
import de.caldenia.rSiena.gui.SienaCard;
import de.caldenia.visualization.layout.dynamic.DynamicLayout;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;

/**
 * Transforms a Siena data object stored in an R instance into networks that can
 * be handled by caldenia.
 */
public class ProjectLoader {

  /**
   * Dialog title used by most error messages in this class.
   */
  private static final String R_ERROR = "R error";
  private static final Logger logger = Logger.getLogger(ProjectLoader.class);

  /**
   * Name of the dyad attribute that readNetwork fills with structurally determined values, and
   * also the settings key that flags their presence.
   */
  public static final String STRUCT_DETS_ATTRIBUTE = "structDetValues";
  public static final String STRUCT_DETS = "structDets";
  /**
   * Name of the dyad attribute that readNetwork fills with missing values, and also the settings
   * key that flags their presence.
   */
  public static final String MISSINGS_ATTRIBUTE = "missingValues";
  public static final String MISSINGS = "missings";
  /**
   * Values stored in the settings map that mark which kind of variable a name refers to.
   */
  public static final String BEHAVIOR = "behavior";
  public static final String C_COV = "cCov";
  public static final String V_COV = "vCov";
  public static final String DYC_COV = "dycCov";
  public static final String DYV_COV = "dyvCov";

  /**
   * Node attribute holding each actor's 1-based row number in the R data, which readNetwork sets
   * to i + 1; covariate and behavior readers subtract one to index R vectors.
   */
  public static final String ATTR_NAME_ID = "id";

  private final REngine rEngine;

  /**
   * Networks of the most recently read one-mode variable in wave order, so index i holds the slice
   * that R addresses as [,,i+1]. readNetworks replaces this list, and the attribute readers in
   * loadOtherStuff depend on it.
   */
  private ArrayList<DefaultNetwork> networkList = new ArrayList<DefaultNetwork>();
  /**
   * Collection built from networkList in loadProject and then passed to the layout and the Siena
   * card.
   */
  private NetworkCollection collection;

  public ProjectLoader(REngine rEngine) {
    this.rEngine = rEngine;
  }

  /**
   * Loads the networks of the given Siena data object into caldenia.
   * 
   * @param projectTitle
   *          the title used for the network collection and the network names
   * @return the settings describing the loaded variables, or null on failure
   */
  public HashMap<String, String>
      loadProject(
          String projectTitle) {
    // Maps variable or attribute names to kind markers such as BEHAVIOR or C_COV; for example, a
    // constant covariate named "age" gives the entry age -> cCov.
    HashMap<String, String> settings =
        new HashMap<String, String>();

    // Prefix of every R object read below; the R session must already hold "<prefix>.sienaData".
    String cleanedProjectName =
        SienaConnector.getInstance().getCleanedProjectName();

    /*
     * get all dependent names
     */
    REXP names = null;
    try {
      // The names of the depvars list are the keys used to address each dependent variable in the
      // paths built below.
      names = rEngine
          .parseAndEval("attr(" + cleanedProjectName + ".sienaData$mydata$depvars,\"names\")");

    } catch (REXPMismatchException | REngineException e) {
      JOptionPane
          .showMessageDialog(null, "Could not get names of dependent networks.", R_ERROR, JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading siena data object from R: " + e.getMessage(), e);
      return null;
    }

    logger.debug("start reading networks");

    if (names != null) {
      String[] dependentNames;
      try {
        boolean oneModeNetsPresent = false;
        boolean structDetPresent = false;
        boolean missingPresent = false;

        // asStrings throws REXPMismatchException if the names are not character data, which the
        // outer catch turns into a dialog and a null result.
        dependentNames = names.asStrings();

        for (String name : dependentNames) {
          String objectName =
              cleanedProjectName
                  + ".sienaData$mydata$depvars$" + name;
          REXP depType =
              rEngine
                  .parseAndEval("attr(" + objectName + ",\"type\")");
          // Only "oneMode" variables are handled in this loop; loadOtherStuff reads "behavior"
          // variables, and any other type is skipped.
          String type =
              depType.asString();

          if (type.equals("oneMode")) {
            oneModeNetsPresent = true;
            // structurally determined values
            REXP structDet =
                rEngine
                    .parseAndEval("attr(" + objectName + ",\"structural\")");
            if (!structDet.isNull()) {
              // If the R attribute is NULL, the dialog below is shown and the flag keeps its
              // earlier value, which is false for the first one-mode variable.
              structDetPresent = JRIhelper.isTrue(structDet);
            }
            else {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Problems with identifying structurally determined values.",
                      R_ERROR,
                      JOptionPane.ERROR_MESSAGE);
            }

            // missing values
            REXP missing =
                rEngine
                    .parseAndEval("attr(" + objectName + ",\"missing\")");
            if (!missing.isNull()) {
              missingPresent = JRIhelper.isTrue(missing);
            }
            else {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Problems with identifying missing values.",
                      R_ERROR,
                      JOptionPane.ERROR_MESSAGE);
            }

            // readNetworks replaces networkList with this variable's waves; if any wave fails, the
            // whole load is abandoned.
            if (!readNetworks(objectName, structDetPresent, missingPresent)) {
              return null;
            }

            // create network collection
            collection =
                Mediator
                    .getInstance()
                    .getNetworkCollectionManager()
                    .createNetworkCollection(
                        projectTitle);
            try {
              for (Network net : networkList) {
                collection.addNetwork(net);
              }
              // Passes the id attribute name to the collection; readNetwork numbers that attribute
              // the same way in every wave.
              collection.setAttribute(ATTR_NAME_ID);
            }
            catch (CollectionConditionsNotFulfilledException e1) {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Network collection not fulfilled.",
                      "Collection",
                      JOptionPane.ERROR_MESSAGE);
              return null;
            }
            // Checked after the add loop, so a variable that yields no networks (netdims giving
            // zero slices) ends the load here.
            if (collection.isEmpty()) {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Could not create a network collection from data given in the loaded session file.",
                      R_ERROR,
                      JOptionPane.ERROR_MESSAGE);
              return null;
            }

            // The flags are written into settings here, once a collection has been built for the
            // variable.
            if (structDetPresent) {
              settings.put(STRUCT_DETS_ATTRIBUTE, STRUCT_DETS);
            }

            if (missingPresent) {
              settings.put(MISSINGS_ATTRIBUTE, MISSINGS);
            }
          }
        }

        // A Siena object that has only behavior or other dependent variables is rejected, because
        // there would be no networks to attach them to.
        if (!oneModeNetsPresent) {
          JOptionPane.showMessageDialog(null, "Could not find networks.", R_ERROR, JOptionPane.ERROR_MESSAGE);

          return null;
        }
      }
      catch (REXPMismatchException | REngineException e) {
        JOptionPane.showMessageDialog(null, "Could not get dependent networks.", R_ERROR, JOptionPane.ERROR_MESSAGE);
        logger.error("error while loading networks fom R: " + e.getMessage(), e);
        return null;
      }

      // The pre-event is fired on every network before attributes are attached. The finally block
      // below always fires the matching post-event, even if loadOtherStuff or initializeNetwork
      // throws an unchecked exception; loadOtherStuff handles its own R exceptions.
      for (DefaultNetwork net : networkList) {
        net.fireNetworkModificationPreEvent("siena");
      }
      try {
        loadOtherStuff(
            settings,
            cleanedProjectName,
            dependentNames);

        for (DefaultNetwork net : networkList) {
          // Runs after all covariates and behaviors are attached, so initialization sees the
          // complete attribute set.
          net.initializeNetwork();
        }
      }
      finally {
        /* IMPORTANT */
        for (DefaultNetwork net : networkList) {
          net.fireNetworkModificationPostEvent("siena");
        }
      }

      // Counter for the 1-based temporary names; with the title "proj", the networks become
      // "proj_network_1", "proj_network_2", and so on.
      int i = 0;

      for (DefaultNetwork net : networkList) {
        Mediator.getInstance().setNetwork(
            net);
        net.getGraph2D().fitGraph2DView();
        Mediator
            .getInstance()
            .getBundle(
                net)
            .setTemporaryName(
                projectTitle
                    + "_network_"
                    + (i + 1));
        i++;
      }
      // Lays out the networks of the collection built last, which matches the current networkList.
      layoutNetworks(collection);

      Mediator.getInstance().getWindow().getModelingCard().setSelectedNetworkCollection(SienaCard.class, collection);
    }
    else {
      JOptionPane.showMessageDialog(null, "Could not read dependent networks.", R_ERROR, JOptionPane.ERROR_MESSAGE);

      return null;
    }

    // Holds only the kinds that were read successfully; sections that failed in loadOtherStuff add
    // no entries.
    return settings;
  }

  /**
   * Reads behavior variables, constant and varying individual covariates, and constant and varying
   * dyadic covariates, each in its own try block, so an R failure in one section shows a dialog
   * and the next section still runs. Results go onto the networks in networkList and into
   * settings. networkList must already be filled and carry the id attribute.
   */
  private void loadOtherStuff(
      HashMap<String, String> settings,
      String objectNamePrefix, String[] dependentNames) {

    /*
     * download all information about the dependent variables: -> behavior
     */
    try {
      // Walks the same dependent names as loadProject and queries each type again, this time
      // acting only on behavior variables.
      for (String name : dependentNames) {
        String objectName =
            objectNamePrefix
                + ".sienaData$mydata$depvars$" + name;
        REXP depType =
            rEngine
                .parseAndEval("attr(" + objectName + ",\"type\")");
        String type =
            depType.asString();

        if (type.equals("behavior")) {
          readBehavior(objectName);
          REXP name2 =
              rEngine
                  .parseAndEval("attr(" + objectName + ",\"name\")");
          // The settings key is the variable's R "name" attribute, not the list key used in the
          // object path.
          settings.put(name2.asString(), BEHAVIOR);
        }
      }
    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane.showMessageDialog(null, "Could not read dependent behaviors.", R_ERROR, JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading behaviors fom R: " + e.getMessage(), e);
    }

    /*
     * download constant individual covariates
     */
    try {
      // A NULL names attribute means the object has no constant covariates, and the section is
      // skipped.
      REXP names =
          rEngine
              .parseAndEval("attr(" + objectNamePrefix + ".sienaData$mydata$cCovars,\"names\")");

      if (!names.isNull()) {
        String[] names2 = names.asStrings();

        for (String name : names2) {
          String objectName =
              objectNamePrefix
                  + ".sienaData$mydata$cCovars$" + name;
          REXP values =
              rEngine
                  .parseAndEval(objectName);
          // Holds one value per actor, indexed by the actor's id minus one.
          double[] valuesAsDouble = values.asDoubles();

          REXP name2 =
              rEngine
                  .parseAndEval("attr(" + objectName + ",\"name\")");
          String name3 = name2.asString();
          // Every network receives the same constant values.
          for (int i = 0; i < networkList.size(); i++) {
            AttributeInterface newAttr =
                (AttributeInterface) networkList
                    .get(i).getNodeAttributeManager()
                    .createAttribute(
                        name3,
                        AttributeType.Decimal);
            AttributeInterface ids =
                (AttributeInterface) networkList
                    .get(i).getNodeAttributeManager()
                    .getAttribute(ATTR_NAME_ID);
            if (ids != null) {
              NodeCursor it =
                  networkList.get(i)
                      .getGraph2D().nodes();
              while (it.ok()) {
                // An actor with id 3 reads valuesAsDouble[2]. A NaN, which is how R's NA arrives
                // as a double, leaves the node without a value.
                double doubleVal =
                    valuesAsDouble[ids.getInt(it
                        .node()) - 1];
                if (!Double.isNaN(doubleVal)) {
                  newAttr
                      .set(
                          it.node(),
                          doubleVal);
                }
                it.next();
              }
            }
            else {
              // A network without the id attribute only triggers this dialog; the remaining
              // networks still get the covariate.
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Could not assign covariate \""
                          + name3
                          + "\" since network "
                          + (i + 1)
                          + " has no \""
                          + ATTR_NAME_ID
                          + "\" attribute.",
                      R_ERROR,
                      JOptionPane.ERROR_MESSAGE);
            }
          }
          // The entry is added even when some networks could not receive the values.
          settings.put(name3, C_COV);
        }
      }

    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane
          .showMessageDialog(
              null,
              "Problems when reading constant individual covariates.",
              R_ERROR,
              JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading constant individual covariates fom R: " + e.getMessage(), e);
    }

    /*
     * download varying individual covariates
     */
    try {
      REXP vCovNames =
          rEngine
              .parseAndEval("attr(" + objectNamePrefix + ".sienaData$mydata$vCovars,\"names\")");

      if (!vCovNames.isNull()) {
        String[] names2 = vCovNames.asStrings();

        for (String name : names2) {
          String objectName =
              objectNamePrefix
                  + ".sienaData$mydata$vCovars$" + name;
          REXP values =
              rEngine
                  .parseAndEval(objectName);
          // Rows are actors and column i supplies the values for network i.
          double[][] valuesAsDouble = values.asDoubleMatrix();

          REXP name2 =
              rEngine
                  .parseAndEval("attr(" + objectName + ",\"name\")");
          String name3 = name2.asString();
          // The bound is size() - 1, so with three networks only networks 0 and 1 get the
          // attribute, from columns 0 and 1.
          for (int i = 0; i < networkList.size() - 1; i++) {
            AttributeInterface newAttr =
                (AttributeInterface) networkList
                    .get(i).getNodeAttributeManager()
                    .createAttribute(
                        name3,
                        AttributeType.Decimal);
            AttributeInterface ids =
                (AttributeInterface) networkList
                    .get(i).getNodeAttributeManager()
                    .getAttribute(ATTR_NAME_ID);
            if (ids != null) {
              NodeCursor it =
                  networkList.get(i)
                      .getGraph2D().nodes();
              while (it.ok()) {
                double doubleVal =
                    valuesAsDouble[ids.getInt(it
                        .node()) - 1][i];
                if (!Double.isNaN(doubleVal)) {
                  newAttr
                      .set(
                          it.node(),
                          doubleVal);
                }
                it.next();
              }
            }
            else {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Could not assign covariate \""
                          + name3
                          + "\" since network "
                          + (i + 1)
                          + " has no \""
                          + ATTR_NAME_ID
                          + "\" attribute.",
                      R_ERROR,
                      JOptionPane.ERROR_MESSAGE);
            }
          }
          settings.put(name3, V_COV);
        }
      }

    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane
          .showMessageDialog(
              null,
              "Problems when reading changing individual covariates.",
              R_ERROR,
              JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading changing individual covariates fom R: " + e.getMessage(), e);
    }

    /*
     * download constant dyadic covariates
     */
    try {
      REXP cDyadCovarNames =
          rEngine
              .parseAndEval("attr(" + objectNamePrefix + ".sienaData$mydata$dycCovars,\"names\")");

      if (!cDyadCovarNames.isNull()) {
        String[] names2 = cDyadCovarNames.asStrings();

        for (String name : names2) {
          String objectName =
              objectNamePrefix
                  + ".sienaData$mydata$dycCovars$" + name;
          // Set to empty before the read, so the catch message can be built even when the failure
          // happens before the name is known.
          String name3 = "";
          // This inner try lets one unreadable dyadic covariate be skipped while the others are
          // still read.
          try {
            REXP values =
                rEngine
                    .parseAndEval(objectName);
            double[][] valuesAsDouble = values.asDoubleMatrix();
            REXP name2 =
                rEngine
                    .parseAndEval("attr(" + objectName + ",\"name\")");
            name3 = name2.asString();

            // Every network gets a dyad attribute built from the same full matrix.
            for (DefaultNetwork network : networkList) {
              network
                  .getDyadAttributeManager()
                  .createAttribute(
                      name3,
                      AttributeType.Decimal)
                  .set(valuesAsDouble);
            }

            settings.put(name3, DYC_COV);
          }
          catch (REXPMismatchException | REngineException e) {
            JOptionPane.showMessageDialog(null, "Could not read constant dyadic covariate \"" + name3 + "\".",
                R_ERROR, JOptionPane.ERROR_MESSAGE);
            logger
                .error(
                    "error while loading constang dyadic covariates " + name3 + " fom R: " + e.getMessage(), e);
          }
        }
      }

    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane.showMessageDialog(null, "Problems when reading constant dyadic covariates.", R_ERROR,
          JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading constant dyadic covariates fom R: " + e.getMessage(), e);
    }

    /*
     * download varying dyadic covariates
     */
    try {
      REXP vDyadCovNames =
          rEngine
              .parseAndEval("attr(" + objectNamePrefix + ".sienaData$mydata$dyvCovars,\"names\")");

      if (!vDyadCovNames.isNull()) {
        String[] names2 = vDyadCovNames.asStrings();

        for (String name : names2) {
          String objectName =
              objectNamePrefix
                  + ".sienaData$mydata$dyvCovars$" + name;

          // As with varying individual covariates, the loop stops at size() - 1; network i reads
          // the R slice [,,i+1].
          for (int i = 0; i < networkList.size() - 1; i++) {
            // Reset for each wave, so the catch reports an empty name if the failure happens
            // before the name is read.
            String name3 = "";
            try {
              REXP values =
                  rEngine
                      .parseAndEval(objectName
                          + "[,," + (i + 1) + "]");
              double[][] valuesAsDouble = values.asDoubleMatrix();
              REXP name2 =
                  rEngine
                      .parseAndEval("attr(" + objectName + ",\"name\")");
              name3 = name2.asString();
              networkList.get(i).getDyadAttributeManager()
                  .createAttribute(
                      name3,
                      AttributeType.Decimal)
                  .set(valuesAsDouble);
            }
            catch (REXPMismatchException | REngineException e) {
              JOptionPane.showMessageDialog(null, "Could not read changing dyadic covariate \"" + name3 + "\".",
                  R_ERROR, JOptionPane.ERROR_MESSAGE);
              logger.error(
                  "error while loading changing dyadic covariates " + name3 + " fom R: " + e.getMessage(), e);
            }
          }
          // This read sits outside the inner try, so a failure here goes to the outer catch and
          // skips the remaining varying dyadic covariates.
          REXP dyvName =
              rEngine
                  .parseAndEval("attr(" + objectName + ",\"name\")");
          settings.put(dyvName.asString(), DYV_COV);

        }
      }

    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane.showMessageDialog(null, "Problems when reading changing dyadic covariates.", R_ERROR,
          JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading changing dyadic covariates fom R: " + e.getMessage(), e);
    }
  }

  /**
   * @param objectName
   *          the name of the dependent network in R
   * @param structDetPresent
   *          whether structurally determined values are stored
   * @param missingPresent
   *          whether missing values are stored
   * @return true if all networks could be read
   */
  private boolean
      readNetworks(String objectName, boolean structDetPresent, boolean missingPresent) {
    // Set to true only when every slice has been turned into a network.
    boolean success = false;
    
    int netCount = 0;
    try {
      // The third element of netdims is taken as the number of slices; netdims of (n, n, 3) gives
      // three networks.
      netCount =
          rEngine
              .parseAndEval("attr(" + objectName + ",\"netdims\")")
              .asIntegers()[2];
    }
    catch (REXPMismatchException | REngineException e) {
      JOptionPane.showMessageDialog(null, "Could not read networks.", R_ERROR, JOptionPane.ERROR_MESSAGE);
      logger.error("error while loading networks fom R: " + e.getMessage(), e);
      return false;
    }
    double[][] matrix = null;
    // The old list is dropped before reading, so a failure partway through leaves only the
    // networks read so far.
    networkList = new ArrayList<>();

    for (int i = 0; i < netCount; i++) {
      REXP netAsDouble = null;
      try {
        // For i = 0 this evaluates "<objectName>[,,1]", which is the first wave as an
        // actor-by-actor matrix.
        netAsDouble =
            rEngine
                .parseAndEval(objectName
                    + "[,," + (i + 1) + "]");
        matrix = netAsDouble.asDoubleMatrix();
      }
      catch (REXPMismatchException | REngineException e) {
        JOptionPane.showMessageDialog(null, "Could not read network " + (i + 1) + ".", R_ERROR,
            JOptionPane.ERROR_MESSAGE);
        logger.error("error while loading network " + (i + 1) + " fom R: " + e.getMessage(), e);
        return false;
      }

      DefaultNetwork net =
          readNetwork(matrix, structDetPresent, missingPresent);
      networkList.add(net);
    }
    // Each pass either adds one network or returns false, so reaching this check with every slice
    // read gives true; a count of zero gives an empty list and also true.
    if (networkList.size() == netCount) {
      success = true;
    }
    return success;
  }

  /**
   * For each network i, reads slice [,,i+1] of the behavior array as integers and stores them as
   * an Integer node attribute, matched to nodes through the id attribute. All networks are
   * covered, including the last one. The id attribute is used without a null check, so every
   * network must have it. Any R failure stops the remaining waves and shows one dialog.
   */
  private void readBehavior(String objectName) {
    try {
      REXP name =
          rEngine
              .parseAndEval("attr(" + objectName + ",\"name\")");
      String name3 = name.asString();
      for (int i = 0; i < networkList.size(); i++) {
        REXP values =
            rEngine
                .parseAndEval(objectName
                    + "[,," + (i + 1) + "]");
        int[] valuesAsInt = values.asIntegers();

        AttributeInterface newAttr =
            (AttributeInterface) networkList.get(i).getNodeAttributeManager()
                .createAttribute(name3, AttributeType.Integer);
        AttributeInterface ids =
            (AttributeInterface) networkList.get(i).getNodeAttributeManager()
                .getAttribute(ATTR_NAME_ID);
        NodeCursor it = networkList.get(i).getGraph2D().nodes();
        while (it.ok()) {
          // An actor with id 1 reads valuesAsInt[0].
          int intVal = valuesAsInt[ids.getInt(it.node()) - 1];
          // R's NA for integers
          if (intVal != Integer.MIN_VALUE) {
            newAttr.set(it.node(), intVal);
          }
          it.next();
        }
      }
    }
    catch (REXPMismatchException | REngineException e) {
      // The message names the R object path, not the variable's name attribute.
      String message = "Could not read dependent behavior variable \"" + objectName + "\".";
      JOptionPane.showMessageDialog(null, message, R_ERROR, JOptionPane.ERROR_MESSAGE);
      logger.error(message + " " + e.getMessage(), e);
    }
  }

  /** lays out the networks of the given set with a non-interactive dynamic layout */
  private void layoutNetworks(NetworkSet networks) {
    DynamicLayout dynamicLayout = new DynamicLayout();
    dynamicLayout.setNetworkList(networks.getNetworks());
    dynamicLayout.setInteractive(false);
    // With interaction and movement turned off, the layout runs through once with the named
    // algorithm over all networks of the set.
    dynamicLayout.setMovementAllowed(false);
    dynamicLayout.setAlgorithm("Stress Minimization");
    dynamicLayout.doLayout();

    // Views are fitted again because the layout has moved the nodes since loadProject last fitted
    // them.
    for (Network net : networks.getNetworks()) {
      net.getGraph2D().fitGraph2DView();
    }

  }

  /**
   * Creates a new Network from the given adjacency matrix.
   * 
   * @param adjacencyMatrix
   *          the Siena network in the form of an adjacency matrix
   * @param structDetPresent
   *          whether structurally determined values are stored as dyad attribute
   * @param missingPresent
   *          whether missing values are stored as dyad attribute
   * @return the Network object
   */
  private DefaultNetwork
      readNetwork(double[][] adjacencyMatrix,
          boolean structDetPresent, boolean missingPresent) {
    // The pre-event fired here is paired with the post-event in the finally block, so the event
    // always closes even if building the network throws.
    DefaultNetwork network =
        Mediator.getInstance().createDummyNetwork();
    network.fireNetworkModificationPreEvent("siena");

    try {
      // get the type attribute
      AttributeInterface typeAttribute =
          (AttributeInterface) network
              .getEdgeAttributeManager()
              .createAttribute(
                  "type", AttributeType.Integer);

      // One node per matrix row; the column loop below also runs to the row count, so the matrix
      // is treated as square.
      Node[] nodes2 = new Node[adjacencyMatrix.length];
      for (int i = 0; i < nodes2.length; i++) {
        nodes2[i] =
            network.getGraph2D().createNode();
      }

      // the id attribute
      AttributeInterface idAttribute =
          (AttributeInterface) network
              .getNodeAttributeManager()
              .getAttribute(
                  ProjectLoader.ATTR_NAME_ID);
      NodeMap orderMap =
          network.getGraph2D().createNodeMap();
      for (
          int i = 0;
          i < nodes2.length;
          i++) {
        // The id is 1-based to match R's row numbers, while the order map is 0-based; row 0 gets
        // id 1 and order 0.
        idAttribute.setInt(
            nodes2[i],
            i + 1);
        orderMap.setInt(
            nodes2[i],
            i);
      }
      // The network's ID attribute takes the row order, so node ordering follows the R matrix.
      network
          .getNodeAttributeManager()
          .getIDAttribute()
          .set(orderMap);

      // Java fills both matrices with zeros, so cells that are not copied below stay at 0.
      double[][] structDetMatrix =
          new double[adjacencyMatrix.length][adjacencyMatrix.length];
      double[][] missingMatrix =
          new double[adjacencyMatrix.length][adjacencyMatrix.length];

      for (int i = 0; i < nodes2.length; i++) {
        for (int j = 0; j < nodes2.length; j++) {
          double value =
              adjacencyMatrix[i][j];

          if (structDetPresent) {
            // Only the codes 10 and 11 are copied, so 11 stays 11 and 1 becomes 0.
            structDetMatrix[i][j] = value == 10 || value == 11 ? value : 0;
          }
          if (missingPresent) {
            // NaN cells, which are R's NA values, are copied as NaN and every other cell becomes
            // 0.
            missingMatrix[i][j] = Double.isNaN(value) ? value : 0;
          }

          /*
           * 10 means structurally determined absent ties (values can't change)
           * -> they are encoded in a dyad attribute instead of an edge
           */
          if (i != j && value != 0 && value != 10
              && !Double.isNaN(value)) {
            Edge edge =
                network.getGraph2D().createEdge(
                    nodes2[i], nodes2[j]);
            network.setDirected(
                edge, true);
            typeAttribute.setInt(
                edge, (int) value);
          }
        }
      }

      // The dyad attributes are created only when the R object reports such values, which keeps
      // networks without them free of empty attributes.
      if (structDetPresent) {
        network
            .getDyadAttributeManager().createAttribute(
                STRUCT_DETS_ATTRIBUTE,
                AttributeType.Decimal)
            .set(structDetMatrix);
      }
      if (missingPresent) {
        network
            .getDyadAttributeManager().createAttribute(
                MISSINGS_ATTRIBUTE,
                AttributeType.Decimal)
            .set(missingMatrix);
      }

    }
    finally {
      /* IMPORTANT */
      network.fireNetworkModificationPostEvent("siena");
    }
    return network;
  }
}
