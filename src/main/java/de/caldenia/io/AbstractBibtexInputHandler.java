package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public abstract class AbstractBibtexInputHandler implements InputHandler,
		InputHandlerFactory {

	/**
	 * the standard logging tool
	 */
	private final static Logger logger = Logger
			.getLogger(AbstractBibtexInputHandler.class);

	/**
	 * not applicable. This handler uses {@link #doLayoutAfterLoading()} instead
	 * 
	 */
	public boolean isLayoutEnabled() {
		// Returns false because layout is requested through doLayoutAfterLoading() instead.
		return false;
	}

	/**
	 * reads the entries of a bibtex reader into the given network. <br>
	 * <br>
	 * The network is cleared and gets node-attributes for the fields
	 * "allFieldNames + id + author". Every entry becomes a node; fields
	 * without a value for an entry are skipped and the corresponding
	 * attributes of that node are left empty.
	 */
	protected void readFromBibtex(final BibtexReader reader,
			final Network network) {
		List entries = reader.getEntries();
		// prepare the structure-data:
		network.clear();
		network.getNodeAttributeManager().createAttribute("id",
				AttributeStructure.AttributeType.Text);
		network.getNodeAttributeManager().createAttribute("author",
				AttributeStructure.AttributeType.TextList);
		// get the attribute-configuration
		final AttributeManager am = network.getNodeAttributeManager();

		// create the attributes
		Iterator it = reader.getAllFields().iterator();
		while (it.hasNext()) {
			am.createAttribute((String) it.next(),
					AttributeStructure.AttributeType.Text);
		}

		// get the parsed bibtex-entries and fill them into the network
		it = entries.iterator();
		BibItem item;
		while (it.hasNext()) {
			item = (BibItem) it.next();
			// create an empty node
			Node node = network.getGraph2D().createNode();

			// Fill in generic author information
			((AttributeInterface) am.getAttribute("author")).set(node,
					item.getAuthor());

			// Fill in optional attributes
			Iterator fieldIt = reader.getAllFields().iterator();
			// This loop runs after the author is set, so a field with a non-null value under the
			// name "author" replaces the generic author value.
			while (fieldIt.hasNext()) {
				String fieldName = (String) fieldIt.next();
				// Any exception while reading or storing one field is logged at debug level. Only
				// that field is skipped; the node's remaining fields are still filled.
				try {
					String fieldValue = item.get(fieldName);
					// this could possibly override the generic author field
					if (fieldValue != null)
						((AttributeInterface) am.getAttribute(fieldName)).set(
								node, fieldValue);
				} catch (Exception ex) {// no value specified for this
					logger.debug(ex);
					// node-attribute
				}
			}
		}
	}

	/**
	 * @return true
	 */
	public boolean canRead() {
		return true;
	}

	/**
	 * @return null because there are no options available
	 */
	public IOOptions getInputOptions() {
		return null;
	}

	/**
	 * @return false
	 */
	public boolean isInputOptionsEnabled() {
		return false;
	}

	public boolean doLayoutAfterLoading() {
		return true;
	}
}
