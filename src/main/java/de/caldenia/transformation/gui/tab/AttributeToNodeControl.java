/*
 * Builds the option card for AttributeToNode and turns its settings into a comparator and
 * attribute names for the algorithm. The chosen node attribute drives the rest:
 * toggleOptionItemsEnabled enables the numeric threshold for number attributes, the string
 * comparison dropdown for text attributes, and the edit-distance field only for comparators that
 * report a threshold. setParameters then uses either the selected StringComparator or a new
 * NumericThresholdComparator, depending on whether the dropdown is active. The inner comparator
 * classes decide which attribute values count as equal: exactly, ignoring case, within a numeric
 * threshold, or within a diff bound.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.nodeTransformation.AttributeToNode;

import java.util.Comparator;

/**
 * Tab card class for the transformation of attribute into nodes.
 *
 */
public class AttributeToNodeControl extends AbstractTransformationControl<AttributeToNode> {
    
  private static final String GROUP_ATTR = "attribute";

  private static final String INC_DEF = "include default value";

  private static final String EDIT_DIST = "minimal edit distance";

  private static final String AS_GROUP_ATTR = "add to attribute";

  private BooleanOptionItem m_createDefaultNode;
  private BooleanOptionItem m_asGroupingAttribute;
    
  private MultipleLimitDoubleOptionItem m_numberThreshold;

  private NodeAttributeComboBox m_nodeAttributeBox;
  
  private DropdownOptionItem<StringComparator> m_valueComparison;
  private IntegerOptionItem m_editDistThreshold;

  private AttributeNameOptionItem m_representAttribute;
  private BooleanOptionItem m_createRepresentAttribute;

  private BooleanOptionItem m_createCategoryAttribute;
  private AttributeNameOptionItem m_categoryAttribute;
    
  public AttributeToNodeControl(String cardName, Mediator mediator,
      AttributeToNode algo) {
    super(cardName, mediator, algo, true);
  }

  @Override
  protected void initializePanel() {
    // set up ui component

    m_nodeAttributeBox = new NodeAttributeComboBox(false,AttributeCategory.All);
    m_createDefaultNode = new BooleanOptionItem();
    m_createDefaultNode.setValue(true);
    m_numberThreshold = new MultipleLimitDoubleOptionItem(0.000001,0,Double.POSITIVE_INFINITY,
        0,100,1,10);
    // The dropdown holds one shared instance of each comparator, so a threshold written by
    // setParameters stays on that instance for later runs.
    m_valueComparison = new DropdownOptionItem<StringComparator>(
     new StringComparator[] {
        new CISComparator(),
        new CSComparator(),
        new EDComparator(),
        new EDCIComparator()
    });
    m_editDistThreshold = new IntegerOptionItem(1,0,10);

    m_createRepresentAttribute = new BooleanOptionItem();
    m_createRepresentAttribute.setValue(true);
    m_asGroupingAttribute = new BooleanOptionItem();
    m_asGroupingAttribute.setValue(false);
    m_representAttribute = new AttributeNameOptionItem(AttributeScope.NODE);
    m_representAttribute.setValue("represented values");
    m_createCategoryAttribute = new BooleanOptionItem();
    m_createCategoryAttribute.setValue(true);
    m_categoryAttribute = new AttributeNameOptionItem(AttributeScope.NODE);
    m_categoryAttribute.setValue("category node");
    

    addOptionItem(m_nodeAttributeBox, "attribute");
    this.affectsOthers(m_nodeAttributeBox);
    this.addOptionItem(m_createDefaultNode, INC_DEF);
    addOptionItem(m_numberThreshold, "distance threshold");
    addOptionItem(m_valueComparison, "string comparison:");
    affectsOthers(m_valueComparison);
    addOptionItem(m_editDistThreshold, "max. edit distance");
    addOptionItem(m_createRepresentAttribute, "store category values");
    affectsOthers(m_createRepresentAttribute);
    addOptionItem(m_asGroupingAttribute, AS_GROUP_ATTR);
    affectsOthers(m_asGroupingAttribute);
    addOptionItem(m_representAttribute, "store represented values as");
    addOptionItem(m_createCategoryAttribute, "create category attribute");
    this.affectsOthers(m_createCategoryAttribute);
    addOptionItem(m_categoryAttribute, "name of category attribute");
    
        
  }
  

  /**
   * Base for the text comparators; setThreshold does nothing and hasThreshold returns false unless
   * overridden, which only EDComparator, and through it EDCIComparator, does.
   */
  public abstract class StringComparator implements Comparator<String> {
    public void setThreshold(int t){};
    public boolean hasThreshold(){return false;}
  }

  public class CSComparator extends StringComparator {

    public String toString(){
      return "case sensitive";
    };
    public int compare(String o1, String o2) {
      //null is less than any other string
      if(o1==null){
        // A null first argument returns -1 before the second argument is checked, so two nulls
        // also give -1.
        return -1;
      }
      if(o2==null){
        return 1;
      }
      return o1.compareTo(o2);
    }
    
  }
  
  public class CISComparator extends StringComparator {
    public String toString(){
      return "case insensitive";
    };
    public int compare(String o1, String o2) {
      //null is less than any other string
      if(o1==null){
        return -1;
      }
      if(o2==null){
        return 1;
      }
      // Both strings are lowercased with the default locale before comparing, so "Berlin" and
      // "BERLIN" give 0.
      return o1.toLowerCase().compareTo(o2.toLowerCase());
    }
  }
  
  /**
   * Used in setParameters when the string dropdown is not active: values within m_threshold of
   * each other compare as equal, all others are ordered numerically.
   */
  public class NumericThresholdComparator implements Comparator<Object> {
    private double m_threshold=0;

    public void setThreshold(double t) {
      m_threshold=t;
    }
    
    public String toString(){
      return "numeric with threshold";
    };

    /**
     * Double and Integer map to their numeric value, Boolean to 1 or 0, and any other type,
     * including null, to NaN.
     */
    private double makeDouble(Object o){
      if(o instanceof Double){
        return ((Double)o);
      }
      if(o instanceof Integer){
        return (new Double((Integer)o));
      }
      if(o instanceof Boolean){
        return ((Boolean) o).booleanValue()?1:0;
      }
      return Double.NaN;
    }
    
    public int compare(Object arg0, Object arg1) {
      double d1 = makeDouble(arg0);
      double d2 = makeDouble(arg1);
      //if either value is NaN the first one counts as smaller
      if(Double.isNaN(d1) || Double.isNaN(d2)){
        // A NaN on either side returns -1 even when both sides are NaN.
        return -1;
      }
      // Example: with threshold 0.5, 3 and 3.4 differ by 0.4 and give 0, while 3 and 4 differ by 1
      // and Double.compare returns -1.
      if(Math.abs(d1-d2)<=m_threshold){
        return 0;
      }
      
      return Double.compare(d1, d2);
    }
    
    /**
     * Overload for Integer pairs that widens both to Double and applies the same threshold rule.
     */
    public int compare(Integer arg0, Integer arg1) {
      return compare(Double.valueOf(arg0.doubleValue()), Double.valueOf(arg1.doubleValue()));
    }
  }
  
  public class EDComparator extends StringComparator {
    /**
     * Stays 0 until setThreshold is called, so by default only a diff of 0 counts as equal.
     */
    private int m_threshold;
    public String toString(){
      return "edit distance";
    };
        
    public int compare(String arg0, String arg1) {
      //null is less than any other string
      if(arg0==null){
        return -1;
      }
      if(arg1==null){
        return 1;
      }
      //the edit distance is case-sensitive here
      if(AttributeToNode.diff(arg0, arg1)<=m_threshold){
        // A diff no larger than m_threshold counts as equal; otherwise the strings are ordered
        // lexicographically. For example, with threshold 1 a pair whose diff is 1 gives 0.
        return 0;
      }
      return arg0.compareTo(arg1);
    }
    
    public void setThreshold(int t){
      m_threshold = t;
    }
    
    public boolean hasThreshold(){
      return true;
    }
  }
  
  public class EDCIComparator extends EDComparator {
    public String toString(){
      return "edit distance case insensitive";
    };
    
    public int compare(String arg0, String arg1) {
      //null is less than any other string
      if(arg0==null){
        return -1;
      }
      if(arg1==null){
        return 1;
      }
      // Lowercasing before delegating makes both the diff test and the fallback ordering ignore
      // case.
      return super.compare(arg0.toLowerCase(), arg1.toLowerCase());
    }
  }
  
  @Override
  public void setParameters(Network net) {
    algo.setAttribute((AttributeInterface)m_nodeAttributeBox.getValue().getAttribute(net));
    algo.setTreatDefaultValue( m_createDefaultNode.getValue());
    algo.setAsGroupingAttribute(m_asGroupingAttribute.getValue());
    // toggleOptionItemsEnabled enables the dropdown only for Text or TextList attributes; when it
    // is not active, a fresh NumericThresholdComparator receives the distance threshold instead.
    if(m_valueComparison.isActive()){
      StringComparator comp = m_valueComparison.getValue();
      if(m_editDistThreshold.isActive()){
        // The edit-distance value is written only while that field is active; for comparators
        // without a threshold, setThreshold does nothing anyway.
        comp.setThreshold(m_editDistThreshold.getValue());
      }
      algo.setComparator(comp);
    }else {
      NumericThresholdComparator comp = new NumericThresholdComparator();
      comp.setThreshold(m_numberThreshold.getValue());
      algo.setComparator(comp);
    }
    // A checked box passes the attribute name from its field, and an unchecked one passes null.
    algo.setCreateCategoryAttribute(m_createCategoryAttribute.getValue()?m_categoryAttribute.getValue():null);
    algo.setCreateRepresentedValuesAttribute(m_createRepresentAttribute.getValue()?m_representAttribute.getValue():null);

  }

  @Override
  public void toggleOptionItemsEnabled() {
    AttributeFactory attr = m_nodeAttributeBox.getValue();
    // With no attribute selected, only the numeric threshold is disabled; the dropdown and the
    // edit-distance field keep their previous enabled state.
    if(attr == null){
      m_numberThreshold.setEnabled(false);
    }else {
      AttributeType attrType = attr.getType();
      m_numberThreshold.setEnabled(AttributeCategory.belongsToCategory(AttributeCategory.Number, attrType) || AttributeCategory.belongsToCategory(AttributeCategory.NumberList, attrType));
      m_valueComparison.setEnabled(AttributeCategory.belongsToCategory(AttributeCategory.Text, attrType) || AttributeCategory.belongsToCategory(AttributeCategory.TextList, attrType));
      // Evaluated after the dropdown's enabled state is set; only comparators whose hasThreshold
      // is true, the edit-distance ones, enable the field.
      m_editDistThreshold.setEnabled(m_valueComparison.isActive() && m_valueComparison.getValue().hasThreshold());
    }
    
    m_categoryAttribute.setEnabled(m_createCategoryAttribute.getValue());
    // The represented-values name is editable when an attribute is chosen and storing is on,
    // unless the values are added to a non-list attribute whose base type is not Text.
    m_representAttribute.setEnabled(attr!=null && m_createRepresentAttribute.getValue() && 
       (!m_asGroupingAttribute.getValue() || 
         AttributeCategory.belongsToCategory(AttributeCategory.List, attr.getType()) ||
         attr.getType().getBaseType() == AttributeType.Text
        )
      );
    // Set from the store checkbox first, then forced off when no attribute is chosen, the
    // attribute is a list, or its base type is Text, so the second check wins; for example, a Text
    // attribute always leaves it disabled.
    m_asGroupingAttribute.setEnabled(m_createRepresentAttribute.getValue());
    if(attr==null || AttributeCategory.belongsToCategory(AttributeCategory.List, attr.getType()) || attr.getType().getBaseType() == AttributeType.Text ){
      m_asGroupingAttribute.setEnabled(false);
    }

  }
}
