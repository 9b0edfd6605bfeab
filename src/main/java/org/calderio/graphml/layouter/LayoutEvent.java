/*
 * Carries a severity code and an optional throwable, with the reporting layouter as the event
 * source.
 */
package org.calderio.graphml.layouter;

import java.util.EventObject;

/**
 * Event that indicates an event in a layout process.
 *
 */
public class LayoutEvent extends EventObject {
  private final short severity;
  private final Throwable cause;

  public LayoutEvent(BaseLayouter layouter, Throwable cause) {
    // Events built from a cause always get severity 3.
    this(layouter, (short) 3, cause);
  }

  public LayoutEvent(BaseLayouter layouter, short severity) {
    // Here the cause stays null.
    this(layouter, severity, null);
  }

  private LayoutEvent(BaseLayouter layouter, short severity, Throwable cause) {

    super(layouter);
    this.severity = severity;
    this.cause = cause;
  }


}
