package de.caldenia.gui.realizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.P.O;
import org.junit.Test;

public class Helper4RealizersTest {

  /** The properties dialog's shape "circle" (index 4) replaces a link's realizer by the circle configuration. */
  @Test
  public void circleShapeGivesTheGenericRealizerWithTheCircleConfiguration() {
    O realizer = Helper4Realizers.getRealizerForIndex(4, new CaldeniaPolyLineEdgeRealizer());
    assertTrue(realizer instanceof CaldeniaGenericEdgeRealizer);
    assertEquals(CircleEdgeRealizer.CONFIGURATION_ID, ((CaldeniaGenericEdgeRealizer) realizer).getConfiguration());
    assertEquals(4, Helper4Realizers.getRealizerTypeIndex(realizer));
  }
}
