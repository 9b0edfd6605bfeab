package de.caldenia.attributes;

/**
 * The initialized method is called when the given id attribute has been
 * initialized. This means that there is now a valid network and a valid
 * attribute manager where the id can live.
 * 
 * 
 * @param <GraphItem>
 *        node or edge class
 */
public interface IDAttributeInitializedListener<GraphItem> {

  /**
   * Called when the id attribute has been initialized.
   * 
   * @param idAttribute
   *        the attribute
   */
  public void initialized(IDAttribute<GraphItem> idAttribute);

}
