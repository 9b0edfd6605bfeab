package de.caldenia.util;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeDataMap;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.attributes.Dyad;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.Helper4Attributes;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Factory class for creating uniform weight maps (edge/node and dyad).
 *
 */

public final class UniformWeightMapFactory {
	/**
	 * Only static factory methods are offered, so no instances are created.
	 */
	private UniformWeightMapFactory(){
	  //not used
	}

	/**
	 * Returns an attribute map for node attributes that is uniform as in
	 * namely: all nodes have the value 1.
	 * This attribute map is unmodifiable! I.e. it throws
	 * {@link UnsupportedOperationException}s when trying to modify it.
	 * @param am the attribute manager
	 * @return an {@link AttributeInterface} for nodes with value 1 for all items
	 */
	public static AttributeInterface<Node> getUniformNodeMap(AttributeManager<Node> am){
		return new UniformNodeEdgeMap<>(am);
	}

	/**
	 * Returns an attribute map for edge attributes that is uniform as in
   * namely: all edges have the value 1.
   * This attribute map is unmodifiable! I.e. it throws
   * {@link UnsupportedOperationException}s when trying to modify it.
   * @param am the attribute manager
   * @return an {@link AttributeInterface} for edges with value 1 for all items
	 */
	public static AttributeInterface<Edge> getUniformEdgeMap(AttributeManager<Edge> am){
		return new UniformNodeEdgeMap<>(am);
	}

	/**
	 * Returns an dyad attribute map that is uniform as in
   * namely: all dyads in the network have the value 1.
   * This attribute map is unmodifiable! I.e. it throws
   * {@link UnsupportedOperationException}s when trying to modify it.
   * @param am the attribute manager
   * @return an {@link DyadAttribute} with value 1 for all dyads
	 */
	public static DyadAttribute getUniformDyadMap(DyadAttributeManager am){
		return new UniformDyadMap(am);
	}

	/**
	 * Determines whether a given map is one that has been created using this factory, i.e. unmodifiable and uniform.
	 * @param attrib the attribute
	 * @return true if the given attribute is one created using this class
	 */
	public static boolean isUniformWeightAttribute(AttributeInterface<?> attrib){
		// Checks the shared base class, so node, edge and dyad maps all count.
		return attrib instanceof UniformWeightMap<?>;
	}

	private static class UniformWeightMap<GraphItem> extends WeightMap<GraphItem>{

		public UniformWeightMap(AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> am){
			// Decimal by default, so reads without a type return Double 1.0.
			this (am, AttributeStructure.AttributeType.Decimal);
		}

		public UniformWeightMap(AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> am, AttributeStructure.AttributeType type){
			super(am,type);
		}

		@SuppressWarnings("unchecked")
    protected final <T> T get1(AttributeStructure.AttributeType t){
			// Renders 1 in the requested type. Types not listed go through the converter with 1.0.
			switch (t){
			case Binary: return (T) Boolean.TRUE;
			case Decimal: return (T) Double.valueOf(1);
			case Integer: return (T) Integer.valueOf(1);
			case Long: return (T) Long.valueOf(1);
			case Text: return (T) "1";
			default: return (T) Helper4Attributes.convertNonNull(t,1.0);
			}
		}

		protected final Object get1(){
		  return get1(type);
		}

		@Override
		public final Object get(GraphItem item) {
			return get1();
		}

		@Override
    public final <T> T get(GraphItem item, AttributeStructure.AttributeType type) {
		  return get1(type);
		}

		@Override
		public final Object getDefaultValue() {
			return get1();
		}

		@Override
		public final String getDescription() {
			return "returns '1' for every item";
		}

		@Override
		public final String getName() {
			return "uniform";
		}

		@Override
		public final boolean isDefault(GraphItem item) {
			// Every item reports an explicit value, never a default.
			return false;
		}

	}

	private static class UniformNodeEdgeMap<GraphItem> extends UniformWeightMap<GraphItem> implements AttributeInterface<GraphItem> {

		private AttributeManager<GraphItem> am;

		public UniformNodeEdgeMap(AttributeManager<GraphItem> am){
			this (am, AttributeStructure.AttributeType.Decimal);
		}

	  public UniformNodeEdgeMap(AttributeManager<GraphItem> am, AttributeStructure.AttributeType type){
			super(am,type);
			this.am = am;
		}

		@Override
		public AttributeManager<GraphItem> getManager() {
			return am;
		}

		@Override
		public Object get(GraphItem item, Object defaultValue) {
			// Default arguments are ignored, since every item has a value.
			return get1();
		}

		@Override
		public String getString(GraphItem item, String defaultValue) {
			return getString(item);
		}

		@Override
		public boolean getBool(GraphItem item, boolean defaultValue) {
			return getBool(item);
		}

		@Override
		public double getDouble(GraphItem item, double defaultValue) {
			return getDouble(item);
		}

		@Override
		public int getInt(GraphItem item, int defaultValue) {
			return getInt(item);
		}

		@Override
		public void set(DataMap dataMap) {
			// Every mutator throws, which keeps the map uniform.
			throw new UnsupportedOperationException("unmodifiable attribute");
		}

		@Override
		public DataMap getDataMap() {
			// Wraps this map, so the data map reads the same constant values.
			return new AttributeDataMap<>(this);
		}

		@Override
		public List<GraphItem> getAllItems() {
			return am.getAllItems();
		}

		@Override
		public List<GraphItem> getSelectedItems() {
			return am.getSelectedItems();
		}
	}

	private static class UniformDyadMap extends UniformWeightMap<Dyad> implements DyadAttribute {

    public UniformDyadMap(DyadAttributeManager am) {
			super(am);
		}

		@Override
		public void set(Node source, Node target, Object value) {
			throw new UnsupportedOperationException("unmodifiable attribute");
		}

		@Override
		public boolean isDefault(Node source, Node target) {
			// Gives the same answer for every pair: never a default.
			return isDefault(null);
		}

		@Override
		public Object get(Node source, Node target) {
			return get1();
		}

		@Override
		public String getString(Node source, Node target, String defaultValue) {
			// Always the text "1", whatever the map's type or the default passed.
			return (String) get1(AttributeStructure.AttributeType.Text);
		}

		@Override
		public Object[][] get() {
			// Builds a fresh nodeCount × nodeCount matrix on each call, with every cell holding
			// the same value object. A network without nodes gives an empty array.
			int size = getManager().getNetwork().nodeCount();
			Object val = get1();
			Object[][] result = new Object[size][size];
			for (int i=0;i<size;i++)
				Arrays.fill(result[i],val);
			return result;
		}

		@Override
		public void set(Object[][] values) {
			throw new UnsupportedOperationException("unmodifiable attribute");
		}

		@Override
		public void set(double[][] values) {
			throw new UnsupportedOperationException("unmodifiable attribute");
		}

		@Override
		public void set(int[][] values) {
			throw new UnsupportedOperationException("unmodifiable attribute");
		}

		@Override
		public double[][] getDoubleMatrix() {
			// Every cell is 1.0, regardless of the map's type.
			int size = getManager().getNetwork().nodeCount();
			double[][] result = new double[size][size];
			for (int i=0;i<size;i++)
				Arrays.fill(result[i],1);
			return result;
		}

		@Override
		public double[][] getNumericMatrix() {
			return getDoubleMatrix();
		}


	}

}
