package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * GroupsTableModel handles information about the groups that are available
 * for being selected in a table. For each group the number of items that belong
 * to that groups and some textual representation are presented
 */
public class GroupsTableModel<GraphItem> extends AbstractTableModel {

  private final String subjectName; // "# nodes" or "# links"
  /**
   * A TreeMap orders the rows by DisplayableAttributeValue.compareTo. Values that compare as 0
   * share one group and one row.
   */
  private final Map<DisplayableAttributeValue, Set<GraphItem>> groups = new TreeMap<DisplayableAttributeValue, Set<GraphItem>>();
  /**
   * Maps row index to group key in TreeMap order. It is rebuilt lazily in getGroupNameAt.
   */
  private final List<DisplayableAttributeValue> groupNameCache = new ArrayList<DisplayableAttributeValue>();
  private AttributeFactory<AttributeInterface<GraphItem>> attribute;
  private NetworkSet activeNetworkSet;

  /**
   * Only EDGE and NODE scopes are accepted. Any other scope throws.
   */
  protected GroupsTableModel(AttributeStructure.AttributeScope scope) {
	switch (scope){
	case EDGE:
		subjectName = "# links";
		break;
	case NODE:
		subjectName = "# nodes";
		break;
	default:
		throw new IllegalArgumentException();
	}
  }

  

  /**
   * Returns a <code>Set</code> containing all items (nodes or edges as used by this)
   * for which the value of the currently set attribute is combinedAffiliation. 
   * @param combinedAffiliation the affiliation of the items to return
   * @return a <code>Set</code> containing the items, empty if the value is not present in this model
   */
  public Set<GraphItem> getItemsForAttributeValue(DisplayableAttributeValue combinedAffiliation) {
    // An unknown value yields an immutable empty set. A known value yields the model's own set,
    // which is live.
    if (!groups.containsKey(combinedAffiliation)) {
      return Collections.emptySet();
    }
    return groups.get(combinedAffiliation);
  }

  /**
   * Changes the underlying group testing attribute and recalculates the groups.
   * @param attrib The new attribute to use. If <code>null</code>, the table will empty only
   */
  public void setAttribute(AttributeFactory<AttributeInterface<GraphItem>> attrib, NetworkSet nset) {
    attribute = attrib;
    if (attribute != null) {
      activeNetworkSet = nset;
    } else {
      activeNetworkSet = null;
    }
    rebuildGroups();
  }

  private void rebuildGroups() {
    // Both the groups and the row cache are cleared before rebuilding. Listeners are notified even
    // when no groups result.
    groups.clear();
    groupNameCache.clear();
    if (activeNetworkSet != null) {
      buildGroups();
    }
    fireTableDataChanged();
  }

  private void buildGroups() {
    for (Network network : activeNetworkSet.getNetworks()){
    	AttributeInterface<GraphItem> attrInterface = attribute.getAttribute(network);
    	// Networks that lack this attribute contribute no rows.
    	if(attrInterface == null) continue;
    	Collection<GraphItem> attrCollection = attrInterface.getAllItems();
    	for(GraphItem att : attrCollection){
    		// Items from all networks in the set land in the same group when their values compare
    		// equal.
    		DisplayableAttributeValue value = new DisplayableAttributeValue(attrInterface, att);
    		if(!groups.containsKey(value)) { // new group
    	        // without putting an entry the group would not be diplayed
    	        groups.put(value, new HashSet<GraphItem>());
    	        // A new key shifts row positions, so the row cache is invalidated.
    	        groupNameCache.clear();
    	    }
    		groups.get(value).add(att);
    	}
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.table.AbstractTableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int columnIndex) {
    if (columnIndex == 0) {
      return "value";
    }
    return subjectName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    return groups.size();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return 2;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Comparable groupName = getGroupNameAt(rowIndex);
    if (columnIndex == 0) {
      return groupName;
    }
    // The second column is the number of items in the group.
    return groups.get(groupName).size();
  }
  
  /**
   * Returns the name of the group (attribute value) displayed in row <code>rowIndex</code> 
   * @param rowIndex the index of the row whose group you want to retrieve
   * @return the group name in the given row
   */
  public DisplayableAttributeValue getGroupNameAt(int rowIndex){
    // The cache is refreshed only when the sizes differ. This relies on groups changing only
    // through rebuildGroups, which clears the cache. Indices are model rows, not sorted view rows.
    if (groupNameCache.size() != groups.size()) {
      groupNameCache.clear();
      groupNameCache.addAll(groups.keySet());
    }
    return groupNameCache.get(rowIndex);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // The table is read-only.
    throw new UnsupportedOperationException();
  }
  
}
