package de.caldenia.visualization.geometry;

import de.caldenia.visualization.layout.stress.P2D;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Fits one 2D point set onto another: both are centred, then the first is rotated, scaled and
 * moved to the mean of the second. The result of the last analysis stays in the fields so it can
 * be applied to a graph afterwards.
 */
public final class ProcrustesCore {

  private static final String DIMENSIONALITY_EXCEPTION = "matrices have different dimensionality and/or don't have two columns";
  private static final String DETERMINANT_NEGATIVE_EXCEPTION = "determinant negative";
  private static final String DIVISION_BY_ZERO_EXCEPTION = "division by zero";

  private boolean m_dilation;
  private boolean m_rotation;

  /**
   * Means from the last analysis. getMeanX and getMeanY return these arrays themselves, so callers
   * see them change with every later analysis.
   */
  private final double[] m_meanX = new double[2];
  private final double[] m_meanY = new double[2];

  private double[][] m_rotationMatrix;
  private double m_dilationFactor;
  private double m_procStatistic;
  
  public ProcrustesCore() {
  }

  public ProcrustesCore(boolean dilation, boolean rotation) {
    this();
    m_dilation = dilation;
    m_rotation = rotation;
  }

  public void setDilationAllowed(boolean dilation) {
    m_dilation = dilation;
  }

  public void setRotationAllowed(boolean rotation) {
    m_rotation = rotation;
  }

  public boolean dilationAllowed() {
    return m_dilation;
  }

  public boolean rorationAllowed() {
    return m_rotation;
  }

  public double[] getMeanX() {
    return m_meanX;
  }
  
  public double[] getMeanY() {
    return m_meanY;
  }

  public double getDilationFactor() {
    return m_dilationFactor;
  }

  public double getProcrustesStatistic() {
    return m_procStatistic;
  }
  
  public double[][] getRotationMatrix() {
    return m_rotationMatrix;
  }
  
  /**
   * fits coordinates in x onto y and returns the procrustes statistic
   */    
  public double calcStatisticOnly(double[][] x, double[][] y) {
    doProcrustesAnalysis(x, y, true);
    return m_procStatistic;
  }
  
  /**
   * fits coordinates in x onto y and returns the transformed coordinates of x
   */  
  public double[][] applyAnalysis(double[][] x, double[][] y) {
    return doProcrustesAnalysis(x, y, false);
  }
  
  /**
   * performs the analysis; if statisticOnly is set, nothing is transformed and null is returned
   * (the transformation can be applied subsequently using applyTransformationToGraph())
   */
  private double[][] doProcrustesAnalysis(double[][] x, double[][] y, boolean statisticOnly) {
    P2D x1, y1;

    if (!checkMatrices(x, y)) {
      return null;
    }
    
    // centering x and y around origin    
    calcCenters(x, y);
    
    // Reset on every run so nothing carries over from the previous call. With fewer than two
    // points neither branch below runs: the statistic stays -1 and the transform only moves points
    // onto the mean of y.
    m_dilationFactor = 1.;
    initRotationMatrix();
    m_procStatistic = -1.;
    
    // special case: two points
    if (x.length == 2) {
      x1 = new P2D(x[0][0], x[0][1]);
      y1 = new P2D(y[0][0], y[0][1]);
      // After centring, the two points mirror each other about the origin, so the first point
      // alone fixes rotation and scale.
      boolean x1IsZero = (x1.getX() == 0.) && (x1.getY() == 0.);
      boolean y1IsZero = (y1.getX() == 0.) && (y1.getY() == 0.);
      
      // If both first points lie at the origin, each pair coincided and the identity with factor 1
      // is kept.
      if (!(x1IsZero && y1IsZero)) {
        // case: y point at origin and can be dilated -> shrink x
        if (y1IsZero && m_dilation) {
          // determine scale factor
          m_dilationFactor = 0.;
        } else {
          // nothing to determine if x point is at origin
          if (!x1IsZero) {
            // determine rotation
            double rotAngle = m_rotation ? Math.atan2(y1.getY(), y1.getX()) - Math.atan2(x1.getY(), x1.getX()) : 0.;
            m_rotationMatrix[0][0] = Math.cos(rotAngle);
            m_rotationMatrix[1][1] = m_rotationMatrix[0][0];
            m_rotationMatrix[0][1] = Math.sin(rotAngle);
            m_rotationMatrix[1][0] = -m_rotationMatrix[0][1];
            // determine dilation factor
            if (m_dilation) {
              // Ratio of distances from the origin, e.g. x1 = (1, 0) and y1 = (0, 2) give 2.
              m_dilationFactor = y1.calcEuclDist(0, 0) / x1.calcEuclDist(0, 0);
            }
          }
        }
      }
      // Two points give no statistic. NaN marks this case, unlike the -1 for fewer points.
      m_procStatistic = Double.NaN;
      
    } else if (x.length > 2) {
      
      // standard procrustes case (more than two points)
      double[][] R;
      double tmpd;
      
      // 2x2 cross-product matrix of the centred sets. It is singular when all points of x (or of
      // y) lie on one line; it has no inverse then.
      double[][] y_TMP = multiply(transpose(y), x);
      
      R = squareRoot(multiply(transpose(y_TMP), y_TMP));
      
      // determine Rotation Matrix
      if (m_rotation) {
        if (y_TMP[0][0] * y_TMP[1][1] - y_TMP[0][1] * y_TMP[1][0] == 0) {
          // the angle that turns x best onto y, as in the two-point case
          double rotAngle = Math.atan2(y_TMP[1][0] - y_TMP[0][1], y_TMP[0][0] + y_TMP[1][1]);
          m_rotationMatrix[0][0] = Math.cos(rotAngle);
          m_rotationMatrix[1][1] = m_rotationMatrix[0][0];
          m_rotationMatrix[0][1] = Math.sin(rotAngle);
          m_rotationMatrix[1][0] = -m_rotationMatrix[0][1];
        } else {
          m_rotationMatrix = multiply(R, inverse(y_TMP));
        }
      }
      
      // determine dilation factor
      tmpd = trace(multiply(transpose(x),x));
      // tmpd is the sum of squared centred x coordinates and is zero only when all points of x
      // coincide.
      if (m_dilation) {
        if (tmpd == 0.) throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
        m_dilationFactor = trace(R) / tmpd;
      }
      // Zero for a perfect fit. If y is x scaled by 2, trace(R) = 2·tr(xᵀx) and tr(yᵀy) =
      // 4·tr(xᵀx), so the quotient is 1.
      m_procStatistic = 1 - Math.pow(trace(R), 2.) / tmpd / trace(multiply(transpose(y), y));      
    }

    if (statisticOnly) {
      return null;
    } else {
      // apply Procrustes transformation
      double[][] transformedX = new double[x.length][2];
      // Uses the centred x, because centring has already altered the caller's array.
      for (int i = x.length - 1; i >= 0; i--) {
        transformedX[i] = applyTransformationToCoordinate(x[i][0], x[i][1]);
      }
      return transformedX;
    }
  }

  /**
   * applies the transformation to the node centers and bends of the given graph
   * @param graph
   *          the graph to be transformed
   */
  public void applyTransformationToGraph(Graph2D graph) {
    
    // iterate over nodes
    for (Node node : graph.getNodeArray()) {
      // Needs a prior analysis; before one the rotation matrix is null. Graph coordinates are
      // shifted by the x mean here because the fit was computed on centred points. The y mean is
      // added back inside applyTransformationToCoordinate.
      double[] res = applyTransformationToCoordinate(graph.getCenterX(node) - m_meanX[0], graph.getCenterY(node) - m_meanX[1]);
      graph.setCenter(node, res[0], res[1]);
    }
    
    // iterate over edges in case bends exist
    for (Edge edge : graph.getEdgeArray()) {     
      Bend bend;
      // Bends get the same transform as node centres.
      BendCursor bc = graph.getRealizer(edge).bends();
      while (bc.ok()) {
        bend = bc.current();
        double[] res = applyTransformationToCoordinate(bend.getX()  - m_meanX[0], bend.getY() - m_meanX[1]);
        bend.setPosition(res[0], res[1]);
        bc.next();
      }
    }
  }
  
  /**
   * applies the transformation on the input coordinates
   */
  private double[] applyTransformationToCoordinate(double xInitialOriginal, double yInitialOriginal) {
    // Row vector times rotation matrix, then scaled and moved to the mean of y. With the identity
    // and factor 1, a point just gains m_meanY.
    double xXInitial = m_dilationFactor * (xInitialOriginal * m_rotationMatrix[0][0] + yInitialOriginal * m_rotationMatrix[1][0]) + m_meanY[0];
    double yXInitial = m_dilationFactor * (xInitialOriginal * m_rotationMatrix[0][1] + yInitialOriginal * m_rotationMatrix[1][1]) + m_meanY[1];
    return new double[] {xXInitial, yXInitial};   
  }

  /**
   * Initializes rotation matrix to be I^(2x2)
   */
  private void initRotationMatrix() {
    m_rotationMatrix = new double[2][2];
    m_rotationMatrix[0][0] = 1;
    m_rotationMatrix[1][0] = 0;
    m_rotationMatrix[0][1] = 0;
    m_rotationMatrix[1][1] = 1;
  }
  
  /**
   * check whether x and y are matrices with same dimensionality and number of dimensions = 2
   * 
   * @param x
   *          the first matrix to be checked
   * @param y
   *          the second matrix to be checked
   * @throws RuntimeException
   *           if there are any inconsistencies with the input matrices
   * @return true if the matrices are okay
   */
  private boolean checkMatrices(double[][] x, double[][] y) {
    // Never returns false: it either throws or returns true. An empty pair passes.
    if ((x == null) || (y == null)) {
      throw new RuntimeException("Matrices have not been initilized");
    } else if (x.length != y.length) {
      throw new RuntimeException(DIMENSIONALITY_EXCEPTION);
    } else {
      for (int i = x.length - 1; i >= 0; i--) {
        if (!(x[i].length == y[i].length) || !(x[i].length == 2)) {
          throw new RuntimeException(DIMENSIONALITY_EXCEPTION);
        }
      }
    }
    return true;
  }
  
  /**
   * sets center (mean) of each dimension in x and y to zero
   */
  private void calcCenters(double[][] x, double[][] y) {
    m_meanX[0] = center(x, 0);
    m_meanX[1] = center(x, 1);
    
    m_meanY[0] = center(y, 0);
    m_meanY[1] = center(y, 1);
  }
  
  /**
   * calculates the mean of Matrix m[i][arg] and subsequently subtracts it from all values
   * 
   * @param m
   *          Matrix
   * @param arg
   *          dimension
   * @return compensation value
   */
  private double center(double[][] m, int arg) {
    // Changes m in place, so the caller's coordinates end up centred. An empty m gives 0/0, i.e.
    // NaN.
    double compensationValue = 0.;

    for (int i = 0; i < m.length; i++) {
      compensationValue += m[i][arg];
    }
    compensationValue /= m.length;
    for (int i = 0; i < m.length; i++) {
      m[i][arg] -= compensationValue;
    }

    return compensationValue;
  }
  
  private double[][] multiply(double[][] m1, double[][] m2) {
    // Needs the column count of m1 to equal the row count of m2, and m2 to have at least one row.
    double[][] m3 = new double[m1.length][m2[0].length];

    for (int i = 0; i < m1.length; i++) {
      for (int j = 0; j < m2[0].length; j++) {
        for (int k = 0; k < m1[0].length; k++) {
          m3[i][j] += m1[i][k] * m2[k][j];
        }
      }
    }
    return m3;
  }

  private double[][] transpose(double[][] m) {
    double[][] rm = new double[m[0].length][m.length];
    for (int i = 0; i < m.length; i++) {
      for (int j = 0; j < m[0].length; j++) {
        // rm is freshly zeroed, so += acts as plain assignment.
        rm[j][i] += m[i][j];
      }
    }
    return rm;
  }

  private double[][] squareRoot(double[][] m) {
    double s;
    // Closed-form square root of a 2x2 matrix with non-negative determinant: (M + sI) / t with s =
    // sqrt(det) and t = sqrt(trace + 2s). Example: diag(4, 9) gives s = 6, t = 5 and the result
    // diag(2, 3). The zero matrix maps to itself.
    double[][] R = new double[2][2];
    if (m[0][0] != 0 || m[0][1] != 0 || m[1][0] != 0 || m[1][1] != 0) {
      double a = m[0][0], b = m[0][1], c = m[1][0], d = m[1][1];
      
      double det = (a * d) - (b * c);
      if (det < 0) throw new RuntimeException(DETERMINANT_NEGATIVE_EXCEPTION);
      
      s = Math.sqrt(det);
      double t = Math.sqrt(a + d + (2. * s));
      if (t == 0){
        throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
      }
      else {
        R[0][0] = (a + s) / t;
        R[0][1] = b / t;
        R[1][0] = c / t;
        R[1][1] = (d + s) / t;
      }
    }
    return R;
  }

  private double[][] inverse(double[][] m) {

    // Adjugate divided by the determinant, e.g. diag(2, 4) becomes diag(0.5, 0.25).
    double det = (m[0][0] * m[1][1]) - (m[0][1] * m[1][0]);
    double[][] i = new double[2][2];
    if (det == 0)
      throw new RuntimeException(DIVISION_BY_ZERO_EXCEPTION);
    else {
      // m is not singular => has an inverse
      i[0][0] = m[1][1] / det;
      i[0][1] = -m[0][1] / det;
      i[1][0] = -m[1][0] / det;
      i[1][1] = m[0][0] / det;
    }
    return i;
  }

  /*
   * class in principle works for 2 dim only hence m has to be of type m[n][n]
   */
  private double trace(double[][] m) {
    double t = 0;
    for (int i = 0; i < m.length; i++) {
      t += m[i][i];
    }
    return t;
  }
}
