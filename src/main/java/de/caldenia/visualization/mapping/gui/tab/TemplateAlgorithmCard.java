package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.TemplateChangeEvent;
import de.caldenia.base.TemplateChangeListener;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeEdgeTemplateControl;
import de.caldenia.gui.tabs.option.AttributeNodeTemplateControl;
import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.visualization.mapping.template.TemplateVisualization;

/**
 * algorithm card for {@link TemplateVisualization}s
 * 
 * 
 * @param <GraphItem>
 *            the type of graph item (edge or node) which should be template-mapped
 * @param <Realizer>
 *            the type of realizers needed for the {@link Visualization} represented by this
 *            card
 * @param <T>
 *            the type of {@link Visualization}, represented by this card
 */
public class TemplateAlgorithmCard<GraphItem, Realizer, T extends TemplateVisualization<GraphItem, Realizer>>
		extends AbstractVisualizationAlgorithmCard<GraphItem, T> implements TemplateChangeListener {

	private AttributePropertyControl discreteRepresentations;
	private DummyCaldeniaOptionItem filler;

	private final Mediator mediator;
	private final AttributeScope itemScope;
	/**
	 * Set once the card is registered with the template manager. Later calls to initializePanel
	 * still rebuild the control but do not register the card a second time.
	 */
	private boolean addedAsListener = false;
	
	/**
	 * constructor
	 * 
	 * creates a new {@link TemplateAlgorithmCard} for the {@link TemplateVisualization} {@code algorithm} for graph items with
	 * the scope {@code itemScope}, {@link Mediator} {@code mediator} and title {@code title}
	 * 
	 * @param title
	 *            the title of this {@link TemplateAlgorithmCard}
	 * @param mediator
	 *            the {@link Mediator} of this {@link TemplateAlgorithmCard}
	 * @param itemScope
	 *            the {@link AttributeScope} of the type of graph item (node/edge) this {@link TemplateAlgorithmCard} is used for
	 * @param algorithm
	 *            the {@link TemplateVisualization} which should be represented by this {@link TemplateAlgorithmCard}
	 */
	public TemplateAlgorithmCard(String title, Mediator mediator, AttributeScope itemScope, T algorithm) {
		super(title, mediator, itemScope, algorithm);
		this.mediator = mediator;
		this.itemScope = itemScope;
	}

	@Override
	public void initializePanel() {
		// itemScope must be NODE or EDGE. For any other scope, discreteRepresentations stays null
		// and the calls below it would throw.
		if (itemScope == AttributeScope.NODE) {
			discreteRepresentations = new AttributeNodeTemplateControl(mediator);
			if (!addedAsListener) {
				mediator.getTemplateManager().addNodeTemplateChangeListener(this);
				addedAsListener = true;
			}
		}
		if (itemScope == AttributeScope.EDGE) {
			discreteRepresentations = new AttributeEdgeTemplateControl(mediator);
			if (!addedAsListener) {
				mediator.getTemplateManager().addEdgeTemplateChangeListener(this);
				addedAsListener = true;
			}
		}
		addWideOptionItem(discreteRepresentations, "discrete representations");
		filler = new DummyCaldeniaOptionItem();
		addWideOptionItem(filler, "dummy");
		discreteRepresentations.setVisible(true);
		filler.setVisible(true);
	}

	@Override
	protected void setParameters(Network network) {
		algorithm.setRespectSelection(isRespectSelection());
		// The template map is read from the control again on every run, so it always reflects the
		// current UI state.
		algorithm.setTemplateMap(discreteRepresentations.getValue());
	}

	@Override
	protected void attributeChanged(AttributeFactory<AttributeInterface<GraphItem>> factory) {
		discreteRepresentations.setAttribute(factory);
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network network) {
		// intentionally empty
	}

	@Override
	protected AttributeCategory getRequiredAttributeCategory() {
		return AttributeCategory.Simple;
	}

	@Override
	public boolean needScrollPane() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return true;
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public void onTemplateChangeEvent(TemplateChangeEvent<?> event) {
		if (itemScope == AttributeScope.EDGE && !event.isForNodes()) {
			discreteRepresentations.templatesChanged();
			algorithm.setTemplateMap(discreteRepresentations.getValue());
		}

		if (itemScope == AttributeScope.NODE && event.isForNodes()) {
			discreteRepresentations.templatesChanged();
			algorithm.setTemplateMap(discreteRepresentations.getValue());
		}
	}

}
