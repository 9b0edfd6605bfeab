/*
 * Combines several extension filters into one that accepts the union of their extensions and
 * remembers which filters declare each extension. The constructor builds that index and registers
 * every extension on itself, with a fixed description that hides the extension list.
 * getSpecificFilter later turns a file extension back into one concrete filter. With no match it
 * falls back to all filters, and it asks the user through FilterSelectionDialog when more than one
 * candidate remains.
 */
package de.caldenia.gui.util.filechooser;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AllSupportedFileFilter extends NewExtensionFileFilter {

  /**
   * Maps each extension to the filters declaring it, in the order the input collection yields
   * them; a filter listing the same extension twice appears twice in its list.
   */
  Map<String, List<NewExtensionFileFilter>> filters;
  /**
   * Snapshot of every input filter, used as the candidate set when an extension matches none of
   * them.
   */
  NewExtensionFileFilter[] filtersList;

  public AllSupportedFileFilter(Collection<NewExtensionFileFilter> filters) {
    filtersList = filters.toArray(new NewExtensionFileFilter[filters.size()]);
    this.filters = new HashMap<>();
    // The set removes duplicates, so an extension shared by filters A and B, e.g. "xml", is
    // registered once on this filter while the map still lists both A and B.
    Set<String> allExtensions = new HashSet<>();
    for (NewExtensionFileFilter filter : filters) {
      for (String extension : filter.getExtensions()) {
        allExtensions.add(extension);
        if (!this.filters.containsKey(extension)) {
          this.filters.put(extension, new ArrayList<>());
        }
        this.filters.get(extension).add(filter);
      }
    }

    for (String e : allExtensions) {
      addExtension(e);
    }

    setDescription("All Supported Formats");
    setExtensionListInDescription(false);
  }

  /**
   * Returns a fresh array; an extension absent from the map yields an empty array, not null.
   */
  public NewExtensionFileFilter[] getFiltersForExtension(String extension) {
    List<NewExtensionFileFilter> filters = this.filters.get(extension);
    if (filters == null) return new NewExtensionFileFilter[0];
    return filters.toArray(new NewExtensionFileFilter[0]);
  }

  /**
   * Exactly one candidate is returned directly, and two or more open a modal selection whose
   * cancel yields null. E.g. "xml" held by A and B shows A and B; "foo" held by none offers all
   * filters, or returns the only one if there is just one.
   */
  public NewExtensionFileFilter getSpecificFilter(Window parent, String extension, NewExtensionFileFilter preselectedFilter) {
    NewExtensionFileFilter[] filters = getFiltersForExtension(extension);
    if (filters == null || filters.length == 0) filters = filtersList;
    // Only reached when there are no filters at all, giving null.
    if (filters == null || filters.length == 0) return null;
    if (filters.length == 1) return filters[0];
    return FilterSelectionDialog.showSelectionDialog(parent, Arrays.asList(filters), preselectedFilter);
  }
}
