/*
 * Builds the dropdown of attribute import and export operations for one scope. Import, export and
 * table export panels are always added. The adjacency matrix import is added only for the edge
 * scope.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;

public class ImportExportCard<GraphItem> extends DropdownChooseCard {

	public ImportExportCard(AttributeScope scope, Mediator mediator) {
		super("operation", AttributeManagerCard.getCardName(scope, AttributeManagerViewMode.ATTRIBUTE_IMPORT_EXPORT));
		addCards(new AttributeImportPanel<GraphItem>(scope, mediator));
		addCards(new AttributeExportPanel<GraphItem>(scope, mediator));
		addCards(new AttributeTableExportPanel<GraphItem>(scope, mediator));
		if (scope == AttributeScope.EDGE) {
			addCards(new EdgeAttributeMatrixImport(mediator));
		}
	}
}
