package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.LayoutUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

/**
 * Adds one node per equivalence class of the source attribute's values. Every original node gets
 * an edge to the class node of each of its values.
 */
public class AttributeToNode extends TransformationAlgorithm{

	private Comparator m_comparator;
	private boolean m_treatDefaultValue;
	private boolean m_asGroupingAttr;
	private String m_representedValuesAttribute;
	private String m_categoryAttribute;

	protected AttributeInterface<Node> m_sourceAttribute;

	public void setTreatDefaultValue(boolean value){
		m_treatDefaultValue = value;
	}

	public void setAsGroupingAttribute(boolean value){
		m_asGroupingAttr = value;
	}

	@Override
	public void doTransformation(){
		Network n = network;
		// Without a source attribute or a network the graph is left untouched.
		if (m_sourceAttribute == null || n == null){
			return;
		}
		Graph2D g = n.getGraph2D();

		//Prevent updates while running transformation
		g.firePreEvent();

		// The finally block pairs firePreEvent with firePostEvent even when an exception escapes.
		try {
			//Collect values in this set. Duplicate entries will be prevented by the HashSet.
			HashSet<Object> setsOfValues = new HashSet<Object>();

			AttributeStructure.AttributeType type = m_sourceAttribute.getType();

			boolean isListType = AttributeStructure.AttributeCategory.belongsToCategory(AttributeStructure.AttributeCategory.List, type);

			// The same snapshot is reused when edges are created, so the class nodes added later
			// never get edges of their own.
			Node[] nodes = g.getNodeArray();

			boolean hasDefaultNode = false;
			//Collect categories
			//Use the node array here to protect against side effects because we will be crating new nodes later!
			for (Node v : nodes){
				boolean isDefault = m_sourceAttribute.isDefault(v);
				hasDefaultNode |= isDefault;
				if (isDefault){
					continue;
				}
				Object obj = m_sourceAttribute.get(v);				

				if(isListType){
					// For list types each element counts as a separate value, so one node can end
					// up in several classes. The stored value must be a List.
					for(Object value : (List<Object>)obj){
						setsOfValues.add(value);
					}
				}else{
					setsOfValues.add(obj);
				}
			}

			// The default value becomes a category only when requested and at least one node
			// actually has it.
			if(m_treatDefaultValue){
				//Do we have to treat default value as an additional category?
				if(hasDefaultNode){ 
					//add default value to the list of values
					setsOfValues.add(m_sourceAttribute.getDefaultValue());
				}
			}

			//create categories from the raw set of values depending on the comparator
			Map<Object, EquivalenceClass> map = getCategories(setsOfValues);

			// EquivalenceClass does not override equals, so keys match by identity. All values of
			// a class share one object, so the set built from map.values() yields each class once.
			HashMap<EquivalenceClass, Node> categoryNodesMapping = new HashMap<EquivalenceClass, Node>();

			//Create representation attribute for category nodes
			AttributeStructure.AttributeType rawRepresentedType;
			//Get attributes for created node groups
			AttributeInterface categoryAttribute = null;
			AttributeManager manager = n.getNodeAttributeManager();

			if (m_categoryAttribute != null){			
				for (AttributeInterface attr : (Set<AttributeInterface>)manager.getAttributes()) {
					if (m_categoryAttribute.equals(attr.getName())) {
						categoryAttribute = attr;
						break;
					}
				}
				if (categoryAttribute == null){
					// A new category attribute defaults to false, so only the class nodes created
					// below are marked true.
					categoryAttribute = (AttributeInterface)manager.createAttribute(m_categoryAttribute, AttributeStructure.AttributeType.Binary, Boolean.FALSE);
				}
			}			

			// Text values are gathered into a TextList so that a class holding several texts can
			// store all of them. Other types store a single value.
			switch (type.getBaseType()){
				case Text : rawRepresentedType = AttributeStructure.AttributeType.TextList;break;
				default:  rawRepresentedType = type;
			}


			AttributeInterface representedAttribute = null;
			if ( m_representedValuesAttribute != null ){
				for (AttributeInterface attr : (Set<AttributeInterface>)manager.getAttributes()) {
					if (m_representedValuesAttribute.equals(attr.getName())) {
						// An existing attribute with this name is dropped and recreated, so its
						// previous values are lost.
						manager.removeAttribute(attr);
						break;
					}
				}
				/*
				 * if original attribute is not from type list and grouping attribute is requested an exisiting attribute will be converted.
				 * This attribute will always be of type textList. Therefore the method should only be applied for attributes of type text
				 */
				if ( !m_asGroupingAttr || isListType || rawRepresentedType.getBaseType() == AttributeStructure.AttributeType.Text){
					representedAttribute = (AttributeInterface)manager.createAttribute(m_representedValuesAttribute, rawRepresentedType);
				}else{
					// If grouping is requested for a non-list, non-text attribute, class nodes
					// write their value into the source attribute itself.
					representedAttribute = m_sourceAttribute;
				}

			}

			//flag to determine if we need a grouping attribute at the end (all groups only consist of only one value)
			boolean flag = false;

			//Create category nodes
			for (EquivalenceClass ec : new HashSet<EquivalenceClass>( map.values()) ){
				//Create node
				Node u = g.createNode();
				categoryNodesMapping.put(ec, u);
				//Set category attribute if required
				if (categoryAttribute != null){
					categoryAttribute.setBool(u, true);
				}
				//Set represented values if required
				if (representedAttribute != null){
					LinkedList<Object> ol = new LinkedList<Object>(ec.values);
					//flag is set to true in case a group consists of more than one value(necessary for creating the groupingAttribute in setAsGroupingAttribute)
					if(rawRepresentedType == AttributeStructure.AttributeType.TextList){ 
						// One class holding two or more texts keeps the TextList form for all
						// class nodes.
						if(ol.size()>1) flag = true;
						representedAttribute.set(u,ol);
						g.getRealizer(u).setLabelText(ol.toString());
					}else{
						// Only one value, whichever the set yields first, is stored and used as
						// the label, even if the class holds more.
						Object val = ol.get(0);
						representedAttribute.set(u,val);
						if(val!=null) g.getRealizer(u).setLabelText(val.toString());						
					}
				}
			}

			//for text attributes with exact one (possibly empty cell) i.e. rawRepresentedAttribute is text which is set as grouping-Attribute
			if(flag == false && rawRepresentedType == AttributeStructure.AttributeType.TextList && representedAttribute != null){

				//create grouping Attribute
				DummyAttribute groupAttr = manager.createDummyAttribute();
				// Every class has exactly one text here. The lists are copied into a dummy
				// attribute, and the attribute is recreated under the same name as plain Text from
				// that dummy.
				Object value;

				//transfer textArrayValue as String to dummyAttribute and delete representedAttribute
				for(Node node : (List<Node>)representedAttribute.getAllItems()){
					List<Object> lst = representedAttribute.getList(node);
					//if list is not empty, get first element of array (which is the only one) and write it into the groupingAttribute
					if(lst!=null&&lst.size()>0){
						value = lst.get(0);
						String strValue = value==null ? null:value.toString();
						groupAttr.set(node, strValue);
						if(value != null){
							g.getRealizer(node).setLabelText(strValue);
						}
					}
				}
				//delete representedAttribute as an attribute of all nodes
				manager.removeAttribute(representedAttribute);
				//create representedAttribute as different type
				manager.createAttribute(this.m_representedValuesAttribute, rawRepresentedType.getBaseType(), null, groupAttr);
				//remove dummyAttribute and since data is already saved in representedAttribute
				groupAttr.dispose();
			}

			//Create edges from nodes to parents
			for (Node v : nodes){
				//We used the original attribute (potentially) for representation. Therefore set the label for safety
				Object obj = m_sourceAttribute.get(v);
				// Decimal labels go through the configured number format instead of toString.
				if(m_sourceAttribute.getType().equals(AttributeStructure.AttributeType.Decimal)) {
					g.getRealizer(v).setLabelText(ConfigurationManager.numberFormat.format(m_sourceAttribute.getDouble(v)));
				}else{
					g.getRealizer(v).setLabelText(obj!=null?obj.toString():"");
				}

				//Add edge if not default value or we should treat default value as category
				if (m_sourceAttribute.isDefault(v) && !m_treatDefaultValue){
					continue;
				}

				if(isListType){
					for(Object value : (List<Object>)obj){
						n.createEdge(v, categoryNodesMapping.get(map.get(value)), true);
					}
				}else{
					// The edge runs from the original node to its class node.
					n.createEdge(v, categoryNodesMapping.get(map.get(obj)), true);
				}		
			}

			// The layout runs only after all class nodes and edges exist.
			LayoutUtils.doDefaultLayout(n);

		}finally {
			g.firePostEvent();
		}
	}

	/**
	 * Splits an unordered set of values into distinct equivalence classes of values. Uses the comperator provided to determin membership.<br>
	 * The comparator has to be an equivalence relation w.r.t. the provided set of values, i.e. transitive, symetric and reflective.
	 * @param set			An unordered set of values.
	 * @return				A mapping from values to their equivalence class.
	 */
	private Map<Object, EquivalenceClass> getCategories(HashSet<Object> set){
		// Builds a scratch graph with one node per value and an edge for each pair the comparator
		// calls equal. Each NodeList returned by GraphConnectivity.connectedComponents(g) becomes one class. This takes n(n-1)/2
		// comparisons, e.g. 4950 for 100 values. m_comparator must be set whenever there are two
		// or more values.
		Graph2D g = new Graph2D();
		Object[] array = new Object[set.size()];
		HashMap<Node, Object> node2Obj = new HashMap<Node, Object>();
		HashMap<Object, Node> obj2Node = new HashMap<Object, Node>();

		int c = 0;
		for (Object o : set){
			Node u = g.createNode();
			node2Obj.put(u, o);
			// Values serve as hash keys, so their equals and hashCode decide identity here, as
			// they do in the caller's set.
			obj2Node.put(o, u);
			array[c++] = o;
		}

		for (int i = 0; i < array.length-1; i++){
			for (int j = i+1; j < array.length; j++){
				if (m_comparator.compare(array[i], array[j]) == 0){
					g.createEdge(obj2Node.get(array[i]), obj2Node.get(array[j]));
				}
			}
		}

		NodeList[] cs =  GraphConnectivity.connectedComponents(g);

		HashMap<Object, EquivalenceClass> result = new HashMap<Object, EquivalenceClass>();
		for (NodeList c1 : cs){
			EquivalenceClass ec = new EquivalenceClass();
			for (Iterator iter = c1.iterator(); iter.hasNext();) {
				Object o = node2Obj.get(iter.next());
				ec.addValue(o);
				result.put(o, ec);
			}
		}

		return result;
	}	


	public class EquivalenceClass{
		public HashSet<Object> values = new HashSet<Object>();

		public void addValue(Object value){
			values.add(value);
		}
	}

	/**
	 * Edit distance with unit cost for insert, delete and substitute, e.g. diff("kitten",
	 * "sitting") is 3. The table is (length+1) by (length+1).
	 */
	public static int diff(String source, String target) {
		int i,j,k,l;
		int[][] table = new int[source.length()+1][target.length()+1];

		for (i=0;i<source.length()+1;i++)
			table[i][0]=i;
		for (i=0;i<target.length()+1;i++)
			table[0][i]=i;

		for (i=1;i<source.length()+1;i++)
			for (j=1;j<target.length()+1;j++){
				if (source.charAt(i-1) == target.charAt(j-1))
					k=0;
				else 
					k=1;
				l=table[i-1][j]+1;
				if(table[i][j-1]+1 < l)
					l=table[i][j-1]+1;
				if(table[i-1][j-1]+k < l)
					l=table[i-1][j-1]+k;
				table[i][j]=l;
			}
		k=table[source.length()][target.length()];

		return(k);
	}
	
	public void setComparator(Comparator comparator){
		m_comparator = comparator;
	}

	public void setCreateRepresentedValuesAttribute(String attributeName) {
		m_representedValuesAttribute = attributeName;
	}

	public void setCreateCategoryAttribute(String attributeName) {
		m_categoryAttribute = attributeName;
	}

	public void setAttribute(AttributeInterface<Node> attr){
		m_sourceAttribute = attr;
	}
}
