/*
 * Builds the network generation dialog. It creates one option section per generator, each holding
 * that generator's parameters as option items, and shows them in a tabbed editor. In the block
 * model section, listeners link the scalar items to the cluster size array and the block weight
 * matrix, so resizing, default changes and model switches carry over, while vetoes reject
 * out-of-range input. Settings are loaded from the configuration, with built-in default strings
 * for missing keys, and are written back on store. Applying commits the editor, turns the selected
 * tab's values into a generator and queues it as a GenerateTask.
 */
package de.caldenia.generators.gui;

import de.caldenia.base.Mediator;
import de.caldenia.generators.AbstractGraphGenerator;
import de.caldenia.generators.GenerateTask;
import de.caldenia.generators.GraphGenerator;
import de.caldenia.generators.RandomGraphDelaunayT;
import de.caldenia.generators.RandomGraphGenerator;
import de.caldenia.generators.RandomGraphSBM;
import de.caldenia.generators.RandomGraphSmallWorld;
import de.caldenia.generators.RandomGraphWithPreference;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;

public class GenerateDialog extends AbstractDialog implements ConfigurationHolder {

    private static final long serialVersionUID = 8606088809487408725L;

    // section names
    private static final String[] sectionKeys = {"generate.random", "generate.preferential","generate.smallWorld", "generate.planar", "generate.sbm"};

    // section parameter keys
    private static HashMap<String, String[]> parameterKeys = initParameterKeys();

    // default algo config
    private static HashMap<String, String> defaults = initDefaults();

    private OptionHandler op;

    private JTabbedPane tabbedPane;

    private BaseEditor editor;

    private static HashMap<String, String[]> initParameterKeys() {
        // Capacity 2 * 5 + 1 = 11 for the five sections, so the map stays well below its resize
        // threshold.
        HashMap<String, String[]> map = new HashMap<String, String[]>(2*sectionKeys.length + 1);
        // Each key is later joined as section + "." + key, for example
        // "generate.random.nodeCount". That string serves both as the configuration key and as the
        // Lang key of the item label.
        map.put(sectionKeys[0], new String[] { "nodeCount", "probability", "directed" });
        map.put(sectionKeys[1], new String[] { "nodeCount", "outDegree", "directed" });
        map.put(sectionKeys[2], new String[] { "nodeCount", "probability", "radius" });
        map.put(sectionKeys[3], new String[] { "nodeCount" });
        // Only these six block model keys are loaded and stored. The cluster size array and the
        // weight matrix are not among them.
        map.put(sectionKeys[4],
                new String[] { "clusterCount", "defaultClusterSize", "defaultEdgeExpectedValue", "model", "directed", "loops" });

        return map;
    }

    private static HashMap<String, String> initDefaults() {
        // Defaults are keyed by the bare parameter name, so for example "nodeCount" = "10" applies
        // to all four sections that have a node count.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("nodeCount", "10");
        map.put("probability", "0.1");
        map.put("directed", "false");
        map.put("outDegree", "3");
        map.put("radius", "3");
        map.put("clusterCount", "2");
        map.put("defaultClusterSize", "5");
        map.put("defaultEdgeExpectedValue", "0.25");
        map.put("model", RandomGraphSBM.GenerationType.Bernoulli.toString());
        map.put("loops", "false");
        return map;
    }

    public GenerateDialog(Mediator mediator) {
        super("generate.dialog", "network generation", mediator);
        createOptionHandler();
        // The editor is created inside createOptionHandler, so that call must come first. Only the
        // width is forced to 350; the preferred height is kept.
        Dimension editorSize = editor.getComponent().getPreferredSize();
        editorSize.width = 350;
        editor.getComponent().setPreferredSize(editorSize);
        // The configuration is loaded after the option handler and editor exist, because
        // retrieveConfiguration writes into op and then refreshes the editor.
        retrieveConfiguration(ConfigurationManager.getConfig());
        initDialog();
    }

    @Override
    protected JComponent createButtonComponent() {
        return createButtonPane(9);
    }

    @Override
    protected JComponent createDialogComponent() {
        // The cast requires the editor's component to be a tabbed pane; doApply later uses its
        // selected index to pick the generator.
        tabbedPane = (JTabbedPane) editor.getComponent();
        return tabbedPane;
    }

    @SuppressWarnings("unchecked")
    protected void createOptionHandler() {
        // Items are identified by their localized labels. getSelectedAlgo and the configuration
        // methods look them up by the same Lang keys, so each label must be unique within its
        // section.
        this.op = new OptionHandler("GenerateDialog");

        this.op.useSection(Lang.getString("generate.random"));
        this.op.addIntItem(Lang.getString("generate.random.nodeCount"), 0);
        this.op.addDoubleItem(Lang.getString("generate.random.probability"), 0.0);
        this.op.addBooleanItem(Lang.getString("generate.random.directed"), false);
        this.op.addComment(Lang.getString("generate.random.desc"), 12);

        this.op.useSection(Lang.getString("generate.preferential"));
        this.op.addIntItem(Lang.getString("generate.preferential.nodeCount"), 0);
        this.op.addIntItem(Lang.getString("generate.preferential.outDegree"), 0);
        this.op.addBooleanItem(Lang.getString("generate.preferential.directed"), false);
        this.op.addComment(Lang.getString("generate.preferential.desc"), 12);

        this.op.useSection(Lang.getString("generate.smallWorld"));
        this.op.addIntItem(Lang.getString("generate.smallWorld.nodeCount"), 0);
        this.op.addDoubleItem(Lang.getString("generate.smallWorld.probability"), 0.0);
        this.op.addIntItem(Lang.getString("generate.smallWorld.radius"), 0);
        this.op.addComment(Lang.getString("generate.smallWorld.desc"), 12);

        this.op.useSection(Lang.getString("generate.planar"));
        this.op.addIntItem(Lang.getString("generate.planar.nodeCount"), 0);
        this.op.addComment(Lang.getString("generate.planar.desc"), 12);

        this.createSBMSection();
    }

    private void createSBMSection() {

        this.op.useSection(Lang.getString("generate.sbm"));
        // A count of 1 matches the one-element cluster size array and the 1x1 matrix created
        // below.
        final OptionItem clusterCount = this.op.addIntItem(Lang.getString("generate.sbm.clusterCount"), 1);
        final OptionItem defaultClusterSize = this.op.addIntItem(Lang.getString("generate.sbm.defaultClusterSize"), 0);
        final OptionItem defaultEdgeExpectedValue = this.op.addDoubleItem(Lang.getString("generate.sbm.defaultEdgeExpectedValue"), 0.0);
        final OptionItem sbmModel = this.op.addChoiceItem(Lang.getString("generate.sbm.model"), RandomGraphSBM.GenerationType.values(), 0);
        final OptionItem directed = this.op.addBooleanItem(Lang.getString("generate.sbm.directed"), false);
        final OptionItem loops = this.op.addBooleanItem(Lang.getString("generate.sbm.loops"), false);

        final ClusterSizeOptionItem clusterSizes = new ClusterSizeOptionItem(
                Lang.getString("generate.sbm.clusterSizes"), new Integer[1]);
        final BlockWeightMatrixOptionItem edgeExpectedValues = new BlockWeightMatrixOptionItem(
                Lang.getString("generate.sbm.edgeExpectedValue"), new Double[1][1]);

        // A new count resizes both dependent items. Arrays.copyOf pads with null, which means "use
        // the default", so going from 2 to 4 clusters adds two null entries and keeps the first
        // two.
        clusterCount.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    clusterSizes.updateArraySize((Integer) event.getNewValue());
                    edgeExpectedValues.updateTableSize((Integer) event.getNewValue());
                }
            }
        });

        // This rejects zero and negative counts, so the dependent array and matrix always keep at
        // least one cluster.
        clusterCount.addVetoableChangeListener(OptionItem.PROPERTY_VALUE, new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
                if ((Integer) event.getNewValue() <= 0) {
                    throw new PropertyVetoException("cluster number must be positive", event);
                }
            }
        });

        // A new default size is passed to the array editor for display and to the matrix, which
        // receives it as its default cluster size.
        defaultClusterSize.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    int changedValue = (Integer) event.getNewValue();
                    clusterSizes.updateDefaultEntry(changedValue);
                    edgeExpectedValues.updateDefaultClusterSize(changedValue);
                }
            }
        });

        defaultClusterSize.addVetoableChangeListener(OptionItem.PROPERTY_VALUE, new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
                // Zero is allowed here. In the ConfigurationUniform branch of getSelectedAlgo, a
                // size of 0 zeroes every edge value leaving that cluster.
                if ((Integer) event.getNewValue() < 0) {
                    throw new PropertyVetoException("default cluster size must be non-negative", event);
                }
            }
        });

        defaultEdgeExpectedValue.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    edgeExpectedValues.updateDefaultEntry((Double) event.getNewValue());
                }
            }
        });

        // The allowed range depends on the currently selected model. Bernoulli values must lie in
        // [0, 1]. ConfigurationUniform values must be whole numbers, so 2.5 is rejected but 3.0
        // passes. Any other model only requires a non-negative value.
        defaultEdgeExpectedValue.addVetoableChangeListener(OptionItem.PROPERTY_VALUE, new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
                double value = (Double) event.getNewValue();
                if (value < 0) {
                    throw new PropertyVetoException("edge weight must be non-negative", event);
                }
                switch ((RandomGraphSBM.GenerationType) sbmModel.getValue()) {
                case Bernoulli:
                    if (value > 1) {
                        throw new PropertyVetoException("edge probability must be less equal 1", event);
                    }
                    break;
                case ConfigurationUniform:
                    if (value != (long) value) {
                        throw new PropertyVetoException("edge count must be integer", event);
                    }
                }
            }
        });

        // Switching the model first informs the matrix and then pulls the default edge value into
        // the new model's range.
        sbmModel.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    RandomGraphSBM.GenerationType model = (RandomGraphSBM.GenerationType) event.getNewValue();

                    edgeExpectedValues.updateModel(model);

                    double newDefault = (Double) defaultEdgeExpectedValue.getValue();
                    boolean updateNecessary = false;
                    switch (model) {
                    // For example, a default of 1.7 is reduced to 1 when Bernoulli is chosen.
                    case Bernoulli:
                        if (newDefault > 1) {
                            updateNecessary = true;
                            newDefault = 1;
                        }
                        break;
                    case ConfigurationUniform:
                        // The cast to long truncates. Because the veto keeps the value
                        // non-negative, 2.7 becomes 2, and an update happens only if the value had
                        // a fraction.
                        updateNecessary = newDefault != (long) newDefault;
                        newDefault = (long) newDefault;
                        break;
                    }
                    if (updateNecessary) {
                        // This goes through the vetoable and property listeners above, so the
                        // matrix also receives the clamped default.
                        defaultEdgeExpectedValue.setValue(newDefault);
                    }
                }

            }
        });

        directed.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    edgeExpectedValues.updateDirected((Boolean) event.getNewValue());
                }
            }
        });

        loops.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getNewValue() != null) {
                    edgeExpectedValues.updateGeneratingLoops((Boolean) event.getNewValue());
                }
            }
        });

        // Each change to the cluster size array, including a resize caused by the count listener,
        // is passed on to the matrix.
        clusterSizes.addPropertyChangeListener(OptionItem.PROPERTY_VALUE, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() != null) {
                    edgeExpectedValues.updateClusterSizes((Integer[]) evt.getNewValue());
                }
            }
        });

        this.op.addItem(clusterSizes);
        this.op.addItem(edgeExpectedValues);
        this.op.addComment(Lang.getString("generate.sbm.desc"), 12);

        // The editor is built only after every item, including the two custom ones, has been
        // added, so the factory can attach the special editors to them.
        editor = new GeneratorEditorFactory().createEditor(this.op);

        // force commit after edit
        for (OptionItem oi : new OptionItem[] { clusterCount, defaultClusterSize, defaultEdgeExpectedValue, sbmModel,
                directed, loops, clusterSizes }) {
            @SuppressWarnings("unchecked")
            List<Editor> itemEditors = oi.getEditors();
            for (Editor itemEditor : itemEditors) {
                itemEditor.setAutoCommit(true);
            }
        }
    }

    @Override
    protected void doApply() {
        // The editor is committed first so the generator is built from what is currently shown,
        // not from older item values.
        this.editor.commitValue();
        GraphGenerator algo = this.getSelectedAlgo(this.tabbedPane.getSelectedIndex());
        m_mediator.getTaskManager().addTask(new GenerateTask(algo, m_mediator));
    }

    private GraphGenerator getSelectedAlgo(int index) {
        this.editor.commitValue();
        AbstractGraphGenerator result;
        switch (index) {
        case 0:
            // Tab index 0 is the random graph section. The casts rely on the item types chosen in
            // createOptionHandler.
            result = new RandomGraphGenerator(((Integer) op.getValue(Lang.getString(sectionKeys[index]),
                    Lang.getString("generate.random.nodeCount"))).intValue(),
                    ((Double) op.getValue(Lang.getString(sectionKeys[index]),
                            Lang.getString("generate.random.probability"))).doubleValue(),
                    ((Boolean) op.getValue(Lang.getString(sectionKeys[index]),
                            Lang.getString("generate.random.directed"))).booleanValue());
            break;
        case 1:
            result = new RandomGraphWithPreference(((Integer) op.getValue(Lang.getString(sectionKeys[index]),
                    Lang.getString("generate.preferential.nodeCount"))).intValue(), ((Integer) op.getValue(
                    Lang.getString(sectionKeys[index]), Lang.getString("generate.preferential.outDegree"))).intValue(),
                    ((Boolean) op.getValue(Lang.getString(sectionKeys[index]),
                            Lang.getString("generate.preferential.directed"))).booleanValue());
            break;
        case 2:
            // The small world constructor receives node count, radius and probability in that
            // order, followed by a fixed false, because this section has no directed item.
            result = new RandomGraphSmallWorld(((Integer) op.getValue(Lang.getString(sectionKeys[index]),
                    Lang.getString("generate.smallWorld.nodeCount"))).intValue(), ((Integer) op.getValue(
                    Lang.getString(sectionKeys[index]), Lang.getString("generate.smallWorld.radius"))).intValue(),
                    ((Double) op.getValue(Lang.getString(sectionKeys[index]),
                            Lang.getString("generate.smallWorld.probability"))).doubleValue(),
                    false);
            break;
        // Index 4 is the block model section. These lookups use only the item label, without a
        // section name.
        case 4:
            int defaultClusterSize = op.getInt(Lang.getString("generate.sbm.defaultClusterSize"));
            // A null entry means "use the default size". For example, [null, 7] with a default of
            // 5 becomes [5, 7].
            final int[] generatedClusterSizes = Arrays.stream(
                    (Integer[]) op.getValue(Lang.getString("generate.sbm.clusterSizes"))).mapToInt(
                    b -> b != null ? b : defaultClusterSize).toArray();

            double defaultEdgeExpectedValue = op.getDouble(Lang.getString("generate.sbm.defaultEdgeExpectedValue"));
            // The matrix rows are copied one at a time, with each null entry replaced by the
            // default edge value before the per-model adjustments.
            Double[][] tmpEdgeExpectedValues = (Double[][]) op.getValue(Lang.getString("generate.sbm.edgeExpectedValue"));
            double[][] generatedEdgeExpectedValues = new double[tmpEdgeExpectedValues.length][];
            RandomGraphSBM.GenerationType model = (RandomGraphSBM.GenerationType) op.getValue(Lang.getString("generate.sbm.model"));
            boolean generateLoops = op.getBool(Lang.getString("generate.sbm.loops"));
            boolean simulateDirected = op.getBool(Lang.getString("generate.sbm.directed"));

            /* adjust expected edge values per model */
            for (int from = 0; from < tmpEdgeExpectedValues.length; from++) {
                generatedEdgeExpectedValues[from] = Arrays.stream(tmpEdgeExpectedValues[from])
                        .mapToDouble(b -> b != null ? b : defaultEdgeExpectedValue).toArray();
                switch (model) {
                // This sets an entry to 0 when no edge can exist: the source cluster is empty; on
                // the diagonal, a single-node cluster without loops; off the diagonal, an empty
                // target cluster. With sizes [1, 3] and no loops, entry [0][0] becomes 0.
                case ConfigurationUniform:
                    for (int to = 0; to < tmpEdgeExpectedValues.length; to++) {
                        int fromSize = generatedClusterSizes[from];
                        // if possible degree is 0 -> no edges from cluster
                        if (fromSize == 0 ||
                                // check maximum simple degree for from nodes
                                (from == to ? !generateLoops && fromSize == 1 : generatedClusterSizes[to] == 0)) {
                            generatedEdgeExpectedValues[from][to] = 0;
                        }
                    }
                    break;
                // Each entry is capped at the number of distinct edges possible. Off the diagonal
                // this is fromSize * toSize. On the diagonal it is n(n - 1), halved when
                // undirected, plus n when loops are allowed. For n = 4, undirected, with loops: 12
                // / 2 + 4 = 10.
                case ConfigurationUniformNoMultiEdges:
                    for (int to = 0; to < tmpEdgeExpectedValues.length; to++) {
                        int fromSize = generatedClusterSizes[from];
                        int toSize = generatedClusterSizes[to];

                        long maxEdgeCount;
                        if (from != to) {
                            maxEdgeCount = fromSize * toSize;
                        } else {
                            maxEdgeCount = fromSize * (fromSize - 1);
                            if (!simulateDirected) {
                                maxEdgeCount /= 2;
                            }
                            if (generateLoops) {
                                maxEdgeCount += fromSize;
                            }
                        }
                        generatedEdgeExpectedValues[from][to] = Math.min(generatedEdgeExpectedValues[from][to],
                                maxEdgeCount);
                    }
                    break;
                // Bernoulli and any other model keep the values as they are.
                default:
                    break;
                }
            }
            result = new RandomGraphSBM(generatedClusterSizes, simulateDirected, generatedEdgeExpectedValues, model, generateLoops);
            break;
        // The default branch covers tab index 3, the planar section, and any other index.
        default:
            result = new RandomGraphDelaunayT(((Integer) op.getValue(Lang.getString(sectionKeys[index]),
                    Lang.getString("generate.planar.nodeCount"))).intValue(), 500);
            break;
        }
        return result;
    }

    @Override
    protected void doReset() {
        // The editor is refreshed from the option items, so edits that were not committed are
        // dropped.
        editor.adoptItemValue();
    }

    @Override
    public void retrieveConfiguration(Configuration config) {
        super.retrieveConfiguration(config);

        for (String section : sectionKeys) {
            for (String key : parameterKeys.get(section)) {
                String fullkey = section + "." + key;
                if (config.getProperty(fullkey) == null) {
                    this.op.setValue(Lang.getString(section), Lang.getString(fullkey), defaults.get(key));
                } else {
                    this.op.setValue(Lang.getString(section), Lang.getString(fullkey), config.getString(fullkey));
                }
            }
        }
        // After the items are set, the editor is refreshed so it shows the loaded values.
        editor.adoptItemValue();
    }

    @Override
    public void storeConfiguration(Configuration config) {
        super.storeConfiguration(config);

        // The editor is committed before reading, so pending edits are saved. Every value is
        // written through its toString.
        this.editor.commitValue();

        for (String section : sectionKeys) {
            for (String key : parameterKeys.get(section)) {
                String fullkey = section + "." + key;
                config.setProperty(fullkey, this.op.getValue(Lang.getString(section), Lang.getString(fullkey)).toString());
            }
        }
    }
}
