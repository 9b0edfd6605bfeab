/*
 * Exposes a DataProvider as a typed GraphML attribute. It wraps the key name, provider, source
 * index and content type in an Attribute2 and hands that to AttributeOutputHandler. On each write,
 * getValue reads the context's current object and converts what the provider returns to a string.
 */
package org.calderio.graphml.writer;

import org.calderio.graphml.attributes.Attribute2;
import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.h.DataProvider;

public class TypedDataAttribute extends AttributeOutputHandler {
  public TypedDataAttribute(String key, DataProvider accessor, int source, int type) {
    super(new TypedDataAttributeImpl(key, accessor, source, type));
  }

  static class TypedDataAttributeImpl implements Attribute2 {
    String name;
    DataProvider accessor;
    int sourceIndex;
    int contentType;

    public TypedDataAttributeImpl(String key, DataProvider accessor, int source, int type) {
      this.name = key;
      this.accessor = accessor;
      this.sourceIndex = source;
      this.contentType = type;
    }

    public int getContentType() {
      return contentType;
    }

    public String getName() {
      return name;
    }

    public Object getValue(GraphMLWriteContext data) {
      Object val = data.getCurrentObject();

      // Codes 1 and 2 read an int, 3 and 4 a double, 5 any object (null stays null) and 6 a
      // boolean. For example, a double 2.5 becomes "2.5". Any other code throws at write time, not
      // at construction.
      switch(contentType) {
        case 1:
          return String.valueOf(accessor.getInt(val));
        case 2:
          return String.valueOf(accessor.getInt(val));
        case 3:
          return String.valueOf(accessor.getDouble(val));
        case 4:
          return String.valueOf(accessor.getDouble(val));
        case 5:
          Object result = accessor.get(val);
          if(result == null)
            return null;
          return String.valueOf(result);
        case 6:
          return String.valueOf(accessor.getBool(val));
        default:
          throw new RuntimeException("Unsupported content type: "+contentType);
      }
    }
  }
}
