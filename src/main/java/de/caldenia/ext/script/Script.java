package de.caldenia.ext.script;

import de.caldenia.analysis.gui.tab.AnalysisCard;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractChooseCard;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.transformation.gui.tab.TransformationCard;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.VisualizationCard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Representation of an algorithm script containing a sequence of {@link de.caldenia.ext.script.ScriptAlgo}s.
 * The {@link ScriptAlgo}s are stored in a {@link org.w3c.dom.Document}. This document is easily serializable.
 * When changing the sequence of {@link ScriptAlgo}s the according changes are made to the internal document.
 * </p>
 * <p/>
 * <em>Note:</em> This class is not thread-safe.
 */
public class Script {
  /**
   * A namespaced output property, so a transformer that does not recognise it ignores it instead
   * of throwing.
   */
  private static final String INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount";
  private static final Logger logger = Logger.getLogger(Script.class);

  // this maps from mediator objects to a set of caldenia cards which will be used for seeking out the algorithms
  private static Map<Mediator, Map<String, AbstractTabCard>> rootMap = new HashMap<>();
  
  /**
   * Maps each algorithm card to its innermost enclosing category. A card that sits directly in the
   * root map maps to null and gets no category wrapper.
   */
  private final Map<AbstractAlgorithmCard,Link> tree = new HashMap<>();
  private final List<ScriptAlgo> algos = new ArrayList<>();
  private final Document document;
  private final Element root;

  /**
   * One category level. Following parent up to null gives the path from the innermost to the
   * outermost category.
   */
  private class Link {
    private final Link parent;
    private final String name;

    private Link(String name, Link parent) {
      this.name = name;
      this.parent = parent;
    }
  }
  /**
   * Creates an empty algorithm script and initializes {@link #document} and {@link #root} appropriately.
   *
   * @param rootMap collection of caldenia cards which will be used for seeking out the algorithms
   * @throws de.caldenia.ext.script.InvalidScriptException
   */
  public Script(Map<String, AbstractTabCard> rootMap) throws InvalidScriptException {
    document = new XMLDocumentBuilder().createDocument();
    root = document.createElement(ScriptAlgo.SCRIPT);
    // Stored quoted because loading treats this attribute as a regular expression. Quoting makes
    // the written value match exactly this version, while a hand-written script may hold a pattern
    // instead.
    root.setAttribute(ScriptAlgo.VERSION, Pattern.quote(ConfigurationManager.getCaldeniaVersion()));
    document.appendChild(root);
    buildTree(rootMap, null);
  }

  /**
   * Loads an algorithm script from an {@link java.io.InputStream}
   *
   * @param rootMap collection of caldenia cards which will be used for seeking out the algorithms
   * @param in the input stream
   * @throws de.caldenia.ext.script.InvalidScriptException
   */
  public Script(Map<String, AbstractTabCard> rootMap, InputStream in) throws InvalidScriptException {
    document = new XMLDocumentBuilder().loadDocument(in);
    root = document.getDocumentElement();
    if (!root.getTagName().equals(ScriptAlgo.SCRIPT)) {
      throw new InvalidScriptException("illegal root tag " + root.getTagName());
    }
    if (!root.hasAttribute(ScriptAlgo.VERSION)) {
      throw new InvalidScriptException("missing version attribute");
    }
    String version = root.getAttribute(ScriptAlgo.VERSION);
    // The attribute is the pattern and the running version is the subject, so a script is accepted
    // only if its pattern matches the whole version string.
    if (!ConfigurationManager.getCaldeniaVersion().matches(version)) {
      throw new InvalidScriptException("script needs caldenia " + version);
    }
    // Parsing does not use tree. It is needed once the script is changed and updateDocument
    // rebuilds the categories.
    buildTree(rootMap, null);
    // The loaded category structure stays as read until the first add or remove.
    parseDocument(root, rootMap);
  }

  /**
   * Populates {@link #tree} with all {@link de.caldenia.gui.tabs.AbstractAlgorithmCard}s that are part of the given
   * collection of {@link AbstractTabCard}s. All {@link AbstractChooseCard}'s are traversed recursively.
   * 
   * @param list
   *          list of cards for which the tree will be populated
   * @param parentLink
   *          the parentLink of these cards
   */
  private void buildTree(Map<String,? extends AbstractTabCard> list, Link parentLink) {
  
    // Algorithm cards are leaves and choose cards open a new category level. Any other card type
    // is ignored.
    for(AbstractTabCard card: list.values()) {
      if(card instanceof AbstractAlgorithmCard) {
        AbstractAlgorithmCard aCard = (AbstractAlgorithmCard)card;
        tree.put(aCard,parentLink);
      } else if (card instanceof AbstractChooseCard) {
        Link link = new Link(card.getCardName(),parentLink);
        AbstractChooseCard cCard = (AbstractChooseCard)card;
        buildTree(cCard.getChildCards(),link);
      }
    }
  }

  /**
   * Creates {@link de.caldenia.ext.script.ScriptAlgo} objects from the given document. The document is descended
   * recursively and the root map is used for finding the algorithm cards.
   *
   * @param element  the element which will be parsed as 'category'.
   * @param rootMap  the map of contained algorithms
   */
  private void parseDocument(Element element, Map<String, ? extends AbstractTabCard> rootMap)
    throws InvalidScriptException {
    // Names are resolved against the cards of the current level only, so a category path in the
    // file must follow the card nesting exactly. Algorithms are collected in document order, depth
    // first.
    for (Element child : XMLDocumentBuilder.getChildNodes(element)) {
      String name = child.getAttribute(ScriptAlgo.NAME);
      AbstractTabCard target = rootMap.get(name);
      if (child.getTagName().equals(ScriptAlgo.CATEGORY)) {
        if (target != null && target instanceof AbstractChooseCard) {
          parseDocument(child, ((AbstractChooseCard) target).getChildCards());
        } else {
          throw new InvalidScriptException(name, "no such category");
        }
      } else if (child.getTagName().equals(ScriptAlgo.ALGORITHM)) {
        if (target != null && target instanceof AbstractAlgorithmCard) {
          // The ScriptAlgo keeps the parsed element as its root, so its parameters are read from
          // the file each time it runs.
          algos.add(new ScriptAlgo((AbstractAlgorithmCard) target, child));
        } else {
          throw new InvalidScriptException(name, "no such algorithm");
        }
      } else {
        throw new InvalidScriptException("illegal tag " + child.getTagName());
      }
    }
  }

  /**
   * Creates the internal document according to this script. Also, the tree is descended upwards to reproduce the
   * category structure.
   */
  private void updateDocument() {
    // detach all algos from the document
    for (ScriptAlgo algo : algos) {
      // The algorithm elements are reused and only the wrappers are rebuilt. Detaching them first
      // leaves each one free of its old wrapper.
      Element element = algo.getRoot();
      if (element.getParentNode() != null) {
        element.getParentNode().removeChild(element);
      }
    }
    // clear the document's root
    while (root.hasChildNodes()) {
      root.removeChild(root.getFirstChild());
    }
    // re-build the category levels
    for (ScriptAlgo algo : algos) {
      Element element = algo.getRoot();
      //build the appropriate category hierarchy
      Link link = tree.get(algo.getCard());
      // Wraps from the innermost category outwards. Afterwards element is the outermost wrapper,
      // or the algorithm itself for a top-level card.
      while(link!=null) {
        Element category = document.createElement(ScriptAlgo.CATEGORY);
        category.setAttribute(ScriptAlgo.NAME,link.name);
        category.appendChild(element);
        // we'll need that for the next loop
        element = category;
        link = link.parent;
      }
      root.appendChild(element);
    }
  }

  /**
   * Appends the given {@link de.caldenia.ext.script.ScriptAlgo} to the end of this script.
   *
   * @param algo {@link de.caldenia.ext.script.ScriptAlgo} to be appended.
   */
  public void add(ScriptAlgo algo) {
    algos.add(algo);
    // Every mutation rebuilds the whole document, so the document order always follows algos.
    updateDocument();
  }

  /**
   * Inserts the given {@link de.caldenia.ext.script.ScriptAlgo} into this script before the {@link de.caldenia.ext.script.ScriptAlgo} at
   * the given index.
   *
   * @param index position to insert the algo.
   * @param algo {@link de.caldenia.ext.script.ScriptAlgo} to be inserted.
   */
  public void add(int index, ScriptAlgo algo) {
    algos.add(index, algo);
    updateDocument();
  }

  /**
   * Removes the {@link de.caldenia.ext.script.ScriptAlgo} at the given index from this script.
   *
   * @param index position of the algo to be removed.
   */
  public void remove(int index) {
    algos.remove(index);
    updateDocument();
  }

  /**
   * Returns the number of {@link de.caldenia.ext.script.ScriptAlgo}s in this script.
   *
   * @return number of algos.
   */
  public int size() {
    return algos.size();
  }

  /**
   * Returns {@link de.caldenia.ext.script.ScriptAlgo} at the given index.
   *
   * @param index position of {@link de.caldenia.ext.script.ScriptAlgo}
   * @return the {@link de.caldenia.ext.script.ScriptAlgo} that was looked for.
   */
  public ScriptAlgo get(int index) {
    return algos.get(index);
  }

  /**
   * Runs all {@link de.caldenia.ext.script.ScriptAlgo}s in the order according to their appearance in this script.
   *
   * @param networks {@link NetworkSet} to work on.
   * @throws de.caldenia.ext.script.InvalidScriptException
   */
  public void run(NetworkSet networks) throws InvalidScriptException {
    // Stops at the first failing algorithm. Changes made by earlier ones stay on the networks.
    for (ScriptAlgo algo : algos) {
      algo.runAlgo(networks);
    }
  }

  /**
   * Writes this script as XML to the given {@link java.io.OutputStream}.
   *
   * @param out the stream the script will be written to.
   * @throws java.io.IOException
   */
  public void writeTo(OutputStream out) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(INDENT_AMOUNT, "2");
      transformer.transform(new DOMSource(document), new StreamResult(out));
    } catch (TransformerException ex) {
      // Wrapped so callers only need to handle IOException.
      throw new IOException(ex);
    }
  }

  /**
   * Returns the document where this script is stored.
   *
   * @return the script's document.
   */
  public Document getDocument() {
    return document;
  }

  /**
   * Returns a Set of all {@link AbstractAlgorithmCard}s that are part of this Script
   *
   * @return the set of algorithm cards.
   */
  public Set<AbstractAlgorithmCard> getCards() {
    // Holds every algorithm card found under the root map, whether or not the script uses it.
    return tree.keySet();
  }
  
  /**
   * Return the String denoting the full name of the algorithm, i.e. the names of all
   * enclosing categories followed by the card name, separated by "&rarr;".
   * @param card the algorithm card
   * @return          the full name of the algorithm as it is used in the tree-view
   */
  public String getFullCardName(AbstractAlgorithmCard card) {
    String res = card.getCardName();
    Link link = tree.get(card);
    // For example, card "X" below links "A" then "B" (inner) gives "A → B → X". A card with no
    // link returns just its own name.
    while(link!=null) {
      res = link.name+" \u2192 "+res;
      link = link.parent;
    }
    return res;
    
  }
  
  /**
   * Builds the four root cards once per mediator. Later calls return the same map and card
   * instances, so all scripts for one mediator share cards. Keys are the card names, which
   * parseDocument uses to look up top-level categories.
   */
  public static Map<String, AbstractTabCard> getRootCards(Mediator mediator) {
    if (!rootMap.containsKey(mediator)) {
      List<AbstractChooseCard> rootCards = new ArrayList<>();
      rootCards.add(new AnalysisCard(mediator));
      rootCards.add(new VisualizationCard(mediator));
      rootCards.add(new TransformationCard(mediator));
      rootCards.add(new AttributeManagerCard(mediator));
      
      Map<String, AbstractTabCard> map = new HashMap<>();
      for (AbstractChooseCard rootCard : rootCards) {
        map.put(rootCard.getCardName(), rootCard);
      }
      rootMap.put(mediator, map);
    }

    return rootMap.get(mediator);
  }
}
