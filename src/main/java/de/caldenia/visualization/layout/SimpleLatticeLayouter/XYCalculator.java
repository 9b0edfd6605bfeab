package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import de.teltadex.algo.math.spectral.Graph2Matrix;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.EigenDecomposition;
import de.caldenia.util.math.LinearAlgebra;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Lays nodes out in the plane using two eigenvectors of the graph Laplacian. Trace output goes to
 * the SimpleLatticeLayouter logger.
 */
@Deprecated
public class XYCalculator {

    private static final Logger logger = org.apache.log4j.Logger.getLogger(SimpleLatticeLayouter.class);

    /**
     * Obtain x and y coordinates of each node by utilizing the eigenvectors
     * belonging to the largest and second largest eigenvalues of the
     * Laplacian matrix of the input network.
     *
     **/
    public static void getXYCoordinates(Graph network, double[]xCoords, double[]yCoords, NodeMap indexMap){
        NodeMap mapNode2Matrix = network.createNodeMap();
        // Both the degree diagonal and the adjacency part are placed by mapNode2Matrix.
        DoubleMatrix2D L = getLapMatrix(network, mapNode2Matrix, mapNode2Matrix);
        logger.trace("The laplacian matrix is:");
        logger.trace(L);
        EigenDecomposition eigen = LinearAlgebra.doEigenDecomposition(L);
        DoubleMatrix2D EVs = eigen.getV();
        logger.trace("It has the eigenvectors: ");
        logger.trace(EVs);
        double [] eigenvalues = eigen.getRealPartOfEigenvalues();

        //build an array of the columns (eigenvectors) of EVs, sorted by ascending eigenvalue
        int [] inverseIndices = IntStream.range(0, eigenvalues.length).boxed()
                                        .sorted(Comparator.comparingDouble(integer -> eigenvalues[integer]))
                                        .mapToInt(Integer::intValue).toArray();


        // At least two nodes are needed. With fewer eigenvalues, inverseIndices.length-2 is out of
        // range and the lookup throws.
        double [] xAxis = new double[EVs.countRows()];
        double [] yAxis = new double[xAxis.length];

        //use the eigenvectors of the largest and second largest eigenvalues
        //for x and y coordinates
        for(int i=0; i<xAxis.length; i++){
            // After the ascending sort, the last entry belongs to the largest eigenvalue. Equal
            // eigenvalues keep their column order because the stream sort is stable.
            xAxis[i] = EVs.getDouble(i, inverseIndices[inverseIndices.length-1]);
            yAxis[i] = EVs.getDouble(i, inverseIndices[inverseIndices.length-2]);
        }
        logger.trace("The corresponding eigenvalues are: ");
        logger.trace(Arrays.toString(eigen.getRealPartOfEigenvalues()));

        //assign coordinates to each node
        for (Node node : network.getNodeArray()) {
            // xCoords and yCoords must have more entries than the largest indexMap value. The
            // eigenvector row for the node is found through mapNode2Matrix.
            int index = indexMap.getInt(node);
            //the nodeMap is needed to obtain the right coordinates for each node
            xCoords[index] = xAxis[mapNode2Matrix.getInt(node)];
            yCoords[index] = yAxis[mapNode2Matrix.getInt(node)];
            logger.trace("Node "+ indexMap.getInt(node)+" gets x,y coordinate "+xCoords[index]+","+yCoords[index]);
            logger.trace("Node"+indexMap.getInt(node)+" has index "+mapNode2Matrix.getInt(node));
        }
    }

    /**
     * Calculates the laplacian matrix of an input network.
     *
     **/
    public static DoubleMatrix2D getLapMatrix(Graph network, NodeMap indexMap, NodeMap alternativeIndexMap){

        DoubleMatrix2D adjMatrix = Graph2Matrix.buildMatrix(network, indexMap, Graph2Matrix.MatrixType.ADJACENCY, 0);
        double [] degrees = new double[network.nodeCount()];
        for(Node node: network.getNodeArray()) {
            degrees[alternativeIndexMap.getInt(node)] = node.degree();
        }
        DoubleMatrix2D degreeMatrix = LinearAlgebra.makeDiagonal(degrees);
        DoubleMatrix2D L = degreeMatrix.subtract(adjMatrix);

        return L;
    }
}
