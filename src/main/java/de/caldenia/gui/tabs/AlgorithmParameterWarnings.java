/*
 * Collects warnings about algorithm parameters in a three-level sorted map and renders them as one
 * HTML confirmation text. addWarning files a network, possibly null, under a network name, a
 * subcategory and a message, creating missing levels as needed. assembleWarnings walks the maps in
 * key order and lists, per message, the sorted display names of the affected networks, which it
 * looks up through the mediator. isEmpty tells whether any warning has been added.
 */
package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.selection.gui.NullableNaturalComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class AlgorithmParameterWarnings {

  /**
   * Orders the subcategory keys within each network entry; the outer and innermost maps use
   * natural String order.
   */
  private final NullableNaturalComparator<String> comparator = new NullableNaturalComparator<String>();

  /** networkName -> subcategory -> parameterName -> affected networks */
  private final TreeMap<String, TreeMap<String, TreeMap<String, HashSet<Network>>>> warnings = new TreeMap<String, TreeMap<String, TreeMap<String, HashSet<Network>>>>();

  private final Mediator mediator;

  public AlgorithmParameterWarnings(Mediator mediator) {
    this.mediator = mediator;
  }

  /**
   * Repeated calls with the same three keys merge into one shared set, and the same network added
   * twice is stored once.
   */
  public void addWarning(String networkName, String subCategory, Network network, String message) {
    if (!warnings.containsKey(networkName)) {
      warnings.put(networkName, new TreeMap<String, TreeMap<String, HashSet<Network>>>(comparator));
    }
    TreeMap<String, TreeMap<String, HashSet<Network>>> subcategories = warnings.get(networkName);
    if (!subcategories.containsKey(subCategory)) {
      subcategories.put(subCategory, new TreeMap<String, HashSet<Network>>());
    }
    TreeMap<String, HashSet<Network>> parameterNames = subcategories.get(subCategory);
    // a null string is also allowed, such as network category warnings
    // in this case 'message' should be the warning message
    String parameterName = message;
    // The message itself is the innermost key, so identical messages under one subcategory appear
    // once, with all their networks.
    if (!parameterNames.containsKey(parameterName)) {
      parameterNames.put(parameterName, new HashSet<Network>());
    }
    HashSet<Network> parameters = parameterNames.get(parameterName);
    parameters.add(network);
  }

  public String assembleWarnings(String infoString) {
    StringBuilder warningBuilder = new StringBuilder("<html>" + infoString + ":<p>");
    // Output follows the TreeMap order: network name, then subcategory, then message, each
    // ascending.
    for (String networkName : warnings.keySet()) {

      TreeMap<String, TreeMap<String, HashSet<Network>>> subcategories = warnings.get(networkName);
      for (String subCategory : subcategories.keySet()) {

        TreeMap<String, HashSet<Network>> parameterNames = subcategories.get(subCategory);
        for (String parameterName : parameterNames.keySet()) {
          HashSet<Network> messages = parameterNames.get(parameterName);
          List<String> networksAftected = new ArrayList<String>();
          for (Network network : messages) {
            // a 'null' network signifies an out of the ordinary warning
            if (network == null) {
              networksAftected.clear();
              break;
            }
            // Display names come from the mediator's bundle for each network, not from the map
            // key.
            String curName = mediator.getBundle(network).getNetworkName();
            networksAftected.add(curName);
          }
          // Sorting makes the listed names independent of HashSet iteration order.
          Collections.sort(networksAftected);
          warningBuilder.append("<p>").append(StringEscapeUtils.escapeHtml4(networkName));
          if (subCategory != null) {
            warningBuilder.append(" (attribute <b>").append(StringEscapeUtils.escapeHtml4(subCategory)).append("</b>)");
          }
          // String escaping is more complicated for array argument and safety of parametername shouldn't be an issue
          warningBuilder.append("<p>&nbsp;&#187;&nbsp;");
          warningBuilder.append(parameterName);
          if (!networksAftected.isEmpty()) {
            warningBuilder.append(" (affects ");
            for (String networkAffected : networksAftected) {
              warningBuilder.append(networkAffected).append(", ");
            }
            // Drops the trailing separator: for networks B and A the text becomes " (affects A,
            // B)".
            warningBuilder.setLength(warningBuilder.length() - 2);
            warningBuilder.append(")");
          }
        }
      }
    }

    // The closing question is appended even when no warning was added.
    warningBuilder.append("<p><p>" + "do you wish to continue anyway?");
    return warningBuilder.toString();
  }

  public boolean isEmpty() {
    return warnings.isEmpty();
  }

}
