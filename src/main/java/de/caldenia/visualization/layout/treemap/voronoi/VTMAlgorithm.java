/*
 * Names the Voronoi treemap; all layout work is inherited.
 */
package de.caldenia.visualization.layout.treemap.voronoi;

/**
 * The Voronoi treemap of the layout card.
 */
public class VTMAlgorithm extends AbstractVoronoiVisualization {

  @Override
  public String getName() {
    return "Voronoi Treemap";
  }
}
