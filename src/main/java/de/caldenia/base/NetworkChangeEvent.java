/*
 * Carries network lifecycle notifications whose source is always the Mediator singleton.
 * Construction is private, so events come only from the static factories, which fix which network
 * slots are filled according to the type. PRE and POST carry no network, CREATION only the new
 * one, DISPOSAL only the old one, and FOCUS both.
 */
package de.caldenia.base;

import java.util.EventObject;

public class NetworkChangeEvent	extends EventObject {

	private final Network newNet, oldNet;
	private final EventType type;
	
	public enum EventType {
		PRE,
		POST,
		CREATION,
		DISPOSAL,
		FOCUS
	}
	
	/**
	 * Stays false unless createCreationEvent(net, disableView) sets it or setDisableView is
	 * called.
	 */
	private boolean disableView = false;
	
	private NetworkChangeEvent(EventType type, Network oldNet,Network newNet) {
		// EventObject rejects a null source with IllegalArgumentException, so events can only be
		// created once Mediator.getInstance() returns an instance.
		super(Mediator.getInstance());
		this.oldNet = oldNet;
		this.newNet = newNet;
		this.type = type;
	}
	
	protected void setDisableView(boolean disable) {
		this.disableView = disable;
	}
	
	public Network getNewNetwork() {
		return newNet;
	}
	
	public Network getOldNetwork() {
		return oldNet;
	}
	
	public boolean getDisableView() {
		return disableView;
	}
	
	public EventType getType() {
		return type;
	}
	
	public static NetworkChangeEvent createPreEvent() {
		return new NetworkChangeEvent(EventType.PRE,null,null);
	}
	
	public static NetworkChangeEvent createPostEvent() {
		return new NetworkChangeEvent(EventType.POST,null,null);
	}
	
	public static NetworkChangeEvent createCreationEvent(Network net) {
		return new NetworkChangeEvent(EventType.CREATION,null,net);
	}
	
	public static NetworkChangeEvent createCreationEvent(Network net, boolean disableView) {
		NetworkChangeEvent ret = createCreationEvent(net);
		ret.setDisableView(disableView);
		return ret;
	}
	
	public static NetworkChangeEvent createDisposalEvent(Network net) {
		return new NetworkChangeEvent(EventType.DISPOSAL,net,null);
	}
	
	
	public static NetworkChangeEvent createChangedFocusEvent(Network  oldNet, Network newNet) {
		return new NetworkChangeEvent(EventType.FOCUS,oldNet,newNet);
	}

}
