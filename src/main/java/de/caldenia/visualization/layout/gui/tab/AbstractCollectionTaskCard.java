/*
 * Base for task cards whose active network set must be a NetworkCollection. acceptNetworkSet
 * admits only collections, by default those with at least two networks, and getActiveNetworkSet
 * narrows the inherited value to that type. createCopy can replace the active collection with a
 * new one holding fresh copies of its networks. removeOldLayout clears bends and background
 * drawables from every network in the active collection. ReferenceNetworkOptionItem lets a
 * subclass choose one network of the collection as an option value.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.collections.gui.NetworksInCollectionComboBox;
import de.caldenia.gui.tabs.AbstractNetworkSetTaskCard;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.transformation.simplify.DeleteBends;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public abstract class AbstractCollectionTaskCard<T> extends AbstractNetworkSetTaskCard<T> {
	public static final Logger LOGGER = Logger.getLogger(AbstractCollectionTaskCard.class);
	
	/**
	 * Defines a field that allows for choosing a reference network within a collection, for example
	 * within a {@link AnchoredLinkingLayoutCard}.
	 *
	 */
	public final class ReferenceNetworkOptionItem extends
			AbstractCaldeniaOptionItem<Network> {

		/**
		 * Bound to the enclosing card's mediator. Its action events go to editingStoppedListener,
		 * so a selection is reported like an edit in any other option item.
		 */
		private final NetworksInCollectionComboBox referenceNetworkBox;

		public ReferenceNetworkOptionItem() {
			super();
			this.referenceNetworkBox = new NetworksInCollectionComboBox(
					AbstractCollectionTaskCard.this.mediator);
			this.referenceNetworkBox.addActionListener(editingStoppedListener);
		}

		@Override
		public JComponent getComponent() {
			return referenceNetworkBox;
		}

		@Override
		public Network getValue() {
			return referenceNetworkBox.getSelectedItem();
		}

		@Override
		public boolean setValue(Network value) {
			referenceNetworkBox.setSelectedItem(value);
			// Reference comparison: returns true only when the box now holds that very instance.
			return referenceNetworkBox.getSelectedItem() == value;
		}

		@Override
		public void setActiveNetworkSet(NetworkSet set) {
			// The cast fails for any NetworkSet that is not a NetworkCollection.
			referenceNetworkBox.setCollection((NetworkCollection) set);
		}

		@Override
		public CaldeniaOptionItemDeSerializer<Network> getDeSerializer() {

			return new LimitedUniverseDeSerializer<Network>() {

				@Override
				protected String getStringValue(Network t) {
					// A network is written as its bundle name and read back by matching against
					// every network of the active collection; filterText is not used.
					return AbstractCollectionTaskCard.this.mediator.getBundle(t).getNetworkName();
				}

				@Override
				protected Iterable<Network> getAllPossibleValues(String filterText) {
					return AbstractCollectionTaskCard.this.getActiveNetworkSet().getNetworks();
				}
			};
		}

	}

	public AbstractCollectionTaskCard(String name, Mediator mediator, T algorithm) {
		super(name, mediator, algorithm);
	}
	
	
	@Override
  public NetworkCollection getActiveNetworkSet() {
		// The cast relies on acceptNetworkSet admitting only collections.
		return (NetworkCollection) super.getActiveNetworkSet();
	}
	

	
	  
  @Override
  public boolean createCopy() {
  	NetworkCollection nc = this.getActiveNetworkSet();
  	// Nothing is copied unless both workOnCopy and doCreateCopyForAlgorithm hold, and the method
  	// still returns true in that case.
  	if(workOnCopy && doCreateCopyForAlgorithm()) {
  		
  		NetworkCollection nCopy = mediator.getNetworkCollectionManager().createNetworkCollection(Mediator.getNextNetworkName(nc.getName()));
  		try {
  		  nCopy.setAttribute(nc.getAttribute());
  		  for(Network n: nc.getNetworks()) {
  			// Each copy is initialized and registered with the mediator before it joins the new
  			// collection. It is named "copy of" followed by the original's name.
  			Network ncopy = n.createDummyCopy();
  			ncopy.initializeNetwork();
  			mediator.setNetwork(ncopy, true);
  		  mediator.getBundle(ncopy).setTemporaryName("copy of " + mediator.getBundle(n).getNetworkName());
  			nCopy.addNetwork(ncopy);
    		} 
  		}
  		catch( NetworkCollection.CollectionConditionsNotFulfilledException e) {
  	  	// If adding a network breaks the collection's conditions, the method returns false and the
  	  	// active set stays the original collection.
  	  	LOGGER.error("cannot create copy of collection");
  			LOGGER.debug(e);
  	  	return false;
  	  }
  		setActiveNetworkSet(nCopy);
    }
  	return true;
  	  
  }
  
  /**
   * Hook for subclasses; returning false skips the copy.
   */
  protected boolean doCreateCopyForAlgorithm() {
	return true;  
  }
	
  
	@Override
	public final boolean acceptNetworkSet(NetworkSet networkSet) {
		// isCollection is checked before the cast, so any other set is rejected without an
		// exception.
		return networkSet.isCollection() && acceptNetworkCollection((NetworkCollection) networkSet);
	}
	protected boolean acceptNetworkCollection(NetworkCollection networkCollection) {
		// Default rule: at least two networks. Subclasses may override it.
		return networkCollection.getNetworkCount() >= 2;
	}

	@Override
	public boolean canWorkOnCopy() {
		return false;
	}
	
	protected void removeOldLayout() {
		
  	for(Network o: this.getActiveNetworkSet().getNetworks()) {
  		// A new DeleteBends is created and run for each network before that network's background
  		// drawables are removed.
  		DeleteBends db = new DeleteBends(false);
  		db.setNetwork(o);
  		db.doTransformation();
  		o.removeAllVisualizationBGDrawables(true, false);
  		}
  	
  }
	
	
}
