package de.caldenia.ext.script;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.CaldeniaOptionItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents an algorithm in a {@link de.caldenia.ext.script.Script}. It consists of a reference to the
 * {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} that will be called. Also, the associated xml element is contained.
 * The algorithm can be run on a {@link NetworkSet}.
 */
public class ScriptAlgo {
  /**
   * Tagname for the root of the document.
   * 
   */
  public static final String SCRIPT = "caldenia-script";

  /**
   * Tagname for parameter elements.
   */
  public static final String PARAMETER = "parameter";

  /**
   * Tagname for the root of algorithm elements.
   */
  public static final String ALGORITHM = "algorithm";

  /**
   * Tagname of category levels.
   */
  public static final String CATEGORY = "category";

  /**
   * Name of the Name-attribute. Used by categories, algorithms and parameters.
   */
  public static final String NAME = "name";

  /**
   * Name of the version attribute.
   */
  public static final String VERSION = "version";

  /**
   * Name of the selection attribute.
   */
  public static final String SELECTION = "respect-selection";

  private final AbstractAlgorithmCard card;
  private final String algoName;
  private final Map<CaldeniaOptionItem<?>, String> optionNames;
  private final List<CaldeniaOptionItem<?>> options;
  private final Element root;
  private final Document document;

  /**
   * Creates a new {@link de.caldenia.ext.script.ScriptAlgo} instance and initializes the
   * {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} and document
   * There are no parameters set as active for this script and no 'respect-selection' parameter.
   * 
   * @param card
   *          the {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} to associate
   */
  public ScriptAlgo(AbstractAlgorithmCard card, Document document) {
    // The element is new, so the name attribute is set here. The other constructor takes an
    // element that already carries one.
    this(card, document.createElement(ALGORITHM));
    root.setAttribute(NAME, algoName);
  }

  /**
   * Creates a new {@link de.caldenia.ext.script.ScriptAlgo} instance and initializes the
   * {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} and document.
   * 
   * @param card
   *          the {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} to associate
   */
  public ScriptAlgo(AbstractAlgorithmCard card, Element root) {
    this.card = card;
    this.root = root;
    this.document = root.getOwnerDocument();

    algoName = card.getCardName();
    // Its result is discarded. The option map and list are read after it.
    card.getParameterPanel();
    optionNames = card.getOptionsMap();
    options = card.getOptionsInOrder();
  }

  /**
   * Returns the {@link de.caldenia.gui.tabs.AbstractAlgorithmCard} that is associated with this script.
   * 
   * @return the script entry's associated {@link de.caldenia.gui.tabs.AbstractAlgorithmCard}.
   */
  public AbstractAlgorithmCard getCard() {
    return card;
  }

  /**
   * Returns the root element of this script.
   * 
   * @return the {@link de.caldenia.ext.script.ScriptAlgo}'s root element.
   */
  public Element getRoot() {
    return root;
  }

  /**
   * Runs the algorithm of this {@link ScriptAlgo} on the given {@link NetworkSet}.
   * 
   * @param networks
   *          the {@link NetworkSet} for the algorithm to operate on.
   * @throws de.caldenia.ext.script.InvalidScriptException
   *           if something was wrong while running the algorithm, eg. the algo returns a non-true value.
   */
  public void runAlgo(NetworkSet networks) throws InvalidScriptException {
    try {
      this.card.setActiveNetworkSet(networks);
      // Scripts change the given networks in place. Copying is turned off where the card allows
      // it, and a card that must work on a copy is rejected. A card with neither property runs
      // unchanged.
      if (card.canWorkOnCopy()) {
        card.setWorkOnCopy(false);
      } else if (card.workOnCopyDefault()) {
        throw new InvalidScriptException(algoName, "cannot modify network in-place");
      }
      try {
        // Options are applied after becomesVisible and just before doRun. becomesInvisible follows
        // even if loading or running throws.
        card.becomesVisible();
        loadOptions();
        if (!card.doRun()) {
          throw new InvalidScriptException(algoName, "failed");
        }
      } finally {
        card.becomesInvisible();
      }
    } finally {
      // Always cleared, even when the in-place check throws, so the card keeps no reference to the
      // networks afterwards.
      card.setActiveNetworkSet(null);
    }
  }

  /**
   * Reads and sets all parameter settings from the {@link Document}.
   * All active parameters of this Card MUST BE set, else an {@link de.caldenia.ext.script.InvalidScriptException} is thrown.
   * 
   * @throws de.caldenia.ext.script.InvalidScriptException
   *           if an active parameter is missing or cannot be loaded from the document.
   */
  public void loadOptions() throws InvalidScriptException {
    // Read anew on each run. If a parameter name is repeated, the last element wins.
    Map<String, Element> values = new HashMap<String, Element>();
    for (Element child : XMLDocumentBuilder.getChildNodes(root)) {
      if (child.getTagName().equals(PARAMETER)) {
        values.put(child.getAttribute(NAME), child);
      } else {
        throw new InvalidScriptException(algoName, "illegal tag " + child.getTagName());
      }
    }
    if (root.hasAttribute(SELECTION)) {
      // Any value other than "true", ignoring case, gives false.
      card.setRespectSelection(Boolean.parseBoolean(root.getAttribute(SELECTION)));
    } else {
      throw new InvalidScriptException(algoName, "respect-selection attribute missing");
    }

    // Only active options are required and set. Inactive ones keep the card's current value, and
    // parameters for them are ignored.
    for (CaldeniaOptionItem<?> opt : options) {
      if (opt.isActive()) {
        loadOption(opt, values);
      }
    }
  }

  /**
   * Loads the given Parameter from the {@link Document} and activates it in the Card's interface.
   * 
   * @param option
   *          the parameter to load.
   * @param parameters
   *          the list of the available parameters
   * @throws de.caldenia.ext.script.InvalidScriptException
   *           if the option is missing from the document or cannot be set.
   */
  @SuppressWarnings("unchecked")
  private <T> void loadOption(CaldeniaOptionItem<T> option, Map<String, Element> parameters) throws InvalidScriptException {
    String name = optionNames.get(option);
    if (!parameters.containsKey(name)) {
      throw new InvalidScriptException(algoName, name, "missing parameter");
    }
    Element value = parameters.get(name);
    T tValue = option.getDeSerializer().loadFromXML(value);
    // A null from the deserializer counts as a bad value, which matches storeOption refusing to
    // store null.
    if (tValue == null) {
      throw new InvalidScriptException(algoName, name, "illegal value");
    } else if (!option.setValue(tValue)) {
      throw new InvalidScriptException(algoName, name, "cannot set value " + tValue);
    }
  }

  /**
   * Writes all parameter settings into the {@link Document}.
   * 
   * @throws de.caldenia.ext.script.InvalidScriptException
   *           if an active parameter cannot be written to the document.
   */
  public void storeOptions() throws InvalidScriptException {
    // Cleared first so that storing again replaces earlier parameters instead of adding
    // duplicates.
    while (root.hasChildNodes()) {
      root.removeChild(root.getFirstChild());
    }
    // Written as "true" or "false", which loadOptions reads back.
    root.setAttribute(SELECTION, "" + card.isRespectSelection());
    for (CaldeniaOptionItem<?> opt : options) {
      if (opt.isActive()) {
        root.appendChild(storeOption(opt));
      }
    }
  }

  /**
   * Stores the given option to the {@link Document}.
   * 
   * @param <T>
   *          the object type of the given {@link CaldeniaOptionItem} that is actually represented by this XML format
   * @param option
   *          the parameter to store.
   * @throws de.caldenia.ext.script.InvalidScriptException
   *           if the parameter cannot be stored.
   */
  private <T> Element storeOption(CaldeniaOptionItem<T> option) throws InvalidScriptException {
    String name = optionNames.get(option);
    @SuppressWarnings("unchecked")
    T value = option.getValue();
    if (value == null) {
      throw new InvalidScriptException(algoName, name, "cannot store null parameter");
    }

    Element elem = document.createElement(PARAMETER);

    elem.setAttribute(NAME, name);
    option.getDeSerializer().storeToXML(elem, value);
    return elem;
  }
}
