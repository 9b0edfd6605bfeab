package de.caldenia.external;

import de.teltadex.algo.layout.Helper4Layouts;
import de.teltadex.algo.math.spectral.Graph2Matrix;
import de.teltadex.algo.math.spectral.Helper4Spectrum;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;

import org.calderio.graphml.label.MultiStageLayouter;

/**
 * The class <code>SpectralLayouter</code> creates graph layouts
 * using the eigenvectors of matrix representations of the input graph.
 * </p>
 * The class transforms all given graphs into a matrix 
 * representation using one of the built-in and computes the
 * corresponding eigenvectors. The computed eigenvectors are used in pairs to
 * obtain the corresponding x and y coordinates of the layout for pair.
 * 
 */
public class SpectralLayouter extends MultiStageLayouter {
	
	/** The used <code>MatrixType</code> */
	Graph2Matrix.MatrixType matrixType;
	/** Supplementary parameter passed to the matrix construction */
	double alpha;
    /** The first dimension of the 2D layout */ 
	int dimensionX;
    /** The second dimension of the 2D layout */
	int dimensionY;

	/**
	 * Constructs a new instance layouter that produces
	 * spectral layouts based on the 
	 * <code>MatrixType.NORMALIZED_ADJACENCY</code>.
	 */
	public SpectralLayouter() {
		// Defaults to the normalized adjacency matrix and alpha 0.25.
		this(Graph2Matrix.MatrixType.NORMALIZED_ADJACENCY);
	}
	
	/**
	 * Constructs a new instance layouter that uses a given
	 * matrix representation to produces spectral layouts.
	 * 
	 * @param type matrix representation of the graph to be used
	 */
	public SpectralLayouter(Graph2Matrix.MatrixType type) {
		this(type, .25);
	}
		
	/**
	 * Constructs a new instance layouter that uses a given
	 * matrix representation to produces spectral layouts and
	 * allows to pass another major parameter <i>alpha</i>.
	 * 
	 * @param type matrix representation of the graph to be used
	 * @param alpha supplementary parameter of the matrix representation
	 */
	public SpectralLayouter(Graph2Matrix.MatrixType type, double alpha) {
		matrixType = type;
		this.alpha = alpha;
		// By default eigenvectors 2 and 3 give the x and y coordinates.
		dimensionX = 2;
		dimensionY = 3;
	}
	
	
	/**
	 * Performs the main layout computation. It encapsulates 
	 * the matrix representation of the graph, performs the 
	 * computation of its eigenvectors, assigns the resulting
	 * coordinate values to the graph and finally fits the layout.
	 * 
	 * @param layoutGraph the graph to be layouted
	 * 
	 */
	
	public void doLayoutCore(LayoutGraph layoutGraph) {
		// Does nothing for a null graph or one with fewer than two nodes.
		if (!canLayoutCore(layoutGraph))
			return;
		// The node map is shared by matrix building and coordinate loading, and is disposed at the
		// end.
		NodeMap map = layoutGraph.createNodeMap();
		
		DoubleMatrix2D matrix = Graph2Matrix.buildMatrix(layoutGraph, map, matrixType, alpha);
		int dx = dimensionX;
		int dy = dimensionY;
		// a graph with two nodes has only two eigenvectors
		if (layoutGraph.nodeCount() == 2) {
			// Only local copies change; the configured dimensions stay as set for later graphs.
			dx = 1;
			dy = 2;
		}
		Helper4Spectrum.loadEigenvectorLayout(
				layoutGraph, 
				map,
				LinearAlgebra.doEigenDecomposition(matrix), 
				dx, dy);
		// Fitting runs after the eigenvector coordinates are loaded so it acts on the final
		// positions.
		Helper4Layouts.fitGraph(layoutGraph, 400.0, new Point(0.0, 0.0));
		layoutGraph.disposeNodeMap(map);
	}

	/**
	 * Checks if the <code>SpectralLayouter</code> can layout the given
	 * graph. The conditions on a graph to be laid out are that it must
	 * not be <b>null</b> and to have at least two nodes.
	 * 
	 * @param layoutGraph the graph to perform the check on
	 * @return returns <b>true</b> if the check was successful, <b>false</b> else
	 */
	
	public boolean canLayoutCore(LayoutGraph layoutGraph) {
		return layoutGraph != null && layoutGraph.nodeCount() > 1;
	}
	
	/**
	 * Get the index of the x-coordinates in the eigenvectormatrix
	 * 
	 * @return index of the x-coordinates
	 */
	
	public int getDimensionX() {
		return dimensionX;
	}
	
	/**
	 * Set the index of the x-coordinates in the eigenvectormatrix
	 * to the the given iteger value.
	 * 
	 * @param dX index of the x-coordinates
	 */
	
	public void setDimensionX(int dX) {
		// Not checked against the graph size; only two-node graphs are adjusted in doLayoutCore.
		dimensionX = dX;
	}
	
	/**
	 * Get the index of the y-coordinates in the eigenvectormatrix
	 * 
	 * @return index of the y-coordinates
	 */
	
	public int getDimensionY() {
		return dimensionY;
	}
	
	/**
	 * Set the index of the y-coordinates in the eigenvectormatrix
	 * to the the given integer value.
	 * 
	 * @param dY index of the y-coordinates
	 */
	
	
	public void setDimensionY(int dY) {
		dimensionY = dY;
	}
	
	/**
	 * Set the supplement parameter of matrix representation buildin routine.
	 * 
	 * @param val additional parameter of matrix representation
	 */
	public void setAlpha(double val){
		// Takes effect on the next layout, where it is passed unchanged to
		// Graph2Matrix.buildMatrix.
		alpha=val;
	}
	
	/**
	 * Sets the used matrix representation of the graph
	 *  
	 * @param val matrix representation of the graph
	 * 
	 *  */
	public void setMatrixType(Graph2Matrix.MatrixType val){
		matrixType=val;
	}
}
