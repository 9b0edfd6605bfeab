/*
 * Maps a SAMPLE_STYLE to a concrete sampler and returns its samples for the graph. Both min-max
 * styles use shortest-path distance, and clusters reaches only the k-means sampler.
 */
package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public class SamplingFactory {
    public static enum SAMPLE_STYLE {
        RANDOM, MIN_MAX_SSSP, K_MEANS_SSSP, MIN_MAX_RANDOM_SSSP
    };

    public static Node[] getSamples(final SAMPLE_STYLE style, final int numberSamples, final boolean preserveState, final LayoutGraph graph, final AttributeInterface<Edge> wm,
            final int clusters) {
        AbstractNodeSampler sampler = null;
        switch (style) {
        case RANDOM:
            sampler = new RandomSampler(preserveState);
            break;
        case MIN_MAX_SSSP:
            sampler = new MinMaxSampling(preserveState, AbstractNodeSampler.DISTANCE_STYLE.SSSP_DISTANCE);
            break;
        case MIN_MAX_RANDOM_SSSP:
            sampler = new MinMaxRandomSampling(preserveState, AbstractNodeSampler.DISTANCE_STYLE.SSSP_DISTANCE);
            break;
        case K_MEANS_SSSP:
            sampler = new KMeansSPSS(preserveState, clusters);
            break;

        default:
            throw new IllegalArgumentException("missing argument: sample style");
        }

        // Every case either assigns a sampler or throws, so sampler is not null here.
        return sampler.getSamples(numberSamples, graph, wm);
    }
}
