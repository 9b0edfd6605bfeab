/*
 * Lays out the current graph with the Kamada Kawai stress model and offers options for weighting,
 * scaling, step count and which nodes are held in place. createOptionHandler builds the dialog
 * whose values mainrun reads back by their localized labels. mainrun marks fixed nodes in a node
 * map, registers it on the graph under a string key and hands that key to a KamadaKawaiLayouter.
 * mainrun_alt runs the whole optimisation inline instead: it computes graph distances, minimises
 * the stress by gradient descent with step halving, and writes the resulting centers back. add and
 * mult are its vector helpers.
 */
package de.caldenia.visualization.layout;

import de.caldenia.base.Mediator;
import de.caldenia.util.Lang;

import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Class for the implementation of the Kamada Kawai algorithm.
 */
public class KamadaKawaiLayoutModule extends CaldeniaLayoutModule {

  /**
   * Localized labels double as the option keys, so createOptionHandler and both run methods must
   * use these same constants to find each value.
   */
  static final String ALPHA = Lang.getString("layoutAlgo.kamadakawai.alpha");
  static final String STRECKUNG = Lang.getString("layoutAlgo.kamadakawai.streckung");
  static final String STEPS = Lang.getString("layoutAlgo.kamadakawai.steps");
  static final String FIX_FUNCT =Lang.getString("layoutAlgo.kamadakawai.fix_funct");
  static final String FIX_PARAM =Lang.getString("layoutAlgo.kamadakawai.fix_param");
  /**
   * The key order fixes the choice indices: index 0 is the first fixing strategy, which
   * mainrun_alt treats as a hard fix, and any other index adds a pull back to the start position.
   */
  static String[] Fix_keys = {"layoutAlgo.kamadakawai.fix_function1", "layoutAlgo.kamadakawai.fix_function2"};
  static final String[] Fix_strategy = Lang.getStrings(Fix_keys);
  static final String NODES_TO_FIX = Lang.getString("layoutAlgo.kamadakawai.fix_nodes");
  /**
   * Choice index 0 fixes no node, 1 fixes the selected nodes and 2 fixes the unselected ones,
   * matching the switch cases in both run methods.
   */
  static String[] Fix_nodes_keys = {"layoutAlgo.kamadakawai.fix_nodes1", "layoutAlgo.kamadakawai.fix_nodes2", "layoutAlgo.kamadakawai.fix_nodes3"};
  static final String[] Fix_nodes = Lang.getStrings(Fix_nodes_keys);


  
  /** 
   * Creates a new KamadaKawaiLayoutModule object.
   */
  public KamadaKawaiLayoutModule() {
    super("Kamada Kawai Layouter", "Jane Doe",
        "Kamada Kawai Layouter");
  }

  /**
   * create the option handler
   */
  protected OptionHandler createOptionHandler() {
    OptionHandler op = new OptionHandler(getModuleName());
    // Defaults are alpha 1, scale 100, 2500 steps, no fixed nodes, the first strategy and a fix
    // weight of 1; the FIX_PARAM range is 0 to 2.
    op.addDoubleItem(ALPHA, 1.0, 0.0, 10.0, 2);
    op.addDoubleItem(STRECKUNG, 100.0, 0.0, 1000.0, 2);
    op.addIntItem(STEPS, 2500, 0, 10000);
    op.addChoiceItem(NODES_TO_FIX, Fix_nodes, 0);
    op.addChoiceItem(FIX_FUNCT, Fix_strategy, 0);
    OptionItem param = op.addDoubleItem(FIX_PARAM, 1.0, 0.0, 2.0, 2);    
    // Ties the enabled state of the strategy choice to the node choice holding the text looked up
    // under the given key.
    new EditorConstraints(op).enableIfValue(NODES_TO_FIX, Lang.getString("layoutAlgo.potential.fix_nodes1"),FIX_FUNCT, true);
    EditorConstraints b = new EditorConstraints(op);
    EditorConstraints.Condition cond = b.valueEquals(NODES_TO_FIX, Lang.getString("layoutAlgo.potential.fix_nodes1"));
    // The fix weight is enabled only while the strategy shows its second entry and the node choice
    // does not equal the text from the same key as above.
    b.enableIf(b.valueEquals(FIX_FUNCT, Lang.getString("layoutAlgo.potential.fix_function2")).and(cond.negate()), param);
    return op;
  }

  /**
   * the main run method
   */
  protected void mainrun() {
    OptionHandler op = getOptionHandler();
  
    double param_alpha = op.getDouble(ALPHA);
    double param_streckung = op.getDouble(STRECKUNG);
    int param_steps = op.getInt(STEPS);
    int param_nodes = op.getSelectedIndex(NODES_TO_FIX);
    int param_function = op.getSelectedIndex(FIX_FUNCT);
    double param_fix =  op.getDouble(FIX_PARAM);  
    Graph2D g = getGraph2D();
    int anzahl_knoten = g.nodeCount(); 
    Node[] knoten = g.getNodeArray();    
    //fix nodes
    NodeMap isFix = g.createNodeMap();
    
    // Index 0 leaves the map unset for every node, so no node is fixed.
    switch(param_nodes){
    case 1:
      for (int a=0; a<anzahl_knoten; a++){
        if (g.isSelected(knoten[a])) isFix.setBool(knoten[a], true);
      }
      break;
    case 2:
      for (int a=0; a<anzahl_knoten; a++){
        if (!g.isSelected(knoten[a])) isFix.setBool(knoten[a], true);
      }
    }
    final String KNOTEN_EIGENSCHAFT = "Nodes to Fix";
    // The layouter receives only this key and looks the map up on the graph, so the provider must
    // be registered before launchLayouter runs.
    g.addDataProvider(KNOTEN_EIGENSCHAFT,isFix);
    
    launchLayouter(new KamadaKawaiLayouter(param_alpha, param_streckung, param_steps, KNOTEN_EIGENSCHAFT, param_function, param_fix));
    
    Mediator.getInstance().getWindow().getZoomer().updateZoom();
  }
  
  protected void mainrun_alt() {
    OptionHandler op = getOptionHandler();
  
    double param_alpha = op.getDouble(ALPHA);
    double param_streckung = op.getDouble(STRECKUNG);
    int param_steps = op.getInt(STEPS);
    int param_nodes = op.getSelectedIndex(NODES_TO_FIX);
    int param_function = op.getSelectedIndex(FIX_FUNCT);
    double param_fix =  op.getDouble(FIX_PARAM);

    Graph2D g = getGraph2D();
    int anzahl_knoten = g.nodeCount(); 
    Node[] knoten = g.getNodeArray();

    //Entfernung zwischen Knoten
    boolean[][] adjazent = new boolean[anzahl_knoten][anzahl_knoten];
    // Java already zero-fills new boolean arrays, so this loop only restates the default.
    for (int a=0;a<anzahl_knoten;a++)
      for (int b=0;b<anzahl_knoten;b++)
        adjazent[a][b] = false;
    // Each edge marks both directions, so the matrix is symmetric and edge direction is ignored.
    for (int a=0;a<anzahl_knoten;a++)
      for (int b=0;b<anzahl_knoten;b++)
        if (g.containsEdge(knoten[a],knoten[b]))
          adjazent[a][b] = adjazent[b][a] = true;
    int[][] entfernung = new int[anzahl_knoten][anzahl_knoten];
    for (int a=0;a< anzahl_knoten;a++)
      for (int b=0;b< anzahl_knoten;b++)
        entfernung[a][b] = -1;
    // Stays true only while every distance gets a value; a single -1 left in any row turns it
    // false.
    boolean unendlich = true;
    for (int a=0;a< anzahl_knoten;a++){
      entfernung[a][a] = 0;
      boolean change = true;
      // Repeats relaxation sweeps until nothing shrinks, so each entry ends as the hop count of a
      // shortest path found through the adjacency matrix.
      while (change){
        change = false;
        for (int b=0;b<anzahl_knoten;b++)
          if (entfernung[a][b]!=-1)
            for (int c=a+1;c<anzahl_knoten;c++)
              if (adjazent[b][c])
                if ((entfernung[a][c]==-1) || (entfernung[a][c]>entfernung[a][b]+1)){
                  entfernung[a][c] = entfernung[a][b] + 1;
                  entfernung[c][a] = entfernung[a][b] + 1;
                  change = true;
                } 
      }
      for (int c=0;c<anzahl_knoten;c++)
        if (entfernung[a][c]==-1)
          unendlich = false;
    }
    // On a disconnected graph the method returns here and no node is moved.
    if (!unendlich){
      System.out.println("Graph not connected!");
      return;
    }
    
    // Initiale x- und y-Koordinaten aus den aktuellen Knotenpositionen
    double[] x = new double[anzahl_knoten];
    double[] y = new double[anzahl_knoten];
    for(int a=0;a<anzahl_knoten;a++){
      x[a] = g.getCenterX(knoten[a]);
      y[a] = g.getCenterY(knoten[a]);
    }
    // The start positions are kept so the spring strategy can measure how far each fixed node has
    // drifted.
    double[] x0 = new double[anzahl_knoten];
    double[] y0 = new double[anzahl_knoten];
    for(int a=0;a<anzahl_knoten;a++){
      x0[a] = x[a];
      y0[a] = y[a];
    }
    //Fixed nodes
    double[] xfaktor = new double[anzahl_knoten];
    double[] yfaktor = new double[anzahl_knoten];
    double[] xparam = new double[anzahl_knoten];
    double[] yparam = new double[anzahl_knoten];
    
    // xfaktor 0 zeroes a node's stress gradient so it never moves; xparam adds param_fix*(x - x0)
    // to the gradient, which draws a node back toward its start with a strength that grows with
    // its drift.
    switch (param_nodes){
    case 1: 
      // alle selektierten Knoten werden auf fix gesetzt
      if (param_function==0){
        for (int a=0; a<anzahl_knoten; a++){
          if  (g.isSelected(knoten[a])){
            xfaktor[a] = 0;
            yfaktor[a] = 0;
          }
          else{
            xfaktor[a] = 1;
            yfaktor[a] = 1;
          }
          xparam[a] = 0;
          yparam[a] = 0;
        }
      }
      else{
        for (int a=0; a<anzahl_knoten; a++){
          if  (g.isSelected(knoten[a])){
            xparam[a] = param_fix;
            yparam[a] = param_fix;
          }
          else{
            xparam[a] = 0;
            yparam[a] = 0;        
          }
          xfaktor[a] = 1;
          yfaktor[a] = 1;
        }
      }
      break;
      
    case 2: 
      // alle nicht-selektierten Knoten werden auf Fix gesetzt
      if (param_function==0){
        for (int a=0; a<anzahl_knoten; a++){
          if  (!g.isSelected(knoten[a])){
            xfaktor[a] = 0;
            yfaktor[a] = 0;
          }
          else{
            xfaktor[a] = 1;
            yfaktor[a] = 1;
          }
          xparam[a] = 0;
          yparam[a] = 0;
        }
      }
      else{
        for (int a=0; a<anzahl_knoten; a++){
          if  (!g.isSelected(knoten[a])){
            xparam[a] = param_fix;
            yparam[a] = param_fix;
          }
          else{
            xparam[a] = 0;
            yparam[a] = 0;        
          }
          xfaktor[a] = 1;
          yfaktor[a] = 1;
        }
      }
      break;
    // With no nodes to fix, every node moves freely and none is drawn back.
    default:
      for (int a=0; a<anzahl_knoten; a++){
        xfaktor[a] = 1;
        yfaktor[a] = 1;
        xparam[a] = 0;
        yparam[a] = 0;
      }
    }
    
    double[] xtemp;
    double[] ytemp;
    for(int a=0;a<param_steps;a++){
      double epsilon = 0;
      // Stress sums, over each unordered pair, distance^-alpha times the squared gap between drawn
      // length divided by the scale and graph distance; for alpha 1, scale 100, distance 2 and
      // nodes 300 apart the term is 0.5*(3-2)^2 = 0.5.
      for(int b=0;b<anzahl_knoten;b++)
        for(int c=0;c<b;c++)
          epsilon = epsilon + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c])*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c]);
      // Sums over every other node c. The two loops skip c == b, and any c at the same position as b,
      // where the distance is 0.
      double[] grad_x = new double[anzahl_knoten];
      // Each term is the derivative of the pair's stress in x: for the pair above, horizontally
      // 300 apart, 0.5*(3-2)*(2/300)*300/100 = 0.01.
      for (int b=0;b<anzahl_knoten;b++){
        grad_x[b] = 0;
        for(int c=0;c<b;c++) if (x[b]!=x[c] || y[b]!=y[c])
          grad_x[b] = grad_x[b] + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c])*(2/Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c])))*(x[b]-x[c])/param_streckung;
        for(int c=b+1;c<anzahl_knoten;c++) if (x[b]!=x[c] || y[b]!=y[c])
          grad_x[b] = grad_x[b] + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c])*(2/Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c])))*(x[b]-x[c])/param_streckung;
      }
      double[] grad_y = new double[anzahl_knoten];
      for (int b=0;b<anzahl_knoten;b++){
        grad_y[b] = 0;
        for(int c=0;c<b;c++) if (x[b]!=x[c] || y[b]!=y[c])
          grad_y[b] = grad_y[b] + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c])*(2/Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c])))*(y[b]-y[c])/param_streckung;
        for(int c=b+1;c<anzahl_knoten;c++) if (x[b]!=x[c] || y[b]!=y[c])
          grad_y[b] = grad_y[b] + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c]))/param_streckung - entfernung[b][c])*(2/Math.sqrt((x[b]-x[c])*(x[b]-x[c]) + (y[b]-y[c])*(y[b]-y[c])))*(y[b]-y[c])/param_streckung;
      }
      // Mixes the stress gradient with the fixing terms prepared before the loop.
      for (int b=0;b<anzahl_knoten;b++){
        grad_x[b] = grad_x[b]*xfaktor[b] + xparam[b]*(x[b]-x0[b]);
        grad_y[b] = grad_y[b]*yfaktor[b] + yparam[b]*(y[b]-y0[b]);
      }
      double epsilon_neu;
      // The step starts at -1 so adding step times gradient moves every node downhill.
      double schrittweite = -1;
      xtemp = add(x,mult(grad_x,schrittweite,anzahl_knoten),anzahl_knoten);
      ytemp = add(y,mult(grad_y,schrittweite,anzahl_knoten),anzahl_knoten);
      epsilon_neu = 0;
      for(int b=0;b<anzahl_knoten;b++)
        for(int c=0;c<b;c++)
          epsilon_neu = epsilon_neu + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((xtemp[b]-xtemp[c])*(xtemp[b]-xtemp[c]) + (ytemp[b]-ytemp[c])*(ytemp[b]-ytemp[c]))/param_streckung - entfernung[b][c])*(Math.sqrt((xtemp[b]-xtemp[c])*(xtemp[b]-xtemp[c]) + (ytemp[b]-ytemp[c])*(ytemp[b]-ytemp[c]))/param_streckung - entfernung[b][c]);
      // Keeps halving the step until the candidate layout's stress is no higher than before; the
      // accepted candidate is the last one computed.
      while(epsilon_neu > epsilon){
        xtemp = add(x,mult(grad_x,schrittweite,anzahl_knoten),anzahl_knoten);
        ytemp = add(y,mult(grad_y,schrittweite,anzahl_knoten),anzahl_knoten);
        epsilon_neu = 0;
        for(int b=0;b<anzahl_knoten;b++)
          for(int c=0;c<b;c++)
            epsilon_neu = epsilon_neu + Math.pow(entfernung[b][c],-1*param_alpha)*(Math.sqrt((xtemp[b]-xtemp[c])*(xtemp[b]-xtemp[c]) + (ytemp[b]-ytemp[c])*(ytemp[b]-ytemp[c]))/param_streckung - entfernung[b][c])*(Math.sqrt((xtemp[b]-xtemp[c])*(xtemp[b]-xtemp[c]) + (ytemp[b]-ytemp[c])*(ytemp[b]-ytemp[c]))/param_streckung - entfernung[b][c]);
        schrittweite = schrittweite/2;
      }
      // Each outer step replaces the whole layout at once, so all gradients within one step use
      // the same old positions.
      x = xtemp; y = ytemp;
    }

    // Positions reach the graph only after all steps finish; an early return above leaves the
    // graph untouched.
    for(int a=0; a<anzahl_knoten; a++)
      g.setCenter(knoten[a],x[a],y[a]);
  }

  /**
   * Returns a fresh array of the element-wise sums of the first anzahl entries, leaving both
   * inputs unchanged.
   */
  private double[] add(double[] a, double[] b, int anzahl){
    double[] temp = new double[anzahl];
    for(int i=0;i<anzahl;i++)
      temp[i] = a[i]+b[i];
    return temp;
  }
  /**
   * Returns a fresh array holding the first anzahl entries scaled by k, leaving the input
   * unchanged.
   */
  private double[] mult(double[] a, double k, int anzahl){
    double[] temp2 = new double[anzahl];
    for(int i=0;i<anzahl;i++)
      temp2[i] = a[i]*k;
    return temp2;
  }
}
