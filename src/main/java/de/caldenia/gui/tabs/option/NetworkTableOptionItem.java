package de.caldenia.gui.tabs.option;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.NetworkMappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.List;
import java.util.Map;

/**
 * A special table which can handle explicitly networks
 * 
 * @param <NetworkTreatmentClass>
 *            The kind of treatment
 * @param <EditorClass>
 *            The kind of option items
 */
public class NetworkTableOptionItem<NetworkTreatmentClass, EditorClass extends CaldeniaOptionItem<NetworkTreatmentClass>>
		extends TableOptionItem<Network, NetworkTreatmentClass, EditorClass> {

	private final Mediator mediator;

	/**
	 * Constructor with a default value, the header of the column with the treatments, the editor for the treatments and a mediator that is used to
	 * construct a network mapping
	 * 
	 * @param defaultValue
	 *            The default value for each network
	 * @param treatmentColumnHeader
	 *            The name of the column of network treatments
	 * @param editor
	 *            The option item used to edit the treatments
	 * @param mediator
	 *            The mediator
	 */
	public NetworkTableOptionItem(NetworkTreatmentClass defaultValue, String treatmentColumnHeader,
			EditorClass editor, Mediator mediator) {
		// The first column header is always "network".
		super(defaultValue, "network", treatmentColumnHeader, editor);
		this.mediator = mediator;
	}

	/**
	 * @see de.caldenia.gui.tabs.option.TableOptionItem#getAllItems(de.caldenia.collections.NetworkSet)
	 */
	@Override
	protected List<Network> getAllItems(NetworkSet networkSet) {
		return networkSet.getNetworks();
	}

	/**
	 * @see AbstractCaldeniaOptionItem#getDeSerializer()
	 */
	@Override
	public final CaldeniaOptionItemDeSerializer<Map<Network, NetworkTreatmentClass>> getDeSerializer() {
		// A new deserializer is built on each call. Its network list reads activeNetworkSet when
		// it is used, not when it is built, so a network set must be active by then.
		return new NetworkMappingDeSerializer<NetworkTreatmentClass>(getElementDeSerializer(), mediator) {
			@Override
			protected List<Network> getAllNetworks() {
				return NetworkTableOptionItem.this.activeNetworkSet.getNetworks();
			}
		};
	}

	/**
	 * Returns the name of the corresponding network
	 * 
	 * @see TableOptionItem#convertToString(Object)
	 */
	@Override
	protected String convertToString(Network network) {
		// A null network, or one the mediator has no bundle for, has no name and yields null.
		if (network == null) {
			return null;
		}
		NetworkBundle bundle = mediator.getBundle(network);
		if (bundle == null) {
			return null;
		}
		return bundle.getNetworkName();
	}

}
