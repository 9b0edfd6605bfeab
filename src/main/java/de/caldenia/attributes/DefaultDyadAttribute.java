/*
 * Stores one value per ordered pair of nodes. A NodeMap keyed by the source node holds a
 * WeakHashMap from target node to value for each source, so writing null removes a pair and an
 * unset pair reads as the attribute default. Setting a single pair converts the value to the
 * attribute type and fires a value event. The matrix setters first check that the matrix is square
 * against the nodes sorted by the ID attribute, then wrap the whole fill in the manager's pre and
 * post events. The matrix getters walk the same sorted node order, so cell [i][j] refers to the
 * i-th source and j-th target of that order.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Internal structure is a NodeMap, each key maps to a WeekHashMap which keys are nodes as well and
 * which values are the according dyad values.
 * 
 * Do not use get or set methods without specifying both nodes. this means you can NOT get attribute
 * values of a whole row as for an usual nodemap.
 * 
 * 
 */
class DefaultDyadAttribute extends AbstractAttribute<Dyad> implements DyadAttribute {
  
  private static final String INVALID_MATRIX = "invalid matrix";

  private static final String MISSING_KEY = "no keys given for attribute";

  private final NodeMap dataMap; // maps a weak has map to an owner

  private final DefaultDyadAttributeManager manager;

  private final Network network;

  /**
   * Supplies the sorted node array that fixes the row and column order of every matrix read or
   * written here.
   */
  private final IDAttribute<Node> idAttribute;

  @SuppressWarnings("unchecked")
  DefaultDyadAttribute(DefaultDyadAttributeManager am, String name, AttributeType type,
      Object defaultValue) {
    super(am, name, type, defaultValue, AttributeScope.DYAD);
    dataMap = am.getNetwork().getGraph2D().createNodeMap();
    manager = am;
    network = am.getNetwork();
    idAttribute = network.getNodeAttributeManager().getIDAttribute();
  }

  /**
   * Returns null once the superclass no longer holds a manager, and otherwise the typed dyad
   * manager kept here.
   */
  @Override
  public DyadAttributeManager getManager() {
    if (super.getManager() == null) {
      return null;
    } else {
      return manager;
    }
  }

  
  /**
   * @param keySrc
   * @param keyTar
   * @return set value is source -> target
   */
  @SuppressWarnings("unchecked")
  protected Object getInternal(Node keySrc, Node keyTar) {
    if (keySrc == null || keyTar == null)
      throw new NullPointerException(MISSING_KEY);
    // No inner map means nothing was ever set for this source.
    Map<Node, Object> tmp = (Map<Node, Object>) dataMap.get(keySrc);
    if (tmp == null)
      return null;
    if (tmp.containsKey(keyTar))
      return tmp.get(keyTar);
    return null;
  }

  /**
   * @param keySrc
   * @param keyTar
   * @param o
   *          sets value is source -> target
   */
  protected void setInternal(Node keySrc, Node keyTar, Object o) {
    if (keySrc == null || keyTar == null)
      throw new NullPointerException(MISSING_KEY);
    // Creates the inner map lazily on the first write for this source, and its weak keys let
    // entries for target nodes that are no longer referenced drop out.
    if (dataMap.get(keySrc) == null)
      dataMap.set(keySrc, new WeakHashMap<Node, Object>());
    @SuppressWarnings("unchecked")
    Map<Node, Object> tmp = (Map<Node, Object>) dataMap.get(keySrc);
    // Null removes the pair instead of storing it, so isDefault and get see the pair as unset.
    if (o == null) {
      tmp.remove(keyTar);
    } else {
      tmp.put(keyTar, o);
    }
  }

  @Override
  public void set(Node keySrc, Node keyTar, Object value) {
    checkRemoved();
    checkKey(keySrc);
    checkKey(keyTar);
    // The value is converted to the attribute type before it is stored, and one value event fires
    // per pair, so the matrix setters fire one per cell inside their pre and post events.
    setInternal(keySrc, keyTar, Helper4Attributes.convertTo(type, value));
    fireValueEvent();
  }

  @Override
  public boolean isDefault(Node keySrc, Node keyTar) {
    checkRemoved();
    checkKey(keySrc);
    checkKey(keyTar);
    return getInternal(keySrc, keyTar) == null;
  }

  @Override
  public Object get(Node keySrc, Node keyTar) {
    checkRemoved();
    checkKey(keySrc);
    checkKey(keyTar);

    Object ret = getInternal(keySrc, keyTar);
    // An unset pair reads as the attribute default, so get returns null only when that default is
    // null.
    if (ret == null) {
      return getDefaultValue();
    } else {
      return ret;
    }

  }
  
  @Override
  public String getString(Node keySrc, Node keyTar, String defVal) {
    // Because get already falls back to the default, defVal is used only when the default itself
    // is null.
    Object obj = get(keySrc, keyTar);
    if (obj != null)
      return obj.toString();
    else
      return defVal;
  }

  @Override
  public void set(int[][] mat) {
    // Row i and column j of mat belong to keys[i] and keys[j]. With 3 nodes a 3x3 matrix is
    // required, and any other shape throws before any value is written.
    Node[] keys = idAttribute.getSortedArray();
    if (mat.length != keys.length) {
      throw new IllegalArgumentException(INVALID_MATRIX);
    }
    // Every row is checked before writing starts, so a ragged matrix leaves the attribute
    // unchanged.
    for (int i = 0; i < keys.length; i++) {
      if (mat[i].length != keys.length) {
        throw new IllegalArgumentException(INVALID_MATRIX);
      }
    }

    // The pre event opens the batch and the finally block sends the post event even if a cell
    // write throws midway, in which case the cells before it stay written.
    this.manager.fireAttributeValuePreEvent();
    try {
      for (int i = 0; i < keys.length; i++) {
        for (int j = 0; j < keys.length; j++) {
          set(keys[i], keys[j], mat[i][j]);
        }
      }
    } finally {
      this.manager.fireAttributeValuePostEvent();
    }

  }

  @Override
  public void set(double[][] mat) {
    // Same square check and event bracketing as the int[][] variant.
    Node[] keys = idAttribute.getSortedArray();
    if (mat.length != keys.length) {
      throw new IllegalArgumentException(INVALID_MATRIX);
    }
    for (int i = 0; i < keys.length; i++) {
      if (mat[i].length != keys.length) {
        throw new IllegalArgumentException(INVALID_MATRIX);
      }
    }

    this.manager.fireAttributeValuePreEvent();
    try {
      for (int i = 0; i < keys.length; i++) {
        for (int j = 0; j < keys.length; j++) {
          set(keys[i], keys[j], mat[i][j]);
        }
      }
    } finally {
      this.manager.fireAttributeValuePostEvent();
    }

  }

  @Override
  public void set(Object[][] mat) {
    // Same square check and event bracketing as the int[][] variant, with each cell converted by
    // set.
    Node[] keys = idAttribute.getSortedArray();
    if (mat.length != keys.length) {
      throw new IllegalArgumentException(INVALID_MATRIX);
    }
    for (int i = 0; i < keys.length; i++) {
      if (mat[i].length != keys.length) {
        throw new IllegalArgumentException(INVALID_MATRIX);
      }
    }

    this.manager.fireAttributeValuePreEvent();
    try {
      for (int i = 0; i < keys.length; i++) {
        for (int j = 0; j < keys.length; j++) {
          set(keys[i], keys[j], mat[i][j]);
        }
      }
    } finally {
      this.manager.fireAttributeValuePostEvent();
    }
  }

  /**
   * @return a two-dimensional array representation of this attribute
   */
  @Override
  public Object[][] get() {
    // Each cell goes through get, so unset pairs appear as the default value.
    Node[] keys = idAttribute.getSortedArray();
    Object[][] ret = new Object[keys.length][keys.length];
    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys.length; j++) {
        ret[i][j] = get(keys[i], keys[j]);
      }
    }
    return ret;
  }

  @Override
  public double[][] getDoubleMatrix() {
    // Only Decimal attributes are accepted here; Integer attributes go through getNumericMatrix.
    if (!type.equals(AttributeType.Decimal))
      throw new ClassCastException("not a decimal attribute");
    Node[] keys = idAttribute.getSortedArray();
    double[][] ret = new double[keys.length][keys.length];
    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys.length; j++) {
        Object value = get(keys[i], keys[j]);
        // A null cell becomes NaN, and a cell that is neither Double nor String keeps 0.0, the
        // initial value of the array.
        if (value == null) {
          ret[i][j] = Double.NaN;
        } else if (value instanceof Double) {
          ret[i][j] = (Double) value;
        } else if (value instanceof String) {
          try {
            ret[i][j] = Double.parseDouble((String) value);
          } catch (NumberFormatException e) {
            // unparsable text counts as missing
            ret[i][j] = Double.NaN;
          }
        }
      }
    }
    return ret;
  }

  @Override
  public double[][] getNumericMatrix() {
    // Accepts Integer and Decimal attributes; integer cells are widened, so 3 becomes 3.0.
    if (!type.equals(AttributeType.Decimal) && !type.equals(AttributeType.Integer))
      throw new ClassCastException("not a numeric attribute");
    Node[] keys = idAttribute.getSortedArray();
    double[][] ret = new double[keys.length][keys.length];
    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys.length; j++) {
        Object value = get(keys[i], keys[j]);
        if (value == null) {
          ret[i][j] = Double.NaN;
        } else if (value instanceof Double) {
          ret[i][j] = (Double) value;
        } else if (value instanceof Integer) {
          ret[i][j] = ((Integer) value).doubleValue();
        } else if (value instanceof String) {
          try {
            ret[i][j] = Double.parseDouble((String) value);
          } catch (NumberFormatException e) {
            // unparsable text counts as missing
            ret[i][j] = Double.NaN;
          }
        }
      }
    }
    return ret;
  }

  /**
   * The Dyad-keyed access used by the superclass maps onto the two-node form.
   */
  @Override
  protected Object getInternal(Dyad key) {
    return getInternal(key.getSource(), key.getTarget());
  }

  @Override
  protected void setInternal(Dyad key, Object o) {
    setInternal(key.getSource(), key.getTarget(), o);
  }

  /**
   * Releases the outer NodeMap from the graph that created it.
   */
  @Override
  protected void disposeMap() {
    manager.getNetwork().getGraph2D().disposeNodeMap(dataMap);
  }

  /**
   * Collects get results over every ordered pair, each node paired with itself included, so unset
   * pairs add the default value and the work grows with the square of the node count.
   */
  @Override
  public Set<Object> getDistinctValues(boolean selectedOnly) {
    final Set<Object> result = new HashSet<Object>();

    AttributeManager am = network.getNodeAttributeManager();
    List<Node> nodes = am.getAllItems();
    // The node list comes from the node attribute manager, so selectedOnly limits both the source
    // and the target to selected nodes.
    if (selectedOnly) {
      nodes = am.getSelectedItems();
    }

    for (Node source : nodes) {
      for (Node target : nodes) {
        result.add(get(source, target));
      }
    }
    return result;
  }

}
