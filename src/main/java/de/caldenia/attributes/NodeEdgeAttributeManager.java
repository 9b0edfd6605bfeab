/*
 * Manages the node or edge attributes of one network and adds an ID attribute built by the
 * subclass. That attribute listens to the graph and is always part of the attribute collection.
 * One label attribute supplies the realizer label text of every item: setting it rewrites all
 * labels, notifies label listeners and updates the graph views, and the inner listener repeats
 * this whenever a value of the label attribute changes. Graph pre and post events are counted, so
 * nested graph event blocks produce a single attribute value pre event and post event at the
 * outermost level.
 */
package de.caldenia.attributes;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;

abstract class NodeEdgeAttributeManager<GraphItem> extends
    AbstractAttributeManager<GraphItem, AttributeInterface<GraphItem>> implements
    AttributeManager<GraphItem>, GraphListener {

  private static final Logger LOGGER = Logger.getLogger(NodeEdgeAttributeManager.class);

  protected final Set<LabelAttributeChangeListener> labelAttrChangeListeners =
    new HashSet<LabelAttributeChangeListener>();
  /**
   * Registered as an attribute value listener in the constructor, so label texts follow value
   * changes of the label attribute.
   */
  protected final NodeEdgeAttributeManager<GraphItem>.SetLabelTextListener redrawListener =
    new SetLabelTextListener();
  /**
   * When null, every item gets an empty label.
   */
  protected AttributeInterface<GraphItem> labelAttribute;
  /**
   * Only affects Decimal label attributes, and only from the next full relabelling; changing it
   * does not rewrite existing labels.
   */
  protected LabelFormatting labelRepresentation = LabelFormatting.STANDARD;
  private final AbstractIDAttribute<GraphItem, ?> idAttribute;

  /**
   * createIDAttribute is called from this constructor, so it runs before any subclass constructor
   * body and cannot rely on subclass fields being assigned. The ID attribute is registered only
   * when IS_VISIBLE holds, but it is hooked to the graph in either case.
   */
  protected NodeEdgeAttributeManager(final Network thenet) {
    super(thenet);
    addAttributeValueListener(redrawListener);
    idAttribute = createIDAttribute();
    thenet.getGraph2D().addGraphListener(idAttribute);
    if (IDAttribute.IS_VISIBLE) {
      registerAttribute(idAttribute);
    }
  }

  protected abstract AbstractIDAttribute<GraphItem, ?> createIDAttribute();

  /**
   * @return the idAttribute
   */
  public IDAttribute<GraphItem> getIDAttribute() {
    return idAttribute;
  }

  @Override
  protected Collection<AttributeInterface<GraphItem>> getAllAttributesInternal() {
    // Works on a copy so adding the ID attribute leaves the superclass collection unchanged; when
    // the ID attribute is already registered, the set holds that same object once.
    HashSet<AttributeInterface<GraphItem>> copy = new HashSet<AttributeInterface<GraphItem>>(
      super.getAllAttributesInternal());
    copy.add(getIDAttribute());
    return copy;
  }

  @Override
  public void removeAttribute(final AttributeStructure attr) {
    // A visible ID attribute is never removed; it is renamed instead.
    if (IDAttribute.IS_VISIBLE && attr == idAttribute) {
      idAttribute.rename();
      return;
    }
    if (!isAttribute(attr)) {
      return;
    }

    // The label is reset through the name-based setter, so labels are rewritten before the
    // attribute disappears.
    if (attr.equals(labelAttribute)) {
      setLabelAttribute("");
    }
    super.removeAttribute(attr);
  }

  public AttributeInterface<GraphItem> createAttribute(final String name,
    final AttributeStructure.AttributeType type, final Object defaultValue) {

    if (name == null || type == null) {
      throw new NullPointerException("attributes require a name and a type");
    }
    // Renaming the visible ID attribute frees its name for the new attribute.
    if (IDAttribute.IS_VISIBLE && name.equals(idAttribute.getName())) {
      idAttribute.rename();
    }
    // Checked against the old label attribute before the new attribute exists. If the names match,
    // the new attribute becomes the label, so labels follow the name.
    final boolean isLabel = labelAttribute != null && name.equals(labelAttribute.getName());
    final AttributeInterface<GraphItem> a = super.createAttribute(name, type, defaultValue);
    if (isLabel) {
      setLabelAttribute(a);
    }
    return a;
  }

  public Iterable<GraphItem> getSelectedItemsIterator() {
    return getSelectedItems();
  }

  public AttributeInterface<GraphItem> getLabelAttribute() {
    return labelAttribute;
  }

  public void setLabelAttribute(final String name) {
    // A null or unknown name leaves no label attribute.
    setLabelAttribute(name != null && isAttribute(name) ? getAttribute(name) : null);
  }

  @SuppressWarnings("unchecked")
  public void setLabelAttribute(final AttributeInterface<GraphItem> theLabelAttribute) {
    // Every item is relabelled, so the cost grows with the number of nodes or edges.
    labelAttribute = theLabelAttribute;
    // this can take some time if the network is large,
    // but that's okay
    for (final GraphItem item : this.getAllItems()) {
      setRealizerLabel(item);
    }
    fireLabelAttributeChangeEvent(new LabelAttributeChangeEvent<GraphItem>(this, labelAttribute));
    net.getGraph2D().updateViews();
  }

  protected abstract void setRealizerLabel(GraphItem item, String label);

  /**
   * @param item
   *          The item of which the label shall be redrawn.
   */
  private void setRealizerLabel(final GraphItem item) {
    String label;
    // Example: a Decimal value of 0.1234 in PERCENTAGE mode gives 12.34 percent with at most two
    // fraction digits. Other Decimal values use ConfigurationManager.numberFormat, and non-decimal
    // types use getString with an empty default.
    if (labelAttribute != null && labelAttribute.getType() == AttributeStructure.AttributeType.Decimal) {
      NumberFormat format = ConfigurationManager.numberFormat;
      if (labelRepresentation == LabelFormatting.PERCENTAGE) {
        // A fresh percent instance is created because setMaximumFractionDigits changes the format
        // object, so the shared configured format stays unchanged.
        format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(2);
      }
      label = format.format(labelAttribute.getDouble(item, 0));
    } else {
      label = labelAttribute == null ? "" : labelAttribute.getString(item, "");
    }
    setRealizerLabel(item, label);
  }

  /**
   * Handles graph events and fires attribute value pre and post events around
   * nested graph event blocks.
   */

  private int graphEventPreCount;

  /**
   * Counts nested blocks: for PRE, PRE, POST, POST, the pre event fires on the first PRE and the
   * post event only on the last POST. Other graph event types are ignored, and the counter relies
   * on balanced pre and post events.
   */
  public void onGraphEvent(GraphEvent graphEvent) {
    switch (graphEvent.getType()) {
    case GraphEvent.PRE_EVENT:
      if (graphEventPreCount == 0) {
        fireAttributeValuePreEvent();
      }
      graphEventPreCount++;
      break;
    case GraphEvent.POST_EVENT:
      graphEventPreCount--;
      if (graphEventPreCount == 0) {
        fireAttributeValuePostEvent();
      }
      break;
    }
  }

  public void addLabelAttributeChangeListener(final LabelAttributeChangeListener theListener) {
    // Held in a HashSet, so adding the same listener twice registers it once.
    labelAttrChangeListeners.add(theListener);
  }

  public void removeLabelAttributeChangeListener(final LabelAttributeChangeListener theListener) {
    labelAttrChangeListeners.remove(theListener);
  }

  /**
   * Fires an event to let all registered listeners know that the label
   * attribute was changed.
   * <p>
   * This is used internally by {@link #setLabelAttribute(AttributeInterface)}.
   * 
   * @param evt
   *          The event to be fired.
   * @see #setLabelAttribute(AttributeInterface)
   * @see #addLabelAttributeChangeListener(LabelAttributeChangeListener)
   * @see LabelAttributeChangeListener
   */
  public void fireLabelAttributeChangeEvent(final LabelAttributeChangeEvent<GraphItem> evt) {
    // Listeners are called in HashSet order, which is unspecified.
    for (final LabelAttributeChangeListener listener : labelAttrChangeListeners) {
      listener.onLabelAttributeChangeEvent(evt);
    }
  }

  public LabelFormatting getLabelRepresentation() {
    return labelRepresentation;
  }

  public void setLabelRepresentation(final LabelFormatting representation) {
    // Does not relabel by itself; the new formatting shows after the next setLabelAttribute call
    // or label value event.
    labelRepresentation = representation;
  }

  public Iterable<GraphItem> getItemsIterator() {
    return getAllItems();
  }
  
  private class SetLabelTextListener implements AttributeValueListener {

    @Override
    public void onAttributeValueEvent(final AttributeValueEvent event) {
      // Reacts only to VALUE events of the current label attribute, then relabels every item, not
      // only the changed one, and refreshes the views through the Mediator.
      if (event.getType() == AttributeValueEvent.AttributeValueEventType.VALUE
        && event.getAttribute() == labelAttribute) {
        setLabelAttribute(labelAttribute);
        Mediator.getInstance().updateViews();
      }
    }
  }

}
