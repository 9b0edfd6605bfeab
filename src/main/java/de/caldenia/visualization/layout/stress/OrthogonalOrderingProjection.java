/*
 * Keeps the nodes of a stress layout in their order along the x and/or y axis.
 * createWeightedLaplacian must run first: it groups the nodes into components and builds a
 * weighted Laplacian from the preferred distances. preProjection then builds one ordering per
 * component and kept axis, with the entries grouped into levels, and projects the positions so
 * that no level overlaps the level before it. Each Ordering entry holds the very P2D objects of
 * the layout passed to preProjection, so projecting moves those positions. intermidiateProjection
 * projects again and then steps from the last accepted layout toward the projected one, with a
 * step size taken from the Laplacian.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.Helper4Layouts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class OrthogonalOrderingProjection implements Projector {

  /**
   * GEOGRAPHICAL_ORDERING takes its levels from equal coordinates in the current layout;
   * BY_INTERFACE takes them from an attribute value per node.
   */
  public static enum ORTHOGONAL_TYPE {
    GEOGRAPHICAL_ORDERING, BY_INTERFACE
  }

  /**
   * Copy of the layout after the last pre or intermediate projection; gradients are measured
   * against it, and its size sets the gradient length.
   */
  private List<P2D> m_prefLayout;

  /**
   * Each row is a group of nodes that is ordered and stepped on its own; built by initComponents.
   */
  private Node[][] m_components;

  /**
   * One entry per component, sorted by level then coordinate; null where the axis is not kept or
   * the component has fewer than two nodes.
   */
  private Ordering[][] m_xOrdering;
  private Ordering[][] m_yOrdering;

  /**
   * Indexed by index() of the nodes. Entries between nodes of different components stay 0, as do the
   * rows of nodes that are in no component.
   */
  private double[][] m_weightedLaplacian;

  /**
   * Per component, the start position of each level in the sorted ordering, followed by a final
   * entry equal to the ordering's length.
   */
  private int[][] m_xLevelStartInd;
  private int[][] m_yLevelStartInd;

  private boolean m_upkeepXOrdering;
  private boolean m_upkeepYOrdering;

  private AttributeInterface<Node> m_nodeAttrInterXAxis;
  private AttributeInterface<Node> m_nodeAttrInterYAxis;

  private ORTHOGONAL_TYPE m_xType;
  private ORTHOGONAL_TYPE m_yType;

  private static enum AXIS {
    X_AXIS, Y_AXIS
  }

  /**
   * Reads m_components, so createWeightedLaplacian must have run; the keep flags, types and
   * attribute interfaces are read only here.
   */
  private void createOrdering(List<P2D> layout) {
    m_xOrdering = new Ordering[m_components.length][];
    m_yOrdering = new Ordering[m_components.length][];
    m_xLevelStartInd = new int[m_components.length][];
    m_yLevelStartInd = new int[m_components.length][];

    for (int i = 0; i < m_components.length; i++) {
      m_xOrdering[i] = createOrdering(layout, m_components[i], AXIS.X_AXIS);
      m_xLevelStartInd[i] = createStartIndices(m_xOrdering[i]);
      m_yOrdering[i] = createOrdering(layout, m_components[i], AXIS.Y_AXIS);
      m_yLevelStartInd[i] = createStartIndices(m_yOrdering[i]);
    }
  }

  public void keepXOrdering(boolean keepXOrdering) {
    m_upkeepXOrdering = keepXOrdering;
  }

  public void keepYOrdering(boolean keepYOrdering) {
    m_upkeepYOrdering = keepYOrdering;
  }

  public void keepXYOrdering(boolean keepXOrdering, boolean keepYOrdering) {
    keepXOrdering(keepXOrdering);
    keepYOrdering(keepYOrdering);
  }

  public void setXAttrInter(AttributeInterface<Node> nodeAttrInterFunction) {
    m_nodeAttrInterXAxis = nodeAttrInterFunction;
  }

  public void setYAttrInter(AttributeInterface<Node> nodeAttrInterFunction) {
    m_nodeAttrInterYAxis = nodeAttrInterFunction;
  }

  public void setXYAttrInter(AttributeInterface<Node> nodeAttrInterXFunction, AttributeInterface<Node> nodeAttrInterYFunction) {
    setXAttrInter(nodeAttrInterXFunction);
    setYAttrInter(nodeAttrInterYFunction);
  }

  public void setXOrthogonalType(ORTHOGONAL_TYPE type) {
    m_xType = type;
  }

  public void setYOrthogonalType(ORTHOGONAL_TYPE type) {
    m_yType = type;
  }

  public void setXYOrthogonalType(ORTHOGONAL_TYPE typeX, ORTHOGONAL_TYPE typeY) {
    setXOrthogonalType(typeX);
    setYOrthogonalType(typeY);
  }

  /**
   * Square matrix with rowsums of 0; each diagonal entry holds the sum of the
   * weights of its row within the node's component.
   */
  public void createWeightedLaplacian(double[][] prefDistsMat, NodeList[] partitions, Graph2D graph, boolean calcEachPartitionItself, boolean onlySelected) {

    initComponents(partitions, graph, calcEachPartitionItself, onlySelected);

    // The matrix is sized by the distance matrix, so index() of every node must be below
    // prefDistsMat.length.
    m_weightedLaplacian = new double[prefDistsMat.length][prefDistsMat.length];

    for (Node[] component : m_components) {

      for (Node vNode : component) {

        int vIndex = vNode.index();
        double rowSum = 0;
        for (Node uNode : component) {
          int uIndex = uNode.index();

          if (vIndex != uIndex) {
            // Example: if v has weights 2 and 3 to the two other nodes of its component, row v
            // gets -2 and -3 off the diagonal and 5 on it, summing to 0.
            rowSum += prefDistsMat[vIndex][uIndex];
            m_weightedLaplacian[vIndex][uIndex] = -1 * prefDistsMat[vIndex][uIndex];
          }
        }

        m_weightedLaplacian[vIndex][vIndex] = rowSum;
      }
    }
  }

  private void initComponents(NodeList[] components, Graph2D graph, boolean calcEachPartitionItself, boolean onlySelected) {
    ArrayList<Node> tmpSet = new ArrayList<Node>();

    // Each partition with more than one qualifying node becomes its own component; the counting
    // pass must agree with the filling pass below, or the array size and index drift apart.
    if (calcEachPartitionItself) {
      int tmpCtr = 0;
      for (NodeList partition : components) {

        if (onlySelected) {
          // counts the partition as soon as two selected nodes are found
          int nrSelected = -2;
          NodeCursor cursor = partition.nodes();
          while (cursor.ok()) {
            if (graph.isSelected(cursor.node())) {
              nrSelected++;
            }

            if (nrSelected == 0) {
              tmpCtr++;
              break;
            }
            cursor.next();
          }
        } else if (partition.size() > 1) {
          tmpCtr++;
        }
      }

      m_components = new Node[tmpCtr][];

      int index = 0;
      for (NodeList partition : components) {
        NodeCursor nodeCursor = partition.nodes();

        while (nodeCursor.ok()) {
          if (!onlySelected || graph.isSelected(nodeCursor.node())) {
            tmpSet.add(nodeCursor.node());
          }
          nodeCursor.next();
        }

        if (tmpSet.size() > 1) {
          m_components[index++] = tmpSet.toArray(new Node[tmpSet.size()]);
        }

        tmpSet.clear();
      }
    } else {
      for (NodeList partition : components) {
        NodeCursor tmpCursor = partition.nodes();

        while (tmpCursor.ok()) {
          if (!onlySelected || graph.isSelected(tmpCursor.node())) {
            tmpSet.add(tmpCursor.node());
          }
          tmpCursor.next();
        }
      }

      m_components = new Node[1][];
      m_components[0] = tmpSet.toArray(new Node[tmpSet.size()]);
    }

  }

  private int[] createStartIndices(Ordering[] ordering) {
    // Orderings are null for unkept axes and components of fewer than two nodes; project skips
    // those.
    if (ordering == null) {
      return null;
    }

    // Example: levels 0,0,1,1,1,2 give [0,2,5,6]; the first entry stays at its default 0.
    int[] startIndices = new int[getLevelCount(ordering) + 1];

    double currentVal = ordering[0].level;
    int counter = 0;
    for (int i = 1; i < ordering.length; i++) {
      if (currentVal != ordering[i].level) {
        startIndices[++counter] = i;
        currentVal = ordering[i].level;
      }
    }
    startIndices[++counter] = ordering.length;

    return startIndices;
  }

  private int getLevelCount(Ordering[] ordering) {
    // Counts runs of equal level and reads ordering[0], which is fine since orderings exist only
    // for two or more nodes.
    int levelCount = 1;
    double currentVal = ordering[0].level;
    for (int i = 1; i < ordering.length; i++) {
      if (currentVal != ordering[i].level) {
        currentVal = ordering[i].level;
        levelCount++;
      }
    }
    return levelCount;
  }

  private Ordering[] createOrdering(List<P2D> layout, Node[] component, AXIS axis) {
    Ordering[] ordering;
    ORTHOGONAL_TYPE ordType;
    AttributeInterface<Node> nodeAttrInter;

    switch (axis) {
    case X_AXIS:
      if (m_upkeepXOrdering && component.length > 1) {
        ordering = new Ordering[component.length];
        ordType = m_xType;
        nodeAttrInter = m_nodeAttrInterXAxis;
        break;
      }
      return null;
    default:
      if (m_upkeepYOrdering && component.length > 1) {
        ordering = new Ordering[component.length];
        ordType = m_yType;
        nodeAttrInter = m_nodeAttrInterYAxis;
        break;
      }
      return null;
    }

    // The type of a kept axis must be set, as a switch on a null enum throws NullPointerException.
    switch (ordType) {
    case GEOGRAPHICAL_ORDERING:
      createGeographicalOrdering(layout, component, ordering, axis);
      break;
    case BY_INTERFACE:
      createInterfaceOrdering(layout, component, ordering, axis, nodeAttrInter);
      break;
    }
    return ordering;
  }

  private void createGeographicalOrdering(List<P2D> layout, Node[] component, Ordering[] ordering, AXIS axis) {

    for (int i = 0; i < component.length; i++) {
      ordering[i] = new Ordering(layout.get(component[i].index()), axis);
    }
    // All levels are still 0 here, so this sort orders by coordinate alone.
    Arrays.sort(ordering);

    // Consecutive equal coordinates share a level: coordinates 1,1,4 give levels 0,0,1.
    double currentVal = ordering[0].getCoordinate();
    int blockCounter = 0;
    ordering[0].level = blockCounter;

    for (int i = 1; i < ordering.length; i++) {
      if (currentVal == ordering[i].getCoordinate()) {
        ordering[i].level = blockCounter;
      } else {
        currentVal = ordering[i].getCoordinate();
        ordering[i].level = ++blockCounter;
      }
    }

  }

  private void createInterfaceOrdering(List<P2D> layout, Node[] component, Ordering[] ordering, AXIS axis, AttributeInterface<Node> nodeAttrInter) {

    for (int i = 0; i < component.length; i++) {
      Node node = component[i];
      // The attribute value becomes the level, so the sort orders by attribute first and
      // coordinate second.
      ordering[i] = new Ordering(layout.get(node.index()), axis, nodeAttrInter.getDouble(node));
    }

    Arrays.sort(ordering);
  }

  public void minStressProjection(List<P2D> layout) {
    // Cloned before projecting, so tmpLayout keeps the unprojected positions.
    ArrayList<P2D> tmpLayout = Helper4Layouts.cloneLayout(layout);

    project();

    for (AXIS axis : AXIS.values()) {
      double[] gradient = new double[m_prefLayout.size()];
      double[] tmpGradient = new double[m_prefLayout.size()];
      // gradient is projected minus previous; tmpGradient is unprojected minus previous.
      assignGradient(gradient, layout, axis);
      assignGradient(tmpGradient, tmpLayout, axis);

      for (Node[] component : m_components) {
        double alpha = getStepSize(component, tmpGradient, gradient);

        // For alpha of 1 or more the projected positions stay; otherwise positions become previous
        // plus alpha times the gradient, so 0.5 lands halfway between previous and projected.
        if (alpha < 1) {
          minimizeStressOnVector(layout, component, gradient, alpha, axis);
        }
      }
    }// end of axis
  }

  private void project() {
    for (int i = 0; i < m_components.length; i++) {
      project(m_xOrdering[i], m_xLevelStartInd[i]);
      project(m_yOrdering[i], m_yLevelStartInd[i]);
    }
  }

  private void minimizeStressOnVector(List<P2D> layout, Node[] component, double[] gradient, double alpha, AXIS axis) {
    for (Node v : component) {
      int vIndex = v.index();

      switch (axis) {
      case X_AXIS:
        layout.get(vIndex).setX(m_prefLayout.get(vIndex).getX() + alpha * gradient[vIndex]);
        break;
      default:
        layout.get(vIndex).setY(m_prefLayout.get(vIndex).getY() + alpha * gradient[vIndex]);
      }
    }
  }

  /**
   * Returns the dot product of both gradients over tmpGradient' L tmpGradient within the
   * component; a zero denominator gives 0, which puts the component back on m_prefLayout.
   */
  private double getStepSize(Node[] component, double[] tmpGradient, double[] gradient) {
    double numerator = 0;
    for (Node v : component) {
      numerator += gradient[v.index()] * tmpGradient[v.index()];
    }

    double denominator = 0;
    // Full length and indexed by index(); only the entries of this component are filled.
    double[] wLtransVk = new double[m_weightedLaplacian.length];

    for (Node v : component) {
      int vIndex = v.index();

      for (Node u : component) {
        int uIndex = u.index();
        wLtransVk[vIndex] += m_weightedLaplacian[vIndex][uIndex] * tmpGradient[uIndex];
      }
      denominator += wLtransVk[vIndex] * tmpGradient[vIndex];
    }

    if (denominator == 0) {
      return 0;
    } else {
      return numerator / denominator;
    }
  }

  private void assignGradient(double[] gradient, List<P2D> layout, AXIS axis) {
    // Covers every index of m_prefLayout, so the layout must have at least that many entries.
    for (int i = 0; i < gradient.length; i++) {
      switch (axis) {
      case X_AXIS:
        gradient[i] = layout.get(i).getX() - m_prefLayout.get(i).getX();
        break;
      default:
        gradient[i] = layout.get(i).getY() - m_prefLayout.get(i).getY();
      }
    }
  }

  private void project(Ordering[] ordering, int[] levels) {
    if (ordering == null) {
      return;
    }

    // Positions have changed since the last projection; levels stay fixed, so the start indices
    // remain valid after re-sorting.
    Arrays.sort(ordering);

    // Compares each level with its predecessor; the bound leaves room to read levels[i + 1].
    for (int i = 1; i < levels.length - 1; i++) {
      int end = levels[i + 1] - 1;

      double lastPreviousLevel = ordering[levels[i] - 1].getCoordinate();
      // Holds a sum of coordinates, divided by counter to get the mean.
      double currentMean = lastPreviousLevel + ordering[levels[i]].getCoordinate();
      int counter = 2;

      int backward = levels[i] - 2;
      int forward = levels[i] + 1;

      // levels overlap: merge neighbouring positions into their common mean
      if (lastPreviousLevel > ordering[levels[i]].getCoordinate()) {

        // Example: the previous level ends at 5 and this one starts at 3, giving mean 4; a next
        // entry at 3.5 lies below 4 and joins, giving 11.5 / 3 ≈ 3.83. Pooling stops once no
        // neighbour crosses the mean. Forward stops at this level's end, while backward may reach
        // into earlier levels.
        double tmpMean = currentMean / counter;

        boolean nothingChanged = true;
        do {
          nothingChanged = true;

          if (forward <= end && ordering[forward].getCoordinate() < tmpMean) {
            currentMean = currentMean + ordering[forward].getCoordinate();
            counter++;
            forward++;

            tmpMean = currentMean / counter;
            nothingChanged = false;
          }

          if (backward >= 0 && ordering[backward].getCoordinate() > tmpMean) {
            currentMean = currentMean + ordering[backward].getCoordinate();
            counter++;
            backward--;

            tmpMean = currentMean / counter;
            nothingChanged = false;
          }
        } while (!nothingChanged);

        // Every pooled entry gets the common mean, written through into the layout's P2D.
        for (int j = backward + 1; j < forward; j++) {
          ordering[j].updateCoordiante(tmpMean);
        }
      }
    }
  }

  @Override
  public void preProjection(List<P2D> layout) {
    createOrdering(layout);
    project();

    // Stored as the reference the next intermediate step measures against.
    m_prefLayout = Helper4Layouts.cloneLayout(layout);
  }

  @Override
  public void intermidiateProjection(List<P2D> layout) {
    minStressProjection(layout);

    m_prefLayout = Helper4Layouts.cloneLayout(layout);
  }

  @Override
  public void postProjection(List<P2D> layout) {
    // Also drops the attribute interfaces and the Laplacian, so a new run needs
    // createWeightedLaplacian and the interfaces again; types and keep flags stay.
    clear();
  }

  public void clear() {
    m_prefLayout = null;
    m_nodeAttrInterXAxis = null;
    m_nodeAttrInterYAxis = null;
    m_components = null;
    m_weightedLaplacian = null;
    m_xLevelStartInd = null;
    m_yLevelStartInd = null;
    m_xOrdering = null;
    m_yOrdering = null;
  }

  /**
   * Wraps a layout point for one axis; compares by level, then by the coordinate on that axis.
   * level stays 0 unless set.
   */
  public final class Ordering implements Comparable<Ordering> {
    private final P2D coordinate;
    private double level;

    private final AXIS axis;

    private Ordering(P2D coordinate, AXIS axis) {
      this.coordinate = coordinate;
      this.axis = axis;
    }

    private Ordering(P2D coordinate, AXIS axis, double level) {
      this(coordinate, axis);
      this.level = level;
    }

    @Override
    public int compareTo(Ordering ordering) {

      if (this.level < ordering.level) {
        return -1;
      }
      if (this.level > ordering.level) {
        return 1;
      }

      double xp, xq;
      switch (axis) {
      case X_AXIS:
        xp = this.coordinate.getX();
        xq = ordering.coordinate.getX();
        break;
      default:
        xp = this.coordinate.getY();
        xq = ordering.coordinate.getY();
        break;
      }

      if (xp < xq)
        return -1;
      if (xp > xq)
        return 1;
      return 0;
    }

    /**
     * Writes into the shared P2D, so the layout itself moves.
     */
    private void updateCoordiante(double newCoord) {
      switch (axis) {
      case X_AXIS:
        coordinate.setX(newCoord);
        break;
      default:
        coordinate.setY(newCoord);
        break;
      }
    }

    private double getCoordinate() {
      switch (axis) {
      case X_AXIS:
        return coordinate.getX();
      default:
        return coordinate.getY();
      }
    }
  }

}
