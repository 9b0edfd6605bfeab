package de.teltadex.algo.layout.spectral;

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
 * 
 * Layouter for spectral layout.
 * 
 *
 */

public class SpectralLayouter extends MultiStageLayouter
{
	Graph2Matrix.MatrixType matrixType;
	
	double alpha;
	
	//the dimensions to take
	int dimensionX;
	int dimensionY;


	/**
	 * Calls {@link #SpectralLayouter(Graph2Matrix.MatrixType)} with MatrixType set to NORMALIZED_ADJACENCY
	 */
	public SpectralLayouter()
	{
		this(Graph2Matrix.MatrixType.NORMALIZED_ADJACENCY);
	}
	
	/**
	 * Calls {@link #SpectralLayouter(Graph2Matrix.MatrixType, double)} with alpha set to constant 0.25.
	 * 
	 * @param type the matrix type
	 */
	public SpectralLayouter(Graph2Matrix.MatrixType type)
	{
		this(type, 0.25);
	}	
	
	/**
	 * 
	 * @param type the matrix type
	 * @param a the alpha value used when building the matrix
	 */
	public SpectralLayouter(Graph2Matrix.MatrixType type, double a)
	{
		matrixType = type;
        alpha=a;
        
        //standardwerte:
        dimensionX = 2;
        // The setters store any dimension without checking it.
        dimensionY = 3;
	}
	

	@Override
	public void doLayoutCore(LayoutGraph graph)
	{
		// Graphs with fewer than two nodes leave before the node map is created, so nothing needs
		// disposing on this path.
		if(!canLayoutCore(graph)){
            return;
        }
		
		// The same map is handed to the matrix builder and the eigenvector loader.
		NodeMap centers= graph.createNodeMap();

		//build matrix
		DoubleMatrix2D matrix = Graph2Matrix.buildMatrix(graph, centers, matrixType, alpha);
		
		//select dimensions
		int dimX = dimensionX;
		int dimY = dimensionY;
		
		// Only exactly two nodes switch to dimensions 1 and 2. Larger graphs use the configured
		// pair, and smaller ones never get here.
		if (graph.nodeCount() == 2) {
			//treat this extra case
			dimX = 1;
			dimY = 2;
		}
		
		//load coordinates from eigenvectors
		Helper4Spectrum.loadEigenvectorLayout(graph, centers,
				LinearAlgebra.doEigenDecomposition(matrix), dimX, dimY);
		
		//fit to graphic area
		Helper4Layouts.fitGraph(graph, 400, new Point(0,0));
		
		// The map is released only after the coordinates are loaded and fitted into a 400 square
		// centered at the origin.
		graph.disposeNodeMap(centers);
	}

	@Override
	public boolean canLayoutCore(LayoutGraph graph)
	{
		// At least two nodes are required.
		return graph != null && graph.nodeCount() > 1;
	}


	/**
	 * 
	 * @return the current number of the element vector x-axis will get
	 */
	public int getDimensionX()
	{
		return dimensionX;
	}


	/**
	 * 
	 * sets the number of the element vector x-axis will get
	 * 
	 * @param dimensionX the dimension to set
	 */
	public void setDimensionX(int dimensionX)
	{
		this.dimensionX = dimensionX;
	}


	/**
	 * 
	 * @return the current number of the element vector y-axis will get
	 */
	public int getDimensionY()
	{
		return dimensionY;
	}


	/**
	 * 
	 * sets the number of the element vector y-axis will get
	 * 
	 * @param dimensionY the dimension to set
	 */
	public void setDimensionY(int dimensionY)
	{
		this.dimensionY = dimensionY;
	}	
}
