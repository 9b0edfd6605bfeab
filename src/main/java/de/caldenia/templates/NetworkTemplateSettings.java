package de.caldenia.templates;

import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * An instance of {@link NetworkTemplateSettings} provides a centralized
 * way of saving all template relevant settings. It
 * provides routines which store and load the template relevant
 * settings to and from a network. It also has accessors to set default
 * settings.
 * 
 * 
 */
public abstract class NetworkTemplateSettings<T> {

	protected Network network;

	/* Predefined attribute names and data */
	protected static final String LEGEND_VISIBILITY = "Legend_Visibility";
	protected static final String GLOBAL_VISIBILITY = "Global_Visibility";
	protected static final String LEGEND_DESCRIPTION = "Legend_Description";
	protected static final String LEGEND_POSX = "Legend_PosX";
	protected static final String LEGEND_POSY = "Legend_PosY";
	protected static final String LEGEND_WIDTH = "Legend_Width";

	protected boolean displayLegend;
	protected int posX;
	protected int posY;
	protected int width;
	/**
	 * All maps are keyed by the template object itself, so lookups use its equals and hashCode,
	 * not equalTo.
	 */
	protected HashMap<T, Boolean> templateGlobal;

	/**
	 * Templates keep the order in which they were added. deleteTemplate removes an entry from this
	 * list and from every map, which keeps them in step.
	 */
	protected ArrayList<T> templates;

	protected HashMap<T, Boolean> templateVisible;

	protected HashMap<T, String> templateDescription;
	protected HashMap<T, Boolean> templateLocal;

	/**
	 * @return If set to true the legend of the templates of the corresponding
	 *         class is displayed.
	 */
	public boolean getDisplayLegend() {
		return displayLegend;
	}

	/**
	 * @return a list of all network class specific templates.
	 */
	public List<T> getTemplates() {
		return templates;
	}

	/**
	 * Different visualization templates may be assigned to various networks.
	 * Making a template "global" means that the appearance of this template
	 * stays the same for different networks. Templates that are not part of
	 * the settings are ignored.
	 * 
	 * @param temp
	 *            template
	 * @param bool
	 *            true indicates a global template
	 */
	public void setTemplateGlobal(final T temp, final boolean bool) {
		// Flags are only stored for templates already in the list. A template that only looks
		// alike (equalTo) but is not contained is ignored.
		if (templates.contains(temp)) {
			templateGlobal.put(temp, bool);
		}
	}

	/**
	 * Stores all settings that are relevant for the templates in a new
	 * {@link Network}.
	 * 
	 * @param globalOnly
	 *            If set to true, only the global settings are saved to the
	 *            network.
	 */
	public abstract Network getSettingsNetwork(boolean globalOnly);

	/**
	 * Checks if the template is global.
	 * 
	 * @param temp
	 *            node template
	 * @return true if the template is global.
	 */

	public boolean getTemplateGlobal(final T temp) {
		// A template with no entry counts as not global.
		if (templateGlobal.containsKey(temp)) {
			return templateGlobal.get(temp);
		}
		return false;
	}

	/**
	 * Assigns a template to the corresponding network.
	 * 
	 * @param temp
	 *            template
	 * @param bool
	 *            true means that the template is used and not only saved for a
	 *            later use
	 */
	public void setTemplateLocal(final T temp, final boolean bool) {
		if (templates.contains(temp)) {
			templateLocal.put(temp, bool);
		}
	}

	/**
	 * Checks if the template is saved within the corresponding network.
	 * 
	 * @param temp
	 *            template
	 * @return true if template is saved within the corresponding network.
	 */

	public boolean getTemplateLocal(final T temp) {
		if (templateLocal.containsKey(temp)) {
			return templateLocal.get(temp);
		}
		return false;
	}

	/**
	 * If a template does not exist, it is added to the networks templates.
	 * 
	 * @param temp
	 *            template
	 * @param description
	 *            with this description the template is added to the legend
	 * @return true if the template is not already part of the networks
	 *         templates.
	 */
	public boolean addTemplate(final T temp, final String description) {
		// A template counts as a duplicate only if it has the same look and the same description.
		// The same look with another description is added as a separate template. The description
		// must not be null.
		if (!containsTemplate(temp, description)) {
			templates.add(temp);
			// Templates added here are local. They have no global entry, so they read as not
			// global.
			templateLocal.put(temp, true);
			templateDescription.put(temp, description);
			return true;
		}
		return false;
	}

	/**
	 * @return the template which is equal to the first parameter.
	 */
	public T getTemplate(final T obj) {
		// This matches by look only and ignores the description. It returns the first match, or
		// null if none matches.
		for (T temp : templates) {
			if (equalTo(obj, temp)) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * @return the first template with the same look and description, or null.
	 */
	protected T getTemplate(final T obj, final String description) {
		for (T temp : templates) {
			if (equalTo(temp, obj) && description.equals(getTemplateDescription(temp))) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * If a template does not exist, it is added to the networks templates. It
	 * will also be treated as global automatically.
	 * 
	 * @param temp
	 *            template
	 * @param description
	 *            with this description the template is added to the legend
	 * @return true if the template is not already part of the networks
	 *         templates.
	 */
	public boolean addTemplateGlobal(final T temp, final String description) {
		if (!containsTemplate(temp, description)) {
			templates.add(temp);
			templateDescription.put(temp, description);
			templateLocal.put(temp, false);
			templateGlobal.put(temp, true);
			return true;
		}
		// If a match already exists, the template with the same look and description is marked
		// global instead of adding a second one.
		templateGlobal.put(getTemplate(temp, description), true);
		return false;
	}

	/**
	 * Clears all non global settings and templates.
	 */
	public void clearNonGlobal() {
		// Templates are collected first and deleted afterwards, because removing from templates
		// while iterating over it would throw ConcurrentModificationException.
		LinkedList<T> toBeRemoved = new LinkedList<T>();
		for (T template : templates) {
			if (!getTemplateGlobal(template)) {
				toBeRemoved.add(template);
			}
		}
		// removes all not global templates from settings
		for (T remove : toBeRemoved) {
			deleteTemplate(remove);
		}
		// Global templates stay in the list but are no longer marked as used by this network.
		for (T template : templates) {
			setTemplateLocal(template, false);
		}
		displayLegend = false;
	}

	/**
	 * Deletes a template with all units, which are relevant to this template.
	 * 
	 * @param temp
	 *            the template which will be deleted.
	 */
	public void deleteTemplate(final T temp) {
		templates.remove(temp);
		templateDescription.remove(temp);
		templateVisible.remove(temp);
		templateGlobal.remove(temp);
		templateLocal.remove(temp);
	}

	/**
	 * @param temp
	 *            template
	 * @param description
	 * @return true, if a template with the same description and properties is
	 *         already part of the networks templates.
	 */
	protected boolean containsTemplate(final T temp, final String description) {
		// Both the look (equalTo) and the description must match; see addTemplate.
		boolean bool = false;
		for (T elm : templates) {
			if ((equalTo(elm, temp))
					&& (description.equals(getTemplateDescription(elm)))) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	/**
	 * @return the network which these settings depend to.
	 */
	public final Network getNetworkDependingTo() {
		return network;
	}

	/**
	 * @return true if both templates are visualized the same.
	 */
	abstract boolean equalTo(final T obj1, final T obj2);

	/**
	 * Sets if legend should be displayed.
	 * 
	 * @param display
	 *            true if legend should be displayed.
	 */
	public void setDisplayLegend(final boolean display) {
		displayLegend = display;
	}

	/**
	 * Inits all fields and loads all settings that corresponds to the templates
	 * to this object.
	 * 
	 * @param net
	 *            network
	 */
	@SuppressWarnings("boxing")
	public NetworkTemplateSettings(final Network net) {
		// initialize must run before setSettingsNetwork so that the collections exist when loading
		// fills them. Templates loaded here are treated as global.
		initialize();
		setSettingsNetwork(net, true);

	}

	/**
	 * Set the network to which the settings correspond.
	 * @param net The corresponding network
	 */
	public void setDependingNetwork(final Network net) {
		network = net;
	}

	/**
	 * @return The network to which the settings correspond.
	 */
	public Network getDependingNetwork() {
		return network;
	}

	/**
	 * Loads the settings regarding the network templates from the network
	 * structures.
	 * @param net The network containing the settings.
	 * @param ignoreNonGlobal If true, the loaded templates are treated as global
	 *            instead of local
	 */
	protected abstract void setSettingsNetwork(final Network net,
			final boolean ignoreNonGlobal);

	/**
	 * Inits all fields.
	 */
	public NetworkTemplateSettings() {
		initialize();
	}

	private void initialize() {
		templates = new ArrayList<T>();
		templateVisible = new HashMap<T, Boolean>();
		templateDescription = new HashMap<T, String>();
		displayLegend = false;
		templateGlobal = new HashMap<T, Boolean>();
		templateLocal = new HashMap<T, Boolean>();
	}

	/**
	 * Assigns a template to be visible.
	 * @param temp The corresponding template
	 * @param visibility True if the template should be visible.
	 */
	@SuppressWarnings("boxing")
	public final void setTemplateVisible(final T temp, final boolean visibility) {
		templateVisible.put(temp, visibility);
	}

	/**
	 * @param temp The corresponding template
	 * @return True if this template is visible.
	 */
	public final boolean getTemplateVisible(final T temp) {
		// A template with no visibility entry counts as not visible.
		if (templateVisible.containsKey(temp)) {
			return templateVisible.get(temp);
		}
		return false;
	}

	/**
	 * Assigns a description to the template.
	 * @param temp The corresponding template
	 * @param description The description of the corresponding template.
	 */
	public final void setTemplateDescription(final T temp, final String description) {
		templateDescription.put(temp, description);
	}

	/**
	 * @param temp The corresponding template
	 * @return the description of the corresponding template
	 */
	public final String getTemplateDescription(final T temp) {
		// A missing description is returned as an empty string, never null.
		if (templateDescription.get(temp) == null) {
			return "";
		} else {
			return templateDescription.get(temp);
		}
	}
}
