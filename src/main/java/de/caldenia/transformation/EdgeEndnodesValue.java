/*
 * Writes a decimal edge attribute, named by setAttributeName, holding a value computed for each
 * edge from the weights of its source and target nodes under the chosen OperationType. An existing
 * attribute with that name is reused; otherwise one is created as Decimal. nodeWeight,
 * operationType and attributeName must all be set before the transformation runs.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class EdgeEndnodesValue extends TransformationAlgorithm
{
  public enum OperationType
  {
    /**
     * SPECIAL ignores the node weights and writes 0, which is why its label reads "zero".
     */
    MIN, MAX, ADD, MULTIPLY, SOURCE, TARGET, SPECIAL, MEAN, GEOMEAN;
    
    @Override
    public String toString(){
      switch(this){
      case MIN: return "min value";
      case MAX: return "max value";
      case ADD: return "add values";
      case MULTIPLY: return "multiply values";
      case SOURCE: return "value from source";
      case TARGET: return "value from target";
      case MEAN: return "arithmetic mean";
      case GEOMEAN: return "geometric mean";
      case SPECIAL: return "zero";
      default: throw new IllegalArgumentException("unsupported OperationType " + this);
      }
    }
  }

  public void setOperationType(OperationType operationType)
  {
    this.operationType = operationType;
  }

  public void setNodeWeight(AttributeInterface<Node> nodeWeight)
  {
    this.nodeWeight = nodeWeight;
  }

  private OperationType operationType;
  private AttributeInterface<Node> nodeWeight;
  /**
   * Passed to getDouble as the fallback value for each endpoint, and written by the default
   * branch.
   */
  private final double defaultValue = 0;
  private String attributeName;
  
  protected void doTransformation()
  {
    Graph dData = network.getGraph2D();
    AttributeInterface edgeData = (AttributeInterface) network.getEdgeAttributeManager().getAttribute(attributeName);
    
    if(edgeData == null)
    {
    	edgeData = (AttributeInterface) network.getEdgeAttributeManager().createAttribute(attributeName, AttributeStructure.AttributeType.Decimal);
    }
    
    EdgeCursor edges = dData.edges();

    for (; edges.ok(); edges.next()) {
    	// value1 always comes from the edge's source and value2 from its target; SOURCE and TARGET
    	// pick between them.
    	double value1 = nodeWeight.getDouble(edges.edge().source(), defaultValue);
    	double value2 = nodeWeight.getDouble(edges.edge().target(), defaultValue);
    	
      switch (operationType)
      {
      case MIN:
        edgeData.setDouble(edges.edge(), Math.min(value1, value2));
        break;

      case MAX:
    	edgeData.setDouble(edges.edge(), Math.max(value1, value2));
        break;

      case ADD:
        edgeData.setDouble(edges.edge(), value1 + value2);
        break;

      case MULTIPLY:
        edgeData.setDouble(edges.edge(), value1 * value2);
        break;

      case SOURCE:
        edgeData.setDouble(edges.edge(), value1);
        break;

      case TARGET:
        edgeData.setDouble(edges.edge(), value2);
        break;

      case MEAN:
    	// Example: weights 3 and 6 give 4.5; the 1.0 factor keeps the arithmetic in double.
    	edgeData.setDouble(edges.edge(), (1.0*value1 + value2) / 2.0);
        break;

      case GEOMEAN:
        // The product's absolute value is taken, so weights -2 and 8 give sqrt(16) = 4 instead of
        // NaN.
        edgeData.setDouble(edges.edge(), Math.sqrt(Math.abs(value1 * value2)));
        break;

      case SPECIAL:
        edgeData.setDouble(edges.edge(), 0d);
        break;

      default:
        edgeData.setDouble(edges.edge(), defaultValue);

      }
    }
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }
}
