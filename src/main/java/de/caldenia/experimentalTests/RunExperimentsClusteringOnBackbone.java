/*
 * Runs three edge metrics on a network, stores each one as an edge attribute and feeds it as edge
 * weight to a backbone sparsification that keeps connectivity at a 0.5 percentage threshold.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.centrality.AuberEdgeWeight;
import de.caldenia.analysis.centrality.JaccardEdgeDensity;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.backbone.BackboneSparsification;

import java.util.ArrayList;

public class RunExperimentsClusteringOnBackbone {
    public static void main(String[] args) {

        // List order fixes the attribute names: Auber becomes edgeMetric0, the
        // quadrilateral-ranked backbone edgeMetric1 and Jaccard edgeMetric2.
        ArrayList<AnalysisAlgorithm> edgeMetrics = new ArrayList<>();
        edgeMetrics.add(new AuberEdgeWeight());
        SimmelianBackboneQuadrilateral quadrilateral = new SimmelianBackboneQuadrilateral();
        quadrilateral.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
        edgeMetrics.add(quadrilateral);
        new SimmelianBackboneQuadrilateral().setRankingType(AbstractSimmelianBackbone.RankingType.SIMMELIAN);
        edgeMetrics.add(new JaccardEdgeDensity());

        Network network = null;

        for (int i = 0; i < edgeMetrics.size(); i++) {
            String attr = "edgeMetric" + i;
            AnalysisAlgorithm algo = edgeMetrics.get(i);
            algo.setNetwork(network);
            algo.doAnalysis();
            algo.getEdgeResult();
            // The result must be stored under attr before the lookup below reads it back by that
            // name.
            algo.setToAttribute(attr);

            AttributeInterface edgeWeight = (AttributeInterface) network.getEdgeAttributeManager().getAttribute(attr);

            // A fresh sparsification per metric, so no setting carries over, and all setters come
            // before doAnalysis.
            BackboneSparsification bb = new BackboneSparsification();
            bb.setKeepConnectivity(true);
            bb.setEdgeWeight(edgeWeight);
            bb.setPercentage(0.5);
            bb.setThresholdType(BackboneSparsification.ThresholdType.Percentage);
            bb.doAnalysis();
            bb.getEdgeResult();
        }
    }
}
