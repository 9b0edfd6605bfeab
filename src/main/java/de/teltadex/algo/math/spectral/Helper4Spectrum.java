package de.teltadex.algo.math.spectral;

import de.teltadex.algo.layout.Helper4Layouts;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.EigenDecomposition;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Some algorithms around the eigenvalues and eigenvectors. used for spectral layouts. As type of matrix
 * we have: A - the adjacency matrix M - the normalized adjacency matrix L - the Laplacian (normalized or unnormalized)
 * P - a matrix, which gives the stationary distribution of the PageRank-algorithm of the random walk model
 * We want:
 * Eigenvector, which corresponds with the largest eigenvalue
 * Eigenvector, which corresponds with the smallest eigenvalue - having a dummy for only one component
 * Eigenvectors, with a loop for neglecting eigenvectors
 * 
 *
 */
public class Helper4Spectrum {
  
  static Logger logger = Logger.getLogger(Helper4Spectrum.class);

  
  private Helper4Spectrum() {
  }
  /**
   * Finds the index of the maximum of the given values.
   * @param values the array of values
   * @param exclude those indices are ignored (can be <code>null</code>)
   * @return index of the maximum
   */
  public static int getMaximumIndex(final double[] values, Collection<Integer> exclude) {
    // Returns -1 when values is empty or every index is excluded. On ties the lowest index wins,
    // because only a strictly larger value replaces the current one.
    int ind = -1;
    for (int i=0; i< values.length; i++) {
      if ( ( exclude == null ) || !exclude.contains(i)) {
        if (ind < 0) {
          ind = i;
        } else {
          if (values[ind] < values[i]) {
            ind = i;
          }
        }
      }
    }
    return ind;
  }
  public static int getMaximumIndex(final double[] values) {
    return getMaximumIndex(values, null);
  }
  

  /**
   * Loads the eigenvector belonging to the index-th largest eigenvalue into the target mapping.
   * If there is no such eigenvalue, each node gets its running index instead.
   * 
   * @param graph the graph
   * @param nodeIndex the mapping of the nodes to matrix row/cols (indices)
   * @param decomposition the eigendecomposition to read from
   * @param index position of the eigenvalue in descending order, starting at 1
   * @param target target mapping for loading the eigenvector value
   */
  public static void loadEigenvector(final Graph graph, NodeMap nodeIndex, 
      final EigenDecomposition decomposition, final int index, NodeMap target) {
    double[] realEVs = decomposition.getRealPartOfEigenvalues();

    // Falls back to running node numbers 0, 1, 2, ... when there are fewer than index eigenvalues.
    if (realEVs.length < index) { 
      // if index refers to an eigenvector, which does not exists, then
      // load the coordinates to increment of index
      int i = -1; // index to run over the rows
      NodeCursor nodes = graph.nodes();
      while (nodes.ok()) {
        Node v = nodes.node();
        i++;
        target.setDouble(v, i);

        nodes.next();
      }
      return;
    }
    
    // Excluding the largest index-1 eigenvalues one at a time makes the next maximum the index-th
    // largest. For example, index 3 excludes the two largest. An index of 1 or below takes the
    // largest.
    Collection<Integer> excluded = new TreeSet<Integer>();
    
    // we will take the index-th largest eigenvalue, therefore, we will exclude the (index-1)-first 
    for (int i=1; i<index; i++) {
      excluded.add(getMaximumIndex(realEVs, excluded));
    }
    
    int ind = getMaximumIndex(realEVs, excluded);
    
    // got the index, now we have to copy it to the target mapping
    DoubleMatrix2D V = decomposition.getV();

    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      Node v = nodes.node();
      // Column ind of V is read as the eigenvector belonging to eigenvalue ind.
      target.setDouble(v, V.getDouble(nodeIndex.getInt(v), ind));
      
      nodes.next();
    }      
  }
  
  /**
   * Given the two positions, automatically load the eigenvectors and set the center into layout
   */
  public static void loadEigenvectorLayout(final LayoutGraph layout, NodeMap nodeIndex, 
      final EigenDecomposition decomposition, final int indexX, final int indexY) {
    Collection<Integer> excluded = new TreeSet<Integer>();
    double[] realEVs = decomposition.getRealPartOfEigenvalues();

    int i1 = indexX;
    int i2 = indexY;
    boolean flip = false; // do we need to swap the coordinates?
    
    // Ranks are processed in ascending order because the excluded set only grows, and the second
    // search continues from the first. Example: indexX 3 and indexY 2 give i1 = 2, i2 = 3 and flip
    // = true.
    if (i2 < i1) {
      i1 = indexY;
      i2 = indexX;
      flip = true;
    }
    
    for (int i=1; i<i1; i++) {
      excluded.add(getMaximumIndex(realEVs, excluded));
    }
    int ind = getMaximumIndex(realEVs, excluded);
    
    // and now the second index
    int ind2 = ind;
    // Equal ranks use the same column for both coordinates.
    if (i2 > i1 ) {
      excluded.add(ind);
      
      for (int i=i1+1; i<i2; i++) {
        excluded.add(getMaximumIndex(realEVs, excluded));
      }
      ind2 = getMaximumIndex(realEVs, excluded);
    }
    
    // got the indices, now we have to copy it to the target mapping
    DoubleMatrix2D V = decomposition.getV();
    
    // take the two columns and copy it to the center coordinates
    NodeCursor nodes = layout.nodes();
    while (nodes.ok()) {
      Node v = nodes.node();
      
      // Eigenvector entries are scaled by 200 to serve as layout coordinates.
      layout.setCenter(
          v, 200.*V.getDouble(nodeIndex.getInt(v), ind), 200.*V.getDouble(nodeIndex.getInt(v), ind2));
      nodes.next();
    }   
    
    // Applied only when the ranks were reordered above.
    if (flip) {
      Helper4Layouts.flipCoordinates(layout);
    }
  }

}
