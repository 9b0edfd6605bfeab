/*
 * Collects the x/y of every nested "point" element into an ItemList. begin() starts a new list for
 * each point list element, and getItem returns it.
 */
package org.calderio.graphml.codec;

import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;

public class PointListReader extends BaseParser {
  private ItemList points;
  private BaseParser pointReader;
  
  public PointListReader() {
    pointReader = new BaseParser();
    // One child parser is registered once and reused for every "point" element.
    addChild("point",pointReader);
  }
  
  public void begin() {
    super.begin();
    points = new ItemList();
  }
  
  public void childFinished(BaseParser child) {
    // Coordinates are read as soon as each point finishes, before the shared reader moves on to
    // the next point.
    if (child == pointReader)
      points.add(new Point(pointReader.getDouble("x"),pointReader.getDouble("y")));
  }
  
  public ItemList getPoints() {
    return points;
  }

  public Object getItem() {
    return points;
  }
}
