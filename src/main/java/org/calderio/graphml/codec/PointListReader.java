package org.calderio.graphml.codec;

import org.calderio.graphml.h.v;
import org.calderio.graphml.i.m;

public class PointListReader extends BaseParser {
  private v points;
  private BaseParser pointReader;
  
  public PointListReader() {
    pointReader = new BaseParser();
    addChild("point",pointReader);
  }
  
  public void begin() {
    super.begin();
    points = new v();
  }
  
  public void childFinished(BaseParser child) {
    if (child == pointReader)
      points.add(new m(pointReader.getDouble("x"),pointReader.getDouble("y")));
  }
  
  public v getPoints() {
    return points;
  }

  public Object getItem() {
    return points;
  }
}
