/*
 * Applies a list of attribute configuration operations to the attribute manager of one scope in a
 * network, and reports type changes that would lose values. setOperations must supply the list
 * before applyToNetwork runs. Applying takes two passes: the first deletes attributes and detects
 * label changes, and the second renames, retypes, sets defaults, creates attributes, sets
 * descriptions and picks the label. getWarnings checks existing values against requested type
 * changes across all given networks.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.DefaultAttributeFactory;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class AttributeConfig<Attribute extends AttributeStructure> {

  /**
   * Iterated twice by applyToNetwork; each row is either a deletion, a change of the attribute
   * found by oldName, or a creation.
   */
  private List<AttributeConfigOperation> operations;
  private final AttributeStructure.AttributeScope scope;

  public AttributeConfig(final AttributeStructure.AttributeScope scope) {
    this.scope = scope;
  }

  public void setOperations(final List<AttributeConfigOperation> table) {
    operations = table;
  }

  public List<AttributeConfigOperation> getOperations() {
    return operations;
  }

  public void applyToNetwork(final Network n) {
    final AttributeStructureManager<Attribute> manager = AttributeFactory.getAttributeManager(n, scope);
    boolean hasLabel = false;
    // All deletions finish before any rename or creation in the second pass.
    for (final AttributeConfigOperation row : operations) {
      // isLabel is a Boolean. Null means the label is not touched. Any non-null value, including
      // false, clears the current label before the second pass, and only true assigns the row's
      // attribute as the new label.
      if (row.isDelete) {
        @SuppressWarnings("unchecked")
        final Attribute toRemove = manager.getAttribute(row.oldName);
        manager.removeAttribute(toRemove);
      } else if (row.isLabel != null) {
        hasLabel = true;
      }
    }
    if (hasLabel) {
      // in case an existing attribute becomes the label attribute
      setLabelAttribute(manager, null);
    }
    for (final AttributeConfigOperation row : operations) {
      if (row.isDelete) {
        continue;
      }
      final Attribute toWorkOn;
      // Only non-null fields of the row are applied to the existing attribute.
      if (!row.create) {
        @SuppressWarnings("unchecked")
        final Attribute toModify = manager.getAttribute(row.oldName);
        toWorkOn = toModify;
        if (row.name != null) {
          toModify.setName(row.name);
        }
        if (row.type != null) {
          toModify.setType(row.type);
        }
        if (row.defaultValue != null) {
          toModify.setDefaultValue(row.defaultValue);
        }
      } else {
        toWorkOn = manager.createAttribute(row.name, row.type, row.defaultValue);
      }
      if (row.description != null) {
        toWorkOn.setDescription(row.description);
      }
      if (row.isLabel != null && row.isLabel) {
        setLabelAttribute(manager, toWorkOn);
      }
    }
  }

  /**
   * Only type changes of existing attributes are checked. The old type comes from the first
   * network's manager, so networks must not be empty. Distinct values are gathered from all
   * networks, ignoring selection.
   */
  public void getWarnings(final AlgorithmParameterWarnings warnings,
    final Collection<Network> networks, final List<AttributeConfigOperation> values) {
    for (final AttributeConfigOperation op : values) {
      if (!op.create && op.type != null) {
        final AttributeStructureManager<?> attrMgr = AttributeFactory.
        getAttributeManager(networks.iterator().next(), scope);
        final AttributeStructure.AttributeType oldType = attrMgr.getAttribute(op.oldName).getType();
        for (Object value : NetworkSet.getDistinctAttributeValues(
          new DefaultAttributeFactory(op.oldName, oldType, scope), false, networks)) {
          // Null values are skipped. The first lossy value ends the check, giving at most one
          // warning per operation; it is HTML-escaped because the warning text is HTML markup.
          if (value != null && !Helper4Attributes.isConversionLossless(oldType, op.type, value)) {
            final String valueStr = Helper4Attributes.convertToString(value);
            final String escaped = StringEscapeUtils.escapeHtml4(valueStr);
            warnings.addWarning("change type to " + op.type, op.oldName, 
              null, "cannot convert <em>\"" + escaped + "\"</em>");
            break;
          }
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private <GraphItem> void setLabelAttribute(final AttributeStructureManager<Attribute> manager, final Attribute attribute) {
    // Labels exist only for node and edge scopes; NETWORK and DYAD are ignored, and any other
    // scope throws.
    switch (scope) {
    case NODE:
    case EDGE:
      ((AttributeManager<GraphItem>) manager).setLabelAttribute((AttributeInterface<GraphItem>) attribute);
      break;
    case NETWORK:
    case DYAD:
      // no label for networks or dyads
      break;
    default:
      throw new UnsupportedOperationException();
    }
  }

}
