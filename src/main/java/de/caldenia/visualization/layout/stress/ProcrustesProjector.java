/*
 * Fits the layout's final positions of chosen entries back onto their positions from before the
 * layout, by Procrustes analysis with optional dilation and rotation. Entries are picked by the
 * reference index of each StressTerm. preProjection records their starting coordinates and freezes
 * the list; postProjection records the end coordinates, passes both matrices to ProcrustesCore and
 * writes the returned rows into the layout. The list is then cleared, so entries must be
 * registered again before each run.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.visualization.geometry.ProcrustesCore;

import java.util.ArrayList;
import java.util.List;

public final class ProcrustesProjector implements Projector{

  /**
   * False from preProjection until postProjection; set and add calls are silently ignored during
   * that span.
   */
  private boolean m_modifiable = true;

  private ArrayList<Integer> m_positions2Analyze;

  private double[][] m_X;
  private double[][] m_Y;

  private boolean m_dilationAllowed;
  private boolean m_rotationAllowed;

  public ProcrustesProjector(){

  }

  public ProcrustesProjector(boolean dilationAllowed, boolean rotationAllowed){
    this();
    m_dilationAllowed = dilationAllowed;
    m_rotationAllowed = rotationAllowed;
  }


  public ProcrustesProjector(List<StressTerm> constraints){
    this();
    setPositions2Analyze(constraints);
  }
  
  public ProcrustesProjector(boolean dilationAllowed, boolean rotationAllowed, List<StressTerm> constraints){
    this(dilationAllowed, rotationAllowed);
    setPositions2Analyze(constraints);
  }

  public void setDilationAllowed(boolean allowed){
    m_dilationAllowed = allowed;
  }
  
  public void setRotationAllowed(boolean allowed){
    m_rotationAllowed = allowed;
  }
  
  public void setPositions2Analyze(List<StressTerm> constraints){
    if(!m_modifiable){
      return;
    }

    // Duplicate reference indices produce duplicate rows in both matrices.
    m_positions2Analyze = new ArrayList<Integer>(constraints.size());

    for(StressTerm stressTerm : constraints){
      m_positions2Analyze.add(stressTerm.getRefIndex());
    }
  }

  public void addPosition2Analyze(StressTerm constraint){
    if(!m_modifiable){
      return;
    }

    if(m_positions2Analyze==null){
      m_positions2Analyze = new ArrayList<Integer>();
    }

    m_positions2Analyze.add(constraint.getRefIndex());
  }

  public void addPositions2Analyze(List<StressTerm> constraints){
    if(!m_modifiable){
      return;
    }

    if(m_positions2Analyze==null){
      setPositions2Analyze(constraints);
    } else {
      for(StressTerm stressTerm : constraints){
        m_positions2Analyze.add(stressTerm.getRefIndex());
      }
    }
  }

  @Override
  public void preProjection(List<P2D> layout) {
    // Entries must be registered before this call, as createMatrix reads the list's size.
    m_modifiable=false;

    m_X = createMatrix(layout);
  }

  @Override
  public void intermidiateProjection(List<P2D> layout) {
    //does nothing
  }

  @Override
  public void postProjection(List<P2D> layout) {
    m_Y = createMatrix(layout);

    ProcrustesCore transformation = new ProcrustesCore(m_dilationAllowed,m_rotationAllowed);
    // Row i of Z belongs to m_positions2Analyze.get(i), with column 0 as x and column 1 as y,
    // matching createMatrix.
    double[][] Z = transformation.applyAnalysis(m_X, m_Y);

    for(int i=m_positions2Analyze.size()-1;i>=0;i--){
      P2D layoutPos = layout.get(m_positions2Analyze.get(i));

      layoutPos.setX(Z[i][0]);
      layoutPos.setY(Z[i][1]);
    }

    clear();
  }

  private void clear(){
    m_positions2Analyze = null;

    m_X = null;
    m_Y = null;

    m_modifiable = true;
  }

  private double[][] createMatrix(List<P2D> layout) {

    // Row i holds the x and y of the layout entry named at list position i.
    double[][] matrix = new double[m_positions2Analyze.size()][2];

    for(int i=m_positions2Analyze.size()-1;i>=0;i--){
      P2D layoutPos = layout.get(m_positions2Analyze.get(i));
      matrix[i][0] = layoutPos.getX();
      matrix[i][1] = layoutPos.getY();
    }

    return matrix;
  }

}
