package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.gui.edit.DyadInspectorCard;
import de.caldenia.attributes.gui.edit.ShowAndEditCard;
import de.caldenia.attributes.gui.io.AttributeImportExportCard;
import de.caldenia.attributes.gui.io.DyadImportExportCard;
import de.caldenia.attributes.gui.io.NetworkImportExportCard;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractChooseCard;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.gui.tabs.option.HistoryOptionItem;
import de.caldenia.operations.gui.tab.ScopedOperationCard;
import de.caldenia.selection.gui.ComplexEdgeSelection;
import de.caldenia.selection.gui.ComplexNodeSelection;
import de.caldenia.selection.gui.ComplexSelectionCard;
import de.caldenia.selection.gui.ComplexSelectorOptionItem;
import de.caldenia.selection.gui.SimpleSelectionCard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * This class combines all gui components for the Attributes package. Two sets
 * of buttons are arranged above or to the left. Each combination of left button
 * and top button will show a set of cards, from which one can be selected and
 * shown in the main view.
 */
public class AttributeManagerCard extends AbstractChooseCard {
  /**
   * Padding placed on both sides of every button label.
   */
  private static final String INTRA_BUTTON_SPACING = "  ";
  private final ButtonGroup topButtonGroup = new ButtonGroup();
  private final ButtonGroup leftButtonGroup = new ButtonGroup();
  /** Maps buttons on the left side to view modes. */
  private final Map<JToggleButton, AttributeManagerViewMode> operationButtons = new HashMap<JToggleButton, AttributeManagerViewMode>();
  /** The currently active target */
  private AttributeScope subject;
  /** The currently active view mode */
  private AttributeManagerViewMode mode;
  private JToggleButton valuesButton;
  private JPanel leftPanel;
  private JToggleButton configButton;
  private JPanel topPanel;

  /**
   * Creates a new AttributeManagerCard. It must be granted access to a
   * mediator, from which the current network collections can be obtained.
   * 
   * @param creator
   *          provider of network collections
   */
  public AttributeManagerCard(Mediator creator) {
    super("attribute manager");

    // BorderLayout is required because showSelectedChildCard puts the chosen card in CENTER.
    cardPanel.setLayout(new BorderLayout());

    // add all content cards

    // four types of selection cards
    addCards(new ComplexSelectionCard<Node>(creator, AttributeScope.NODE) {
      @Override
      protected ComplexSelectorOptionItem<Node> createOptionItem() {
        return new ComplexNodeSelection();
      }
    });
    addCards(new ComplexSelectionCard<Edge>(creator, AttributeScope.EDGE) {
      @Override
      protected ComplexSelectorOptionItem<Edge> createOptionItem() {
        return new ComplexEdgeSelection();
      }
    });
    addCards(new SimpleSelectionCard<>(creator, AttributeScope.NODE));
    addCards(new SimpleSelectionCard<>(creator, AttributeScope.EDGE));

    // four types of configuration cards
    addCards(new AttributeConfigCard<>(creator, AttributeScope.NODE));
    addCards(new AttributeConfigCard<>(creator, AttributeScope.EDGE));
    addCards(new AttributeConfigCard<>(creator, AttributeScope.DYAD));
    addCards(new AttributeConfigCard<>(creator, AttributeScope.NETWORK));

    // four types of import/export cards
    addCards(new AttributeImportExportCard<>(AttributeScope.NODE, creator));
    addCards(new AttributeImportExportCard<>(AttributeScope.EDGE, creator));
    addCards(new DyadImportExportCard(creator));
    addCards(new NetworkImportExportCard(creator));

    // three types of values operation cards
    addCards(new ShowAndEditCard<>(creator, AttributeScope.NODE));
    addCards(new ShowAndEditCard<>(creator, AttributeScope.EDGE));
    addCards(new DyadInspectorCard(creator));

    // three types of attribute manipulation cards
    addCards(new ScopedOperationCard<>(creator, AttributeScope.NODE,
        new HistoryOptionItem.HistoryManager(10)));
    addCards(new ScopedOperationCard<>(creator, AttributeScope.EDGE,
        new HistoryOptionItem.HistoryManager(10)));
    addCards(new ScopedOperationCard<>(creator, AttributeScope.DYAD,
        new HistoryOptionItem.HistoryManager(10)));

    // preparing the left and top buttons
    topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    fillTopPanel(topPanel);
    leftPanel = new JPanel();
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
    fillLeftPanel(leftPanel);
  }

  @Override
  public void becomesVisible() {
    updateContentStack();
  }

  /**
   * The card names follow strict rules.
   * 
   * @param subject
   *          the lower scope
   * @param mode
   *          the view mode
   * @return the card name
   */
  public static String getCardName(AttributeScope subject, AttributeManagerViewMode mode) {
    // For example, NODE with ATTRIBUTE_VALUES gives "NODE.ATTRIBUTE_VALUES". The keys of children
    // must follow this scheme for lookups to succeed.
    return subject.name() + "." + mode.name();
  }

  /**
   * The card to be shown from the card panel depending on the currently active
   * subject and mode.
   */
  private void updateContentStack() {
    // When the chosen pair has no card, the view falls back to configuration for NETWORK and to
    // values for other subjects, and the matching button is selected.
    String cardName = getCardName(subject, mode);
    if (!this.children.containsKey(cardName)) {
      if (this.subject == AttributeScope.NETWORK) {
        configButton.setSelected(true);
        mode = AttributeManagerViewMode.ATTRIBUTE_CONFIGURATION;
      } else {
        valuesButton.setSelected(true);
        mode = AttributeManagerViewMode.ATTRIBUTE_VALUES;
      }
      cardName = getCardName(subject, mode);
    }
    // Button enabled states must match the new subject before the card is shown.
    updateSelectionComponents();
    selectionChanged(children.get(cardName));
  }

  /**
   * Disable all buttons which correspond to not-present cards.
   */
  @Override
  public void updateSelectionComponents() {
    // Enables exactly the mode buttons that have a card for the current subject.
    for (JToggleButton butt : operationButtons.keySet()) {
      AttributeManagerViewMode modus = operationButtons.get(butt);
      boolean em = this.children.containsKey(getCardName(subject, modus));
      butt.setEnabled(em);
    }
  }

  @Override
  protected void fillPanel(JPanel panel) {
    panel.add(cardPanel);
  }

  public JPanel getLeftPanel() {
    return leftPanel;
  }

  public JPanel getTopPanel() {
    return topPanel;
  }

  // / subject buttons ///

  protected void fillTopPanel(JPanel panel) {
    // This GridLayout replaces the BoxLayout set in the constructor and gives a single row of four
    // subject buttons.
    panel.setLayout(new GridLayout(1, 4, ITEM_SPACING, 0));
    JToggleButton node = createSubjectButton("node", AttributeScope.NODE, panel);
    createSubjectButton("link", AttributeScope.EDGE, panel);
    createSubjectButton("dyad", AttributeScope.DYAD, panel);
    createSubjectButton("network", AttributeScope.NETWORK, panel);
    node.setSelected(true);
    subject = AttributeScope.NODE;
  }

  private JToggleButton createSubjectButton(String name, final AttributeScope scope, JPanel panel) {
    JToggleButton button = new JToggleButton(INTRA_BUTTON_SPACING + name + INTRA_BUTTON_SPACING);
    button.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        subject = scope;
        updateContentStack();
      }
    });
    topButtonGroup.add(button);
    panel.add(button);
    return button;
  }

  // / mode buttons ///
  public static final int ITEM_SPACING = 3;

  /**
   * Adds the mode buttons from top to bottom in a single column.
   * 
   * @param panel
   */
  protected void fillLeftPanel(JPanel panel) {
    // Six rows, one for each mode button.
    panel.setLayout(new GridLayout(6, 1, 0, ITEM_SPACING));
    valuesButton = createOperationButton("show & edit", AttributeManagerViewMode.ATTRIBUTE_VALUES, panel);
    createOperationButton("select", AttributeManagerViewMode.SIMPLE_SELECTION, panel);
    configButton = createOperationButton("configure", AttributeManagerViewMode.ATTRIBUTE_CONFIGURATION, panel);
    createOperationButton("manipulate", AttributeManagerViewMode.ATTRIBUTE_OPERATIONS, panel);
    createOperationButton("filter", AttributeManagerViewMode.COMPLEX_SELECTION, panel);
    createOperationButton("import & export", AttributeManagerViewMode.ATTRIBUTE_IMPORT_EXPORT, panel);
    valuesButton.setSelected(true);
    mode = AttributeManagerViewMode.ATTRIBUTE_VALUES;
  }

  private JToggleButton createOperationButton(String name, final AttributeManagerViewMode checkMode, JPanel panel) {
    JToggleButton button = new JToggleButton(INTRA_BUTTON_SPACING + name + INTRA_BUTTON_SPACING);
    button.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        mode = checkMode;
        updateContentStack();
      }
    });
    leftButtonGroup.add(button);
    panel.add(button);
    operationButtons.put(button, checkMode);
    return button;
  }

  // / implement abstract methods ///

  @Override
  protected void addChildCard(AbstractTabCard card) {
  }

  @Override
  protected void showSelectedChildCard() {
    // Only the selected card stays in the panel. Validate and repaint are needed because the
    // children of a visible container changed.
    cardPanel.removeAll();
    cardPanel.add(selectedChildCard.getPanel(), BorderLayout.CENTER);
    cardPanel.validate();
    cardPanel.repaint();
  }
}
