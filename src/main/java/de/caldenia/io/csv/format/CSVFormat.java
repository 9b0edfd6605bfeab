/*
 * Base for the CSV import and export formats; it holds the target network and the shared options.
 * It declares the export steps, writeHeader and then writeBody, and the import steps: readHeader,
 * readLine once per row, and finish. The subclasses shown keep per-import state between these
 * calls and expect readHeader before readLine. CSVFormatInfo describes each format by a display
 * name and by capability flags derived from a CSVCapabilities set.
 */
package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;

import java.util.EnumSet;

public abstract class CSVFormat {

    public enum CSVFormatInfo {
        /**
         * NODE_LIST and EXTENDED_EDGE_LIST lack CAN_WRITE, matching their importers, which throw
         * on writeHeader and writeBody; only ADJACENCY_MATRIX has SUPPORTS_ROW_LABELS.
         */
        ADJACENCY_MATRIX("adjacency matrix", EnumSet.of(CSVCapabilities.CAN_READ, CSVCapabilities.CAN_WRITE, CSVCapabilities.SUPPORTS_HEADER, CSVCapabilities.SUPPORTS_ROW_LABELS, CSVCapabilities.SUPPORTS_DIRECTED_EDGES)), //
        ADJACENCY_LIST("adjacency list", EnumSet.of(CSVCapabilities.CAN_READ, CSVCapabilities.CAN_WRITE, CSVCapabilities.SUPPORTS_DIRECTED_EDGES)), //
        LINK_LIST("link list", EnumSet.of(CSVCapabilities.CAN_READ, CSVCapabilities.CAN_WRITE, CSVCapabilities.SUPPORTS_HEADER, CSVCapabilities.SUPPORTS_DIRECTED_EDGES)), //
        NODE_LIST("node list", EnumSet.of(CSVCapabilities.CAN_READ, CSVCapabilities.SUPPORTS_HEADER)), //
        EXTENDED_EDGE_LIST("extended edge list", EnumSet.of(CSVCapabilities.CAN_READ, CSVCapabilities.SUPPORTS_HEADER, CSVCapabilities.SUPPORTS_DIRECTED_EDGES));

        private final String name;
        private final boolean canRead;
        private final boolean canWrite;
        private final boolean supportsHeader;
        private final boolean supportsRowLabels;
        private final boolean supportsDirectedEdges;

        /**
         * Each flag is read from the set once, at construction. For example, NODE_LIST gets
         * canRead and supportsHeader true and the other three flags false.
         */
        private CSVFormatInfo(final String name, final EnumSet<CSVCapabilities> capabilities) {
            this.name = name;
            this.canRead = capabilities.contains(CSVCapabilities.CAN_READ);
            this.canWrite = capabilities.contains(CSVCapabilities.CAN_WRITE);
            this.supportsHeader = capabilities.contains(CSVCapabilities.SUPPORTS_HEADER);
            this.supportsRowLabels = capabilities.contains(CSVCapabilities.SUPPORTS_ROW_LABELS);
            this.supportsDirectedEdges = capabilities.contains(CSVCapabilities.SUPPORTS_DIRECTED_EDGES);
        }

        @Override
        public String toString() {
            // Returns the display name, for example "link list" for LINK_LIST.
            return this.name;
        }

        public boolean canRead() {
            return this.canRead;
        }

        public boolean canWrite() {
            return this.canWrite;
        }

        public boolean supportsHeader() {
            return this.supportsHeader;
        }

        public boolean supportsRowLabels() {
            return this.supportsRowLabels;
        }

        public boolean supportsDirectedEdges() {
            return this.supportsDirectedEdges;
        }
    }

    public enum CSVCapabilities {
        CAN_READ, CAN_WRITE, SUPPORTS_HEADER, SUPPORTS_ROW_LABELS, SUPPORTS_DIRECTED_EDGES;
    }

    /**
     * Subclasses read directedEdgesEnabled from these options whenever they create an edge.
     */
    protected CSVCommonParameters options;
    protected final Network network;

    public CSVFormat(final Network network, final CSVCommonParameters options) {
        this.network = network;
        this.options = options;
    }

    public abstract void writeHeader(ICSVWriter writer);

    public abstract void writeBody(ICSVWriter writer);

    public abstract void readHeader(String[] header);

    public abstract void readLine(String[] line);

    public abstract void finish();

    public abstract CSVFormatInfo getFormatInfo();

}
