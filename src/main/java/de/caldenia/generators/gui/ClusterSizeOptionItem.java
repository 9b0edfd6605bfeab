package de.caldenia.generators.gui;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.ValueOptionItem;

/**
 * Option for cluster sizes. It holds a array which constantly adjusts to the
 * number of clusters. Entries can be <code>null</code> if no individual value
 * dedicated to the cluster has been specified. In this case the editor shows
 * the default entry instead.
 */
@SuppressWarnings("serial")
class ClusterSizeOptionItem extends ValueOptionItem {

    /**
     * Name of the property fired when the default entry changes. Old and new
     * value of the event are {@link Integer} values.
     */
    private static final String PROPERTY_DEFAULT = "default";

    /**
     * Stays 0 until updateDefaultEntry is called with another value.
     */
    private int defaultEntry = 0;

    /**
     * Constructs a cluster size option item with a given name and initial
     * value. For practical reasons this option item is an array of integer
     * boxes.
     *
     * @param name
     *            name of this option item
     * @param value
     *            initial value
     */
    public ClusterSizeOptionItem(String name, Integer[] value) {
        super(name, value);
    }

    @Override
    public String getType() {
        return "Int[]";
    }

    /**
     * Method for changing the array size, which controls how many entries are
     * used in the Editor.
     *
     * @param clusterCount the new number of cluster count
     */
    public void updateArraySize(int clusterCount) {
        // Growing pads the new slots with null, so those clusters show the default entry;
        // shrinking drops the tail. For example [4, null] resized to 3 becomes [4, null, null],
        // and resized to 1 becomes [4]. A negative count throws, which the dialog's veto on the
        // cluster count keeps out.
        setValue(Arrays.copyOf((Integer[]) getValue(), clusterCount));
    }

    /**
     * Method for changing the default entry used by the editor in case the
     * respective cluster size is <code>null</code>.
     * @param newValue new default entry
     */
    public void updateDefaultEntry(int newValue) {
        // An unchanged value fires no event and leaves the editors as they are.
        if (defaultEntry != newValue) {
            int oldDefaultEntry = defaultEntry;
            defaultEntry = newValue;
            firePropertyChange(PROPERTY_DEFAULT, Integer.valueOf(oldDefaultEntry), Integer.valueOf(newValue));
            @SuppressWarnings("unchecked")
            List<Editor> itemEditors = getEditors();
            for (Editor itemEditor : itemEditors) {
                // Only auto-adopting cluster size editors take the new default. Other editors keep
                // the one they already show.
                if (itemEditor.isAutoAdopt() && itemEditor instanceof ClusterSizeArrayEditor) {
                    ((ClusterSizeArrayEditor) itemEditor).setDefaultEntry(newValue);
                }
            }
        }
    }

    /**
     * @return the defaultEntry
     */
    public int getDefaultEntry() {
        return defaultEntry;
    }

}
