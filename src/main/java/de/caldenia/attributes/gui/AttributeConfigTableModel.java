/*
 * Swing table model with one row per attribute of one scope across a network set; each row holds
 * the current values and any pending edits for name, type, default, description, label flag and
 * deletion. update() rebuilds the rows from the networks, and createAttribute() appends a new row
 * to be created. setValueAt() records edits and clears the label flag on every other row when a
 * label cell is set. getConfig() turns the changed rows into AttributeConfigOperation records,
 * setConfig() replays such records onto the rows, and canApply() refuses when names collide. A
 * cached list of occupied names is set to null after each change and rebuilt on demand.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.DefaultAttributeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

final class AttributeConfigTableModel<Attribute extends AttributeStructure> extends AbstractTableModel {

  /**
   * Column indices are fixed per scope in the constructor and compared with ==, so an index that
   * matches none of them falls through to null.
   */
  final int NUM_COLUMNS;
  final int DELETE_COLUMN;
  final int DESCRIPTION_COLUMN;
  final int DEFAULT_COLUMN;
  final int TYPE_COLUMN;
  final int NAME_COLUMN;
  final int LABEL_COLUMN;
  private final AttributeScope scope;
  private final static String NEW_ATTRIBUTE_NAME = "new attribute";
  private final static AttributeType NEW_ATTRIBUTE_TYPE = AttributeType.Text;
  /**
   * Config record with null values and false flags; setConfig applies it to each existing row the
   * new config does not mention.
   */
  private final static AttributeConfigOperation NOP = new AttributeConfigOperation(false, null, null, null, null, null, null, false);

  public AttributeConfigTableModel(AttributeConfigOptionItem<Attribute> optionItem, AttributeScope scope) {
    this.optionItem = optionItem;
    this.scope = scope;
    int co;
    switch(scope) {
      case NODE:
      case EDGE:
        co = 0; break;
      case DYAD:
      case NETWORK:
        co = 1; break;
      default:
        throw new IllegalArgumentException();
    }

    // NODE/EDGE: 6 columns, label 0, name 1, type 2, default 3, description 4, delete 5.
    // DYAD/NETWORK: 5 columns, name 0 to delete 4, and LABEL_COLUMN becomes -1, so no real column
    // index matches it and those scopes show no label column.
    NUM_COLUMNS = 6 - co;
    int index = NUM_COLUMNS - 1;
    DELETE_COLUMN = index; index--;
    DESCRIPTION_COLUMN = index; index--;
    DEFAULT_COLUMN = index; index--;
    TYPE_COLUMN = index; index--;
    NAME_COLUMN = index; index--;
    LABEL_COLUMN = index;
  }
  private final AttributeConfigOptionItem<Attribute> optionItem;
  /**
   * Rows in table order; the row index is the list index.
   */
  private final ArrayList<AttributeOperation<Attribute>> options = new ArrayList<AttributeOperation<Attribute>>();
  // all occupied attribute names of the current options
  private List<String> occupiedNames;

  public void update(NetworkSet networkSet) {
    this.options.clear();
    Collection<String> attributeNames = networkSet.getCommonAttributes(optionItem.attributeScope);
    List<String> sortedNames = new ArrayList<String>(attributeNames);
    // Sorting keeps the rows in alphabetical order whatever order the network set returns.
    Collections.sort(sortedNames);
    for (String attrName : sortedNames) {
      AttributeFactory<Attribute> factory = getAttributeFactory(attrName, networkSet);
      options.add(new AttributeOperation<Attribute>(factory, networkSet));
    }
    occupiedNames = null;
    fireTableDataChanged();
  }

  public void createAttribute() {
    options.add(new AttributeOperation<Attribute>());
    occupiedNames = null;
    fireTableDataChanged();
  }

  private AttributeFactory<Attribute> getAttributeFactory(String attrName, NetworkSet networkSet) {
    // Only the first network is asked for the attribute, so the row's type factory uses that
    // network's type.
    AttributeStructureManager<?> mg = AttributeFactory.getAttributeManager(networkSet.getNetwork(0), optionItem.attributeScope);
    @SuppressWarnings("unchecked")
    Attribute structure = (Attribute) mg.getAttribute(attrName);
    if(structure == null) return null;
    AttributeType o = structure.getType();
    AttributeFactory<Attribute> res = new DefaultAttributeFactory<Attribute>(attrName, o, optionItem.attributeScope);
    return res;
  }

  @Override
  public int getRowCount() {
    return options.size();
  }

  @Override
  public int getColumnCount() {
    return NUM_COLUMNS;
  }
  
  @Override
  public String getColumnName(int columnIndex) {
    if (columnIndex == LABEL_COLUMN) return "label";
    if (columnIndex == NAME_COLUMN) return "name";
    if (columnIndex == TYPE_COLUMN) return "type";
    if (columnIndex == DEFAULT_COLUMN) {
      if ( scope == AttributeScope.NETWORK)
         return "value";
      else
        return "default";
    }
    if (columnIndex == DESCRIPTION_COLUMN) return "description";
    if (columnIndex == DELETE_COLUMN) return "delete";
    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    AttributeOperation<Attribute> op = getAttribute(rowIndex);
    if (op == null) return false;
    // A row marked for deletion can only be unmarked; all its other cells stay read-only.
    if (op.isDelete.getValue()) {
      return columnIndex == DELETE_COLUMN;
    }
    // The label flag stays editable even when the attribute is not writeable in every network.
    if (columnIndex == LABEL_COLUMN) return true;
    if (!op.attributeWriteable) return false;
    return true;
  }

  AttributeOperation<Attribute> getAttribute(int rowIndex) {
    // Indices past the end give null, which callers treat as no row.
    if (rowIndex < options.size()) return options.get(rowIndex);
    return null;
  }

  @Override
  public AttributeProperty<?> getValueAt(int rowIndex, int columnIndex) {
    AttributeOperation<Attribute> op = getAttribute(rowIndex);
    if (op == null) return null;
    if (columnIndex == LABEL_COLUMN) return op.isLabel;
    if (columnIndex == NAME_COLUMN) return op.name;
    if (columnIndex == TYPE_COLUMN) return op.type;
    if (columnIndex == DEFAULT_COLUMN) return op.defaultValue;
    if (columnIndex == DESCRIPTION_COLUMN) return op.description;
    if (columnIndex == DELETE_COLUMN) return op.isDelete;
    return null;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    AttributeProperty v = getValueAt(rowIndex, columnIndex);
    AttributeOperation<Attribute> op = getAttribute(rowIndex);
    if(columnIndex == DEFAULT_COLUMN) {
      // Default values are converted to the row's current type before storing;
      // AttributeProperty.setValue ignores null, so a failed conversion leaves the old value.
      v.setValue(Helper4Attributes.convertTo(op.type.getValue(), aValue));
    } else {
      v.setValue(aValue);
    }
    if (columnIndex == LABEL_COLUMN && aValue != null) {
      // Setting a label cell clears the label on every other row, so at most one label is pending.
      clearLabelsForAllExcept(rowIndex);
    }
    if (columnIndex == DELETE_COLUMN) {
      // Deleting a row drops its label, including one that differs across networks.
      if (op.isLabel.multiple || op.isLabel.getValue()) {
        op.isLabel.newValue = false;
      }
    }
    if (columnIndex == TYPE_COLUMN) {
      // update value
      AttributeType nType = op.type.getValue();
      Object nv = op.defaultValue.getValue();
      // When the type changes the default is converted to the new type, and the type's trivial
      // value is used if conversion gives null.
      nv = Helper4Attributes.convertTo(nType, nv);
      if(nv == null) {
        nv = nType.getTrivialValue();
      }
      op.defaultValue.newValue = nv;
    }
    occupiedNames = null;
    fireTableDataChanged();
  }

  private void clearLabelsForAllExcept(int rowIndex) {
    for (int row = 0; row < options.size(); row++) {
      AttributeOperation<Attribute> tmp = getAttribute(row);
      // Computed before the flag is cleared, so a table change is fired for each row that held or
      // mixed the label, the kept row included.
      boolean fireChange = tmp.isLabel.getValue() || tmp.isLabel.multiple;
      if (row != rowIndex) {
        tmp.isLabel.newValue = false;
      }
      if (fireChange)
        fireTableDataChanged();
    }
  }

  void setConfig(List<AttributeConfigOperation> nConfig) {
    HashMap<String, AttributeConfigOperation> map = new HashMap<String, AttributeConfigOperation>();
    ArrayList<AttributeConfigOperation> create = new ArrayList<AttributeConfigOperation>();
    for (AttributeConfigOperation tmp : nConfig) {
      // Existing rows are matched by their original name; if two records share an old name, the
      // later one wins.
      if (!tmp.create)
        map.put(tmp.oldName, tmp);
      else create.add(tmp);
    }
    // remove all create operations from current config
    Iterator<AttributeOperation<Attribute>> it = options.iterator();
    while (it.hasNext()) {
      AttributeOperation<Attribute> tmp = it.next();
      // Create rows are rebuilt from the new config, so any current ones are dropped first.
      if (tmp.create)
        it.remove();
    }
    // update all old operations
    for (AttributeOperation<Attribute> atOp : options) {
      AttributeConfigOperation nOp = map.get(atOp.name.oldValue);
      // Rows the config does not mention are reset by NOP, so the table then mirrors the config
      // exactly.
      if (nOp != null)
        atOp.setFrom(nOp);
      else atOp.setFrom(NOP);
    }
    // add all new create operations
    for (AttributeConfigOperation crOp : create) {
      AttributeOperation<Attribute> atOp = new AttributeOperation<Attribute>();
      atOp.setFrom(crOp);
      // Created rows are appended after the existing ones, in config order.
      options.add(atOp);
    }
    // update label: keep only the first label
    for (int i = 0; i < options.size(); i++) {
      if (getAttribute(i).isLabel.getValue()) {
        // Only the first row with a label keeps it; clearLabelsForAllExcept clears the rest.
        clearLabelsForAllExcept(i);
        break;
      }
    }

    occupiedNames = null;
    fireTableDataChanged();
  }

  List<AttributeConfigOperation> getConfig() {
    // Commits any cell edit still open in the table so it is included in the config.
    optionItem.commitTable();
    ArrayList<AttributeConfigOperation> config = new ArrayList<AttributeConfigOperation>(options.size());
    for (AttributeOperation<Attribute> op : options) {
      // Unchanged rows and created-then-deleted rows produce no record.
      if (op.isNOP()) continue;
      AttributeConfigOperation aOp = new AttributeConfigOperation(op.create,
              op.name.oldValue, op.name.newValue,
              op.type.newValue, op.description.newValue,
              op.defaultValue.newValue, op.isLabel.newValue,
              op.isDelete.newValue);
      config.add(aOp);
    }
    return config;
  }

  boolean containsPendingChanges() {
    for (AttributeOperation<Attribute> op : options) {
      if (!op.isNOP())
        return true;
    }
    return false;
  }

  private List<String> getOccupiedNames() {
    if (occupiedNames == null) {
      List<String> names = new ArrayList<String>(2 * options.size());
      for (AttributeOperation<Attribute> op : options) {
        names.addAll(op.getOccupiedNames());
      }
      occupiedNames = names;
    }
    // A copy is returned because isConflicting removes from it.
    return new ArrayList<String>(occupiedNames);
  }

  protected boolean isConflicting(String name) {
    List<String> tmp = getOccupiedNames();
    // ignore current name
    tmp.remove(name);
    return tmp.contains(name);
  }

  boolean canApply(NetworkSet networks, AttributeProperty<String> attrName) {
    for (AttributeOperation<Attribute> op : options) {
      if (op.isNOP()) continue;
      // Any changed row whose current name is claimed twice blocks the whole apply.
      if(isConflicting(op.name.getValue())) {
        return false;
      }
    }
    return true;
  }

  /**
   * One table row: a property per column plus whether the attribute is new and whether it is
   * writeable in every network.
   */
  static class AttributeOperation<Attribute extends AttributeStructure> {

    final AttributeProperty<String> name;
    final AttributeProperty<AttributeType> type;
    final AttributeProperty<String> description;
    final AttributeProperty<Object> defaultValue;
    final AttributeProperty<Boolean> isLabel;
    final DeleteProperty isDelete;
    final boolean attributeWriteable;
    final boolean create;

    private AttributeOperation(AttributeFactory<Attribute> factory, NetworkSet set) {
      boolean mWrite = true;
      Set<Object> mDef = new HashSet<Object>();
      Set<String> mDesc = new HashSet<String>();
      Set<AttributeType> mType = new HashSet<AttributeType>();
      Set<Boolean> mLabel = new HashSet<Boolean>();
      // Values are collected into sets across all networks; a set with more than one element makes
      // the property multiple, and the attribute is writeable only if it is writeable everywhere.
      for (Network network : set.getNetworks()) {
        Attribute attr = factory.getAttribute(network);
        mWrite &= attr.isWriteable();
        mDef.add(attr.getDefaultValue());
        mType.add(attr.getType());
        mDesc.add(attr.getDescription());
        mLabel.add(isLabelAttribute(attr));
      }
      create = false;
      attributeWriteable = mWrite;
      name = new AttributeProperty<String>(factory.getName());
      type = new AttributeProperty<AttributeType>(mType);
      defaultValue = new AttributeProperty<Object>(mDef);
      description = new AttributeProperty<String>(mDesc);
      isLabel = new AttributeProperty<Boolean>(mLabel);
      isDelete = new DeleteProperty();
    }

    private static <Attribute extends AttributeStructure> boolean isLabelAttribute(Attribute attr) {
      switch(attr.getScope()) {
        case NODE:
        case EDGE:
          AttributeManager atMg = (AttributeManager) attr.getManager();
          // Identity comparison with the manager's label attribute; dyad and network attributes
          // are never labels.
          return atMg.getLabelAttribute() == attr;
        case DYAD:
        case NETWORK:
          return false;
        default:
          throw new UnsupportedOperationException();
      }
    }

    private AttributeOperation() {
      create = true;
      attributeWriteable = true;
      name = new AttributeProperty<String>(NEW_ATTRIBUTE_NAME);
      // newValue equals oldValue, so isChange stays false, yet getConfig and getOccupiedNames read
      // newValue and thus get the default name and type.
      name.newValue = name.oldValue;
      type = new AttributeProperty<AttributeType>(NEW_ATTRIBUTE_TYPE);
      type.newValue = type.oldValue;
      defaultValue = new AttributeProperty<Object>((Object) null);
      description = new AttributeProperty<String>((String) null);
      isLabel = new AttributeProperty<Boolean>(false);
      isDelete = new DeleteProperty();
    }

    private void setFrom(AttributeConfigOperation atOp) {
      name.newValue = atOp.name;
      type.newValue = atOp.type;
      defaultValue.newValue = atOp.defaultValue;
      description.newValue = atOp.description;
      isLabel.newValue = atOp.isLabel;
      isDelete.newValue = atOp.isDelete;
    }

    private boolean isNOP() {
      // A create row that is not deleted is never a NOP; an existing row is one only when nothing
      // changed and it is not deleted.
      if (create && isDelete.getValue()) {
        // this occurs, if an operation is created and deleted again
        return true;
      }
      return !create && !isDelete.getValue()
              && !name.isChange() && !type.isChange() && !defaultValue.isChange()
              && !description.isChange() && !isLabel.isChange();
    }

    public List<String> getOccupiedNames() {
      if (isDelete.getValue()) {
        return Collections.emptyList();
      }
      if (create) {
        // A renamed existing row reserves both names below, so no other row can take the old name
        // in the same apply.
        return Arrays.asList(name.newValue);
      }
      if (!name.isChange()) {
        return Arrays.asList(name.oldValue);
      }
      return Arrays.asList(name.newValue, name.oldValue);
    }

    /**
     * Returns a string containing the name of the attribute plus a notation of the changes.
     * @return the representative string of the attribute.
     */
    public String toString() {

      // Example: an existing "age" renamed to "years" gives "change age name=years"; a deleted row
      // only reports its label state.
      String result = "";

      // name of the attribute
      if (create) {
        result += "create";
      } else {
        result += "change " + name.oldValue;
      }

      // if this is an (informationless) NOP, quit
      if (isNOP()) {
        result += " nop";
        return result;
      }

      // if this attribute is to be deleted, note the label state
      if (!isDelete.getValue()) {

        // otherwise note all changes to be made
        if (name.isChange()) {
          result += " name=" + name.newValue;
        }
        if (type.isChange()) {
          result += " type=" + type.newValue;
        }
        if (defaultValue.isChange()) {
          result += " default=" + defaultValue.newValue;
        }
        if (description.isChange()) {
          result += " desc=" + description.newValue;
        }
        if (isLabel.isChange()) {
          result += " label=" + isLabel.newValue;
        }

      } else {
        result += " label=" + isLabel.newValue;
      }

      return result;
    }
  }

  /**
   * One cell: the value across the networks plus an optional pending value.
   */
  static class AttributeProperty<T> {

    final boolean multiple;
    final T oldValue;
    // only set if isChange() == true
    // else oldValue is used
    T newValue;

    private AttributeProperty(Set<T> tSet) {
      // With several values the first element the set iterates is shown; an empty set throws
      // NoSuchElementException from next().
      T tHelper = tSet.iterator().next();
      oldValue = tHelper;
      multiple = (tSet.size() == 1) ? false : true;
    }

    private AttributeProperty(T tHelper) {
      oldValue = tHelper;
      multiple = false;
    }

    /**
     * A change needs a non-null newValue that differs from oldValue: old "a" with new "a" is no
     * change, old null with new "b" is one. Null can never be a pending value.
     */
    boolean isChange() {
      if (oldValue != null) {
        if (oldValue.equals(newValue)) {
          return false;
        }
        return newValue != null;
      }
      return newValue != null;
    }

    T getValue() {
      if (isChange()) {
        return newValue;
      }
      return oldValue;
    }

    void setValue(Object aValue) {
      // Null input is ignored, so a cell cannot be reset to null through the table; the cast is
      // unchecked.
      if(aValue == null) return;
      this.newValue = (T) aValue;
    }

    public String toString() {
      if (isChange()) {
        return newValue + " (change)";
      }
      if (multiple) {
        return oldValue + " (multi)";
      }
      return oldValue + " (keep)";
    }
  }

  static class DeleteProperty extends AttributeProperty<Boolean> {

    private DeleteProperty() {
      // newValue starts false so getValue is false and the row is not marked for deletion.
      super(false);
      newValue = false;
    }
  }
}
