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
 * Lays nodes out in three dimensions using the eigenvectors of the three largest Laplacian
 * eigenvalues.
 */
public class XYZCalculator {
	
    /**
     * Uses the SimpleLatticeLayouter logger, so trace output shares that category with
     * XYCalculator.
     */
    private static final Logger logger = org.apache.log4j.Logger.getLogger(SimpleLatticeLayouter.class);

    /**
     * Obtain x, y and z coordinates of each node by utilizing the eigenvectors
     * belonging to the three largest eigenvalues of the
     * Laplacian matrix of the input network.
     * 
     * @param network the input network
     * @param indexMap the index mapping for the nodes that should be used
     */
    public static void getXYZCoordinates(Graph network, double[]xCoords, double[]yCoords, double[]zCoords,  NodeMap indexMap){
        NodeMap mapNode2Matrix = network.createNodeMap();
        // The degree diagonal and the adjacency part both follow mapNode2Matrix, so every node
        // has the same index in both parts of L.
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


        // At least three nodes are needed. With fewer eigenvalues, inverseIndices.length-3 is out
        // of range and the lookup throws.
        double [] xAxis = new double[EVs.countRows()];
        double [] yAxis = new double[xAxis.length];
        double [] zAxis = new double[xAxis.length];

        //use the eigenvectors of the three largest eigenvalues
        //for x, y and z coordinates
        for(int i=0; i<xAxis.length; i++){
            // The last three sorted entries give the largest eigenvalues: x uses the largest, y
            // the next and z the third. The stable sort keeps ties in column order.
            xAxis[i] = EVs.getDouble(i, inverseIndices[inverseIndices.length-1]);
            yAxis[i] = EVs.getDouble(i, inverseIndices[inverseIndices.length-2]);
            zAxis[i] = EVs.getDouble(i, inverseIndices[inverseIndices.length-3]);
        }
        logger.trace("The corresponding eigenvalues are: ");
        logger.trace(Arrays.toString(eigen.getRealPartOfEigenvalues()));

        //assign coordinates to each node
        for (Node node : network.getNodeArray()) {
            // All three output arrays must have more entries than the largest indexMap value.
            int index = indexMap.getInt(node);
            //the nodeMap is needed to obtain the right coordinates for each node
            xCoords[index] = xAxis[mapNode2Matrix.getInt(node)];
            yCoords[index] = yAxis[mapNode2Matrix.getInt(node)];
            zCoords[index] = zAxis[mapNode2Matrix.getInt(node)];
        }
    }

    /**
     * Calculates the laplacian matrix of an input network.
     * 
     * @param network the input network
     * @param indexMap the index mapping for the nodes that should be used
     * @param alternativeIndexMap index mapping for the nodes used for the degree entries
     */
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
