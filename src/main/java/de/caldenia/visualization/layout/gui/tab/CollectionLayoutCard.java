/*
 * Provides the shared panel and run logic for layouters that place a whole ordered collection of
 * networks. fillParameterPanel adds link length, iteration, infinite-distance and aggregation
 * options before the base panel's own items. prepare removes the previous layout. runAlgorithm
 * copies the options and the active network collection into the layouter, then times doLayout.
 * cleanup refreshes the views of every network in the collection. fillParameterPanel and
 * runAlgorithm are final, so subclasses cannot change this sequence.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.visualization.layout.stress.dynamic.CollectionDistanceManager;
import de.caldenia.visualization.layout.stress.dynamic.CollectionLayouter;

import org.apache.log4j.Logger;

/**
 * The card base for all layouters for collections and sets of networks
 *
 * @param <T> the type of layout algorithm represented by this card element
 */
@SuppressWarnings("rawtypes")
public abstract class CollectionLayoutCard<T extends CollectionLayouter> extends
    AbstractCollectionTaskCard<T> {
  private static final Logger LOG = Logger.getLogger(CollectionLayoutCard.class);

  protected static final String LAYOUT_COLLECTION_LABEL = "layout collection";
  protected static final int DEFAULT_LINK_LENGTH = 200;
  protected static final String LINK_LENGTH_LABEL = "link length";
  protected static final int DEFAULT_MAX_ITERATIONS = 250;
  protected static final String NUMBER_OF_ITER = "iterations";
  /**
   * HTML labels let the option panel break these captions over two lines.
   */
  protected static final String SHOW_AGGRAPH = "<html>show aggregation<br>network</html>";
  protected static final String NETWORK_COLLECTION = "<html>network collection<br>(ordered)</html>";
  protected static final String INF_DIST_TYPE = "<html>infinite distance<br>replacement</html>";

  /**
   * Display-side copy of the infinite-distance choices; runAlgorithm maps each constant to the
   * matching CollectionDistanceManager.INF_DIST_OPTION value.
   */
  private enum InfDistType {
    CONSTANT_N, CONSTANT_SQRT_N, MAXIMAL_FINITE, INTERPOLATE;

    @Override
    public String toString() {
      switch (this) {
        case CONSTANT_N:
          return "constant (n)";
        case CONSTANT_SQRT_N:
          return "constant (sqrt(n))";
        case MAXIMAL_FINITE:
          return "maximal finite";
        case INTERPOLATE:
          return "interpolation last/next-finite";
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  protected BooleanOptionItem showAggGraphBox;
  protected DropdownOptionItem<InfDistType> infDistBox;
  protected LengthOptionItem linkLengthField;
  protected IntegerOptionItem iterationsField;

  public CollectionLayoutCard(String name, Mediator mediator, T layouter) {
    super(name, mediator, layouter);
  }

  @Override
  public String getApplyText() {
    return LAYOUT_COLLECTION_LABEL;
  }

  @Override
  protected final void fillParameterPanel() {
    linkLengthField = new LengthOptionItem(DEFAULT_LINK_LENGTH);
    addOptionItem(linkLengthField, LINK_LENGTH_LABEL);

    iterationsField = new IterationsOptionItem(DEFAULT_MAX_ITERATIONS);

    infDistBox = new DropdownOptionItem<InfDistType>(InfDistType.values());
    // INTERPOLATE is the default, so a run uses interpolation when the dropdown is hidden outside
    // devel mode.
    infDistBox.setValue(InfDistType.INTERPOLATE);

    /*
     * These options are only shown in devel mode, but they are always initialized because the
     * layout process reads them.
     */
    if (Mediator.DEVEL_MODE) {
      addOptionItem(iterationsField, NUMBER_OF_ITER);
      addOptionItem(infDistBox, INF_DIST_TYPE);
    }

    showAggGraphBox = new BooleanOptionItem();
    addOptionItem(showAggGraphBox, SHOW_AGGRAPH);

    super.fillParameterPanel();
  }

  /**
   * Call prepare() and delete the old layout
   */
  @Override
  public void prepare() {
    super.prepare();
    // The old layout is removed only after the base preparation has finished.
    removeOldLayout();
  }

  /**
   * Run the {@link CollectionLayouter}
   */
  @Override
  public final void runAlgorithm() {
    algorithm.setNumberOfIterations(iterationsField.getValue());

    NetworkCollection networks = getActiveNetworkSet();
    algorithm.setNetworkCollection(networks);

    // inf dist stuff
    switch (infDistBox.getValue()) {
      case CONSTANT_N:
        algorithm.setInfDistOption(CollectionDistanceManager.INF_DIST_OPTION.CONSTANT_N);
        break;
      case CONSTANT_SQRT_N:
        algorithm.setInfDistOption(CollectionDistanceManager.INF_DIST_OPTION.CONSTANT_SQRTN);
        break;
      case MAXIMAL_FINITE:
        algorithm.setInfDistOption(CollectionDistanceManager.INF_DIST_OPTION.MAXIMAL_FINITE);
        break;
      case INTERPOLATE:
        algorithm.setInfDistOption(CollectionDistanceManager.INF_DIST_OPTION.INTERPOLATION);
        break;
      default:
        throw new IllegalArgumentException();
    }

    double desLinkLen = linkLengthField.getValue();
    boolean showAggGraph = showAggGraphBox.getValue();

    // Measures wall-clock time around doLayout only. A layout starting at 1000 ms and ending at
    // 1350 ms logs the card name followed by ": total runtime: 350 msec".
    long startTime = System.currentTimeMillis();
    algorithm.doLayout(desLinkLen, showAggGraph);
    long stopTime = System.currentTimeMillis();
    LOG.info(cardName + ": total runtime: " + (stopTime - startTime) + " msec");
  }

  /**
   * Refresh all views
   */
  @Override
  public void cleanup() {
    // Views are updated for every network in the active set before the base cleanup runs, so the
    // refresh covers the whole collection and not just one network.
    for (Network n : getActiveNetworkSet().getNetworks()) {
      n.getGraph2D().updateViews();
    }
    super.cleanup();
  }
}
