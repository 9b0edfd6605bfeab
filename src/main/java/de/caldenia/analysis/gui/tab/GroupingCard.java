/*
 * Builds the nested chooser tree for grouping analyses. The top card holds a clustering card, a
 * cohesiveness card, a connectedness card and a role equivalence card. The clustering card in turn
 * holds a modularity card with Louvain and edge order Girvan Newman, followed by four more
 * clustering controls. Each control gets its own new algorithm instance and the shared Mediator,
 * and when Mediator.DEVEL_MODE is set, further cards are added to the cohesiveness card, the top
 * card and the clustering card.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.TriangleCoreAlgorithm;
import de.caldenia.analysis.bipartitions.Bipartition;
import de.caldenia.analysis.centrality.EffectiveResistanceAlgorithm;
import de.caldenia.analysis.clique.CliqueAlgorithm;
import de.caldenia.analysis.clique.KClanAlgorithm;
import de.caldenia.analysis.clique.KCliqueAlgorithm;
import de.caldenia.analysis.clustering.GMCAlgorithm;
import de.caldenia.analysis.clustering.GNCEdgeOrder;
import de.caldenia.analysis.clustering.ICCAlgorithm;
import de.caldenia.analysis.clustering.LambdaSetClustering;
import de.caldenia.analysis.clustering.MarkovClusteringAlgorithm;
import de.caldenia.analysis.clustering.OverlappingClustering;
import de.caldenia.analysis.connectedness.BiconnectedComponents;
import de.caldenia.analysis.connectedness.ConnectedComponents;
import de.caldenia.analysis.connectedness.StronglyConnectedComponents;
import de.caldenia.analysis.connectedness.WeaklyConnectedComponents;
import de.caldenia.analysis.role.ExactInterior;
import de.caldenia.analysis.role.MaxStructuralEquivalence;
import de.caldenia.analysis.role.RegularInterior;
import de.caldenia.analysis.roleDynamics.RoleDynamicsAlgorithms;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.gui.tabs.DropdownChooseCard;

import java.util.ArrayList;
import java.util.List;

/**
 * the card containing grouping algorithms
 */
public class GroupingCard extends DropdownChooseCard {

  /** card name constants */
  public static final String COMPONENTS = "components";
  /**
   * The first four names are reused below as the titles of the connectedness controls.
   */
  public static final String BICONNECTED_COMPONENTS = "biconnected components";
  public static final String WEAK_COMPONENTS = "weak components";
  public static final String STRONG_COMPONENTS = "strong components";
  public static final String CORE_PERIPHERY = "core-periphery";
  
  /**
   * creates the parent card and all sub-cards, adds them to 'this' card
   * 
   * @param m
   *          Mediator
   */
  public GroupingCard(final Mediator m) {
    super("class", "grouping");

    // subcard is the clustering chooser; the modularity chooser is added to it before the other
    // clustering controls.
    DropdownChooseCard subcard = new DropdownChooseCard("measure", "clustering");
    List<AbstractTabCard> cards = new ArrayList<AbstractTabCard>();
    
    DropdownChooseCard subsubcard = new DropdownChooseCard("method", "modularity");
    subcard.addCards(subsubcard);
    // Louvain and edge order GNC are the two methods under modularity.
    subsubcard.addCards(new LouvainClusterCard("louvain", m));
    subsubcard.addCards(new GNEdgeorderControl("girvan newman (GNC)", m, new GNCEdgeOrder()));
    
    // These four controls are collected in a list and added in one call, converted to an array for
    // the varargs addCards.
    cards.add(new GMCControl("geometric MST (GMC)", m, new GMCAlgorithm()));
    cards.add(new MCLControl("markov clustering (MCL)", m, new MarkovClusteringAlgorithm()));
    cards.add(new ICCControl("conductance cutting (ICC)", m, new ICCAlgorithm()));
    cards.add(new LambdaSetClusteringControl("lambda set clustering (LSC)", m, new LambdaSetClustering()));
    subcard.addCards(cards.toArray(new AbstractTabCard[cards.size()]));

    DropdownChooseCard cohesivenessCard = new DropdownChooseCard("measure", "cohesiveness");
    // All but the two census cards share GroupCohesivenessControl; only the triangle k-core
    // control passes a help page name as fourth argument.
    cohesivenessCard.addCards(new GroupCohesivenessControl("core", m, new CoreAlgorithm()),
        new GroupCohesivenessControl("clique", m, new CliqueAlgorithm()),
        new GroupCohesivenessControl("k-clique", m, new KCliqueAlgorithm()),
        new GroupCohesivenessControl("k-clan", m, new KClanAlgorithm()),
        new TriadCensusCard("triad census", m), new QuadCensusCard("quad census", m),
        new GroupCohesivenessControl("triangle k-core", m, new TriangleCoreAlgorithm(), "Triangle_k_Core"));
    // Development-only cohesiveness entries are appended after the regular ones.
    if (Mediator.DEVEL_MODE) {
      cohesivenessCard.addCards(new SimpleAnalysisControl<EffectiveResistanceAlgorithm>("effective resistance", m, new EffectiveResistanceAlgorithm()));
      cohesivenessCard.addCards(new OverlappingClusteringCard("Clique Percolation", m, new OverlappingClustering()));
    }

    DropdownChooseCard connectednessCard = new DropdownChooseCard("measure", "connectedness");
    // Each connectedness measure is wrapped in SimpleAnalysisControl typed to its own algorithm
    // class.
    connectednessCard.addCards(new SimpleAnalysisControl<ConnectedComponents>(COMPONENTS, m, new ConnectedComponents()),
        new SimpleAnalysisControl<BiconnectedComponents>(BICONNECTED_COMPONENTS, m, new BiconnectedComponents()),
        new SimpleAnalysisControl<WeaklyConnectedComponents>(WEAK_COMPONENTS, m, new WeaklyConnectedComponents()),
        new SimpleAnalysisControl<StronglyConnectedComponents>(STRONG_COMPONENTS, m, new StronglyConnectedComponents()));

    DropdownChooseCard roleCard = new DropdownChooseCard("measure", "role equivalence");
    // Each role control gets its own instance of a different equivalence algorithm.
    roleCard.addCards(new GroupRoleControl("max. struct. equivalence", m,
        new MaxStructuralEquivalence()), new GroupRoleControl("regular interior", m,
        new RegularInterior()), new GroupRoleControl("exact interior", m, new ExactInterior()));
    
    // The four measure cards become the entries of the top grouping card.
    this.addCards(subcard, cohesivenessCard, connectednessCard, roleCard);
    if (Mediator.DEVEL_MODE) {
      // Two development-only cards are added to the top card, reusing one variable for both.
      DropdownChooseCard develCard = new DropdownChooseCard("attribute type", "core-periphery");
      develCard.addCards(new CorePeripheryNodeControl("Node assignment", m), 
          new CorePeripheryNetworkControl("Core Periphery Distance", m));
      this.addCards(develCard);
      develCard = new DropdownChooseCard("measure", "bipartition");
      develCard.addCards(new SimpleAnalysisControl<Bipartition>("bipartition", m, new Bipartition()));
      this.addCards(develCard);
    }
    if (Mediator.DEVEL_MODE) {
      // subsubcard is reused for a role dynamics chooser that is attached to the clustering card
      // after that card was already added to the top card.
      subsubcard = new DropdownChooseCard("class", "role dynamics");
      RoleDynamicControl control = new RoleDynamicControl("RoleDynA", m, new RoleDynamicsAlgorithms());
      subsubcard.addCards(control);
      subcard.addCards(subsubcard);
    }
  }
}
