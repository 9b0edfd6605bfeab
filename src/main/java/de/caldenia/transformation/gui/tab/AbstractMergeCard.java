/*
 * Builds the option panel shared by node-merging transformations and moves its settings into and
 * out of an AbstractMerge algorithm. initializePanel gets the merge table from the subclass
 * through createTable and lets the subclass add its own items through fillSpecificOptions. It then
 * adds the table and two checkbox-plus-text pairs: one for a multiplicity attribute and one for
 * collecting values into lists. toggleOptionItemsEnabled ties each text field to its checkbox,
 * setParameters copies the table, suffix and multiplicity name into the algorithm, and cleanup
 * afterwards enters the attributes the algorithm produced into the table.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.AbstractMerge;
import de.caldenia.transformation.CombineOption;
import de.caldenia.transformation.MergeTableOptionItem;

import java.util.List;
import java.util.Map;

/**
 * Base class for the GUI elements of the node merging. Contains the layout
 * construction of the common options for all type of node merging and stores
 * the common attributes.
 */
public abstract class AbstractMergeCard<GraphItem, Algorithm extends AbstractMerge<GraphItem>> extends AbstractTransformationControl<Algorithm> {

	  private TextOptionItem multAttribute;

	  private BooleanOptionItem createMult;

	  protected MergeTableOptionItem<GraphItem> table;

	  private BooleanOptionItem collect;

	  private TextOptionItem collectSuffix;
	
	  public AbstractMergeCard(String cardName, Mediator mediator, Algorithm algo) {
		super(cardName, mediator, algo, false);
	  }

	  public boolean needScrollPane() {
		  return false;
	  }

	  /*
		 * (non-Javadoc)
		 * 
		 * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#initializePanel()
		 */
	  protected void initializePanel() {
		// The table field is assigned before fillSpecificOptions is called, so it is already
		// non-null inside that hook, and the table is placed before the shared items.
		table = createTable();

		fillSpecificOptions();

		addWideOptionItem(table, "attributes");

		createMult = new BooleanOptionItem();
		multAttribute = new TextOptionItem();
		multAttribute.setValue("multiplicity");
		this.addOptionItem(createMult, "create multiplicity");
		this.addOptionItem(multAttribute, "multiplicity attribute");
		// Starts disabled; toggleOptionItemsEnabled later sets it from createMult's value, and
		// collectSuffix below is handled the same way with collect.
		multAttribute.setEnabled(false);
		affectsOthers(createMult);

		collect = new BooleanOptionItem();
		collectSuffix = new TextOptionItem();
		collectSuffix.setValue(" list");
		addOptionItem(collect, "<html>collect values<br>to list");
		addOptionItem(collectSuffix, "suffix");
		collectSuffix.setEnabled(false);
		affectsOthers(collect);
	  }

	  protected abstract MergeTableOptionItem<GraphItem> createTable();

	  protected abstract void fillSpecificOptions();

	  /*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#toggleOptionItemsEnabled
		 * ()
		 */
	  protected void toggleOptionItemsEnabled() {
		multAttribute.setEnabled(createMult.getValue());
		collectSuffix.setEnabled(collect.getValue());
	  }

	  /*
		 * (non-Javadoc)
		 * 
		 * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#cleanup(de.caldenia.base.Network)
		 */
	  public void cleanup(Network net) {
		super.cleanup(net);
		
		// Entries are added to the table's current map: each collected attribute gets CAT_LISTS
		// and the multiplicity attribute gets SUM. Map.put replaces any option already stored
		// under the same name, and the map is then written back with setValue.
		Map<String, CombineOption<?>> mp = table.getValue();
		if (collect.getValue()) {
		  List<String> values = algo.getCollectedAttributes();
		  for (String value : values) {
		    mp.put(value,CombineOption.CAT_LISTS);
		  }
		}
		if (createMult.getValue()) {
		  String mAttr = algo.getMultiplicityAttribute();
		  mp.put(mAttr,CombineOption.SUM);
		}
		table.setValue(mp);
	  }

	  /*
		 * (non-Javadoc)
		 * 
		 * @de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#setParameters(de.
		 * caldenia.base.Network)
		 */
	  protected void setParameters(Network network) {
		// A feature whose checkbox is off is passed as null instead of the text field's value; for
		// example, an unchecked collect box sets the suffix to null even while the field still
		// reads " list".
		algo.setOptions(table.getValue());
		if (collect.getValue()) {
		  algo.setCollectSuffix(collectSuffix.getValue());
		} else {
		  algo.setCollectSuffix(null);
		}
		if (createMult.getValue()) {
		  algo.setMultiplicityAttribute(multAttribute.getValue());
		} else {
		  algo.setMultiplicityAttribute(null);
		}
	  }
}
