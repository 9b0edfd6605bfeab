/*
 * Assembles the operations menu for one attribute scope as a dropdown card whose children are
 * operation cards. Each card wraps a new operation instance and shares the mediator, history
 * manager and scope passed in here. The AttributeCategory given to each card limits which
 * attributes its input box offers. Copy is always added, rank only for node and edge scopes, and
 * the edge-to-dyad card only for edge and dyad scopes. Two nested dropdowns group the list
 * converters and the value manipulations, and initCardHierarchy runs once every child has been
 * added.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.gui.tabs.option.HistoryOptionItem.HistoryManager;
import de.caldenia.operations.algorithms.CopyOperation;
import de.caldenia.operations.algorithms.MergeToListOperation;
import de.caldenia.operations.algorithms.RankOperation;
import de.caldenia.operations.algorithms.listConverter.DistinctElementsOperation;
import de.caldenia.operations.algorithms.listConverter.ExtractAvgFromDecimalListOperation;
import de.caldenia.operations.algorithms.listConverter.ExtractMaxFromDecimalListOperation;
import de.caldenia.operations.algorithms.listConverter.ExtractMinFromDecimalListOperation;
import de.caldenia.operations.algorithms.listConverter.ExtractSumFromDecimalListOperation;
import de.caldenia.operations.algorithms.listConverter.ListLengthOperation;
import de.caldenia.operations.algorithms.listConverter.TextListToTextOperation;
import de.caldenia.operations.algorithms.manipulations.AddOperation;
import de.caldenia.operations.algorithms.manipulations.CeilOperation;
import de.caldenia.operations.algorithms.manipulations.ConcatenateOperation;
import de.caldenia.operations.algorithms.manipulations.ExponentiateOperation;
import de.caldenia.operations.algorithms.manipulations.FloorOperation;
import de.caldenia.operations.algorithms.manipulations.GeometricMeanOperation;
import de.caldenia.operations.algorithms.manipulations.InvertOperation;
import de.caldenia.operations.algorithms.manipulations.LogarithmOperation;
import de.caldenia.operations.algorithms.manipulations.MeanOperation;
import de.caldenia.operations.algorithms.manipulations.NormalizeOperation;
import de.caldenia.operations.algorithms.manipulations.ProductOperation;
import de.caldenia.operations.algorithms.manipulations.ReverseOperation;
import de.caldenia.operations.algorithms.manipulations.RoundOperation;
import de.caldenia.operations.algorithms.manipulations.ScaleOperation;
import de.caldenia.operations.algorithms.manipulations.SetToDefaultOperation;
import de.caldenia.operations.algorithms.manipulations.StandardizeOperation;
import de.caldenia.operations.algorithms.manipulations.SumOperation;

/**
 * An {@link DropdownChooseCard} that provides several operation algorithm cards
 * 
 */
public class ScopedOperationCard<GraphItem> extends DropdownChooseCard {

	/**
	 * Calls base constructor with a unique card name
	 * 
	 * @param mediator
	 *            the {@link Mediator}
	 */
	public ScopedOperationCard(Mediator mediator,
			AttributeStructure.AttributeScope scope, HistoryManager historyManager) {
		// The card name is built from the scope and the attribute-operations view mode, so the
		// node, edge and dyad instances of this card each get their own name.
		super("manipulate", AttributeManagerCard.getCardName(scope,
				AttributeManagerViewMode.ATTRIBUTE_OPERATIONS));
		// add copy
		SingleIOOperationAlgorithmCard<GraphItem, CopyOperation<GraphItem>> copyCard = new SingleIOOperationAlgorithmCard<GraphItem, CopyOperation<GraphItem>>(
				"copy", mediator, historyManager, scope, new CopyOperation<GraphItem>(),
				AttributeCategory.All);
		// Copy accepts every attribute category and is added for every scope, so this card never
		// ends up empty.
		addCards(copyCard);
		// Ranking is offered only for node and edge attributes; for the dyad scope no rank card is
		// built.
		if (scope == AttributeScope.NODE || scope == AttributeScope.EDGE) {
			// The rank card limits input to Simple attributes and labels its ascending/descending
			// dropdown "order".
			SingleIORankOperationAlgorithmCard<GraphItem> rankCard = new SingleIORankOperationAlgorithmCard<GraphItem>(
					"rank", mediator, historyManager, scope, new RankOperation<GraphItem>(),
					AttributeCategory.Simple, "order");
			// The rank card is added right after copy, so it precedes the merge and dropdown cards
			// that are added further down.
			addCards(rankCard);
		}
		// add "merge to list" operation
		MultipleISingleOOperationAlgorithmCard<GraphItem, MergeToListOperation<GraphItem>> mergeToListOperation = new MultipleISingleOOperationAlgorithmCard<GraphItem, MergeToListOperation<GraphItem>>(
				"merge to list", mediator, historyManager, scope,
				new MergeToListOperation<GraphItem>(), AttributeCategory.All);
		// add "convert list values" operation
		DropdownChooseCard listConverters = new DropdownChooseCard("operation",
				"convert list values");
		// The next four extractors take NumberList inputs only, so text or other list attributes
		// do not show up in their input box.
		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExtractMaxFromDecimalListOperation<GraphItem>>(
						"maximum",
						mediator,
						historyManager,
						scope,
						new ExtractMaxFromDecimalListOperation<GraphItem>(),
						AttributeCategory.NumberList));

		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExtractMinFromDecimalListOperation<GraphItem>>(
						"minimum",
						mediator,
						historyManager,
						scope,
						new ExtractMinFromDecimalListOperation<GraphItem>(),
						AttributeCategory.NumberList));

		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExtractAvgFromDecimalListOperation<GraphItem>>(
						"average",
						mediator,
						historyManager,
						scope,
						new ExtractAvgFromDecimalListOperation<GraphItem>(),
						AttributeCategory.NumberList));

		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExtractSumFromDecimalListOperation<GraphItem>>(
						"sum",
						mediator,
						historyManager,
						scope,
						new ExtractSumFromDecimalListOperation<GraphItem>(),
						AttributeCategory.NumberList));
		// This card adds a delimiter field that defaults to a single space, and it accepts only
		// TextList attributes.
		listConverters.addCards(new SingleIOListConcatenateOperationAlgorithmCard<GraphItem>(
				"concatenate", mediator, historyManager, scope,
				new TextListToTextOperation<GraphItem>(), AttributeCategory.TextList));
		// Length and distinct-element counting accept any List category, whether the list holds
		// numbers or text.
		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ListLengthOperation<GraphItem>>(
						"measure list length", mediator, historyManager, scope,
						new ListLengthOperation<GraphItem>(), AttributeCategory.List));
		listConverters
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, DistinctElementsOperation<GraphItem>>(
						"count distinct elements", mediator, historyManager, scope,
						new DistinctElementsOperation<GraphItem>(), AttributeCategory.List));
		// This card is built only from name, mediator, history manager and scope, with no
		// operation object or category argument.
		listConverters.addCards(new ListToAttributeCard<GraphItem>(
				"create attributes from list entries", mediator, historyManager, scope));
		// add "manipulate values" operation
		DropdownChooseCard numberManipulation = new DropdownChooseCard("operation",
				"manipulate values");
		// The first four manipulations use the multiple-input card, so several Number attributes
		// are combined into one result attribute.
		numberManipulation
				.addCards(new MultipleISingleOOperationAlgorithmCard<GraphItem, SumOperation<GraphItem>>(
						"add attributes", mediator, historyManager, scope,
						new SumOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new MultipleISingleOOperationAlgorithmCard<GraphItem, ProductOperation<GraphItem>>(
						"multiply attributes", mediator, historyManager, scope,
						new ProductOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new MultipleISingleOOperationAlgorithmCard<GraphItem, MeanOperation<GraphItem>>(
						"calculate mean", mediator, historyManager, scope,
						new MeanOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new MultipleISingleOOperationAlgorithmCard<GraphItem, GeometricMeanOperation<GraphItem>>(
						"calculate geometric mean", mediator, historyManager, scope,
						new GeometricMeanOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, InvertOperation<GraphItem>>(
						"invert", mediator, historyManager, scope,
						new InvertOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ReverseOperation<GraphItem>>(
						"reverse", mediator, historyManager, scope,
						new ReverseOperation<GraphItem>(), AttributeCategory.Number));
		// The offset defaults to 0, which leaves every value unchanged until the user enters
		// another offset.
		numberManipulation
				.addCards(new SingleIODblParametrisedOperationAlgorithmCard<GraphItem>(
						"add", mediator, historyManager, scope,
						new AddOperation<GraphItem>(), AttributeCategory.Number, "offset", 0));
		// Square and square root share ExponentiateOperation and differ only in the fixed
		// exponent: 2 here and 0.5 below.
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExponentiateOperation<GraphItem>>(
						"square", mediator, historyManager, scope,
						new ExponentiateOperation<GraphItem>(2d), AttributeCategory.Number));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, ExponentiateOperation<GraphItem>>(
						"square root", mediator, historyManager, scope,
						new ExponentiateOperation<GraphItem>(0.5), AttributeCategory.Number));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, LogarithmOperation<GraphItem>>(
						"logarithm", mediator, historyManager, scope,
						new LogarithmOperation<GraphItem>(), AttributeCategory.Number));
		// The scalar defaults to 1, so scaling by the default leaves values unchanged.
		numberManipulation
				.addCards(new SingleIODblParametrisedOperationAlgorithmCard<GraphItem>(
						"scale", mediator, historyManager, scope,
						new ScaleOperation<GraphItem>(), AttributeCategory.Number, "scalar", 1d));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, NormalizeOperation<GraphItem>>(
						"normalize", mediator, historyManager, scope,
						new NormalizeOperation<GraphItem>(), AttributeCategory.Number));
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, StandardizeOperation<GraphItem>>(
						"standardize", mediator, historyManager, scope,
						new StandardizeOperation<GraphItem>(), AttributeCategory.Number));
		// The three rounding cards have an integer "number of digits" field with a default of 2
		// and no range limit.
		numberManipulation
				.addCards(new SingleIOIntParametrisedOperationAlgorithmCard<GraphItem>(
						"round down", mediator, historyManager, scope,
						new FloorOperation<GraphItem>(), AttributeCategory.Number,
						"number of digits"));
		numberManipulation
				.addCards(new SingleIOIntParametrisedOperationAlgorithmCard<GraphItem>(
						"round up", mediator, historyManager, scope,
						new CeilOperation<GraphItem>(), AttributeCategory.Number,
						"number of digits"));
		numberManipulation
				.addCards(new SingleIOIntParametrisedOperationAlgorithmCard<GraphItem>(
						"round", mediator, historyManager, scope,
						new RoundOperation<GraphItem>(), AttributeCategory.Number,
						"number of digits"));
		// Unlike the list concatenation above, this card takes Simple attributes and adds prefix
		// and postfix text fields, both empty by default.
		numberManipulation
				.addCards(new SingleIOConcatenateOperationAlgorithmCard<GraphItem>(
						"concatenate", mediator, historyManager, scope,
						new ConcatenateOperation<GraphItem>(), AttributeCategory.Simple));
		// Set to default accepts all attribute categories, like copy.
		numberManipulation
				.addCards(new SingleIOOperationAlgorithmCard<GraphItem, SetToDefaultOperation<GraphItem>>(
						"set to default", mediator, historyManager, scope,
						new SetToDefaultOperation<GraphItem>(), AttributeCategory.All));

		// The merge card was built earlier but is only added here, together with the two nested
		// dropdowns, after copy and the optional rank card.
		addCards(mergeToListOperation, listConverters, numberManipulation);

		// The dyad attribute card is offered for edge and dyad scopes; unlike the other cards it
		// receives only a name and the mediator.
		if (scope == AttributeScope.EDGE || scope == AttributeScope.DYAD) {
			EdgeToDyadAttributeCard dyadAttributeCard = new EdgeToDyadAttributeCard(
					"create dyad attribute from edge attribute", mediator);
			addCards(dyadAttributeCard);
		}

		// Runs after the last addCards call, so the hierarchy it sets up includes the two nested
		// dropdowns and their children.
		initCardHierarchy();
	}
}
