/*
 * Shows, in a dialog, the text a network was built from and links that text to the graph in both
 * directions. A static map keeps one pane per network, so showText builds a pane only on the first
 * request and later just shows it again. Moving the caret highlights the sentence around it and
 * outlines the nodes that TextUtilMap assigns to that sentence. Selecting nodes in the graph
 * instead colors each node's words with the node's fill color. All offsets come from two arrays
 * built at construction: the absolute start of each sentence and, for each sentence, word starts
 * relative to that sentence's start.
 */
package de.caldenia.ext.nlp;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ColorButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DSelectionEvent;
import org.calderio.graphml.P.Graph2DSelectionListener;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Dialog for displaying the text that's behind the currently active network. Actions can be activated or
 * disabled and the text can be marked accordingly, e.g. one can highlight sentences, mark the individual
 * words and corresponding nodes in the`caldenia` network.
 *
 */
public class NLPTextPane extends JPanel implements ActionListener,
		CaretListener, Graph2DSelectionListener {

	private static final Logger logger = Logger.getLogger(NLPTextPane.class);
	/**
	 * Fully transparent outline color, used to hide a node's border when it is unhighlighted.
	 */
	private static final Color TRANSPARENT_COLOR = new Color(255, 255, 255, 0);
	public static final String ERROR_TITLE = "error";
	private static final String WINDOW_TITLE = "text for ";
	private static final String PREV_SENTENCE = "prev sent.";
	private static final String NEXT_SENTENCE = "next sent.";
	private static final String MARK_NODES = "color nodes on sentence selection";
	private static final String MARK_WORDS = "mark word(s) on node selection";
	private static final String NO_TEXT_POS_ATTR = "this network has no text positions attribute.";
	public static final String NO_TEXT_ATTR = "this network has no text attribute.";
	private static final String NO_NETWORK_SELECTED = "no network selected.";

	/**
	 * Holds one pane per network. Entries are only ever added, so reopening a network's text
	 * reuses its pane and highlighting state.
	 */
	private static Hashtable<Network, NLPTextPane> instanceMap = new Hashtable<Network, NLPTextPane>();

	/**
	 * Shows the text dialog of the given network, creating it on first use.
	 */
	public static void showText(Network network, Mediator mediator) {
		// A null network means none is active, so the user gets an error dialog and nothing is
		// cached.
		if (network == null) {
			JOptionPane.showMessageDialog(mediator.getWindow(), NO_NETWORK_SELECTED, "error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			NLPTextPane dialog = instanceMap.get(network);
			if (dialog != null) {
				dialog.showDialog();
			} else {
				// The text is read only when no pane exists yet. A network without text gets an
				// error and no map entry, so the next request checks again.
				String text = TextNetworkUtil.getText(network);
				if (text == null) {
					JOptionPane.showMessageDialog(mediator.getWindow(), NO_TEXT_ATTR, "error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					NLPTextPane t = new NLPTextPane(network, text, mediator);
					instanceMap.put(network, t);
					t.showDialog();
				}
			}
		}
	}

	private static final Dimension DEFAULT_DIALOG_DIM = new Dimension(400, 500);
	/**
	 * Half-transparent color used both for sentence backgrounds and for node outlines.
	 */
	private static final Color HIGHLIGHT_COLOR = new Color(255, 200, 0, 128);

	private final Mediator mediator;
	private final Network network;

	private JTextPane mTextPane;
	private JDialog mDialog = null;
	private JCheckBox selectionEventCheckBox;
	private JCheckBox textSelectionCheckBox;
	private JButton nextSentenceButton;
	private JButton prevSentenceButton;

	/**
	 * Static and rewritten by each instance's init, so all panes share the normal background of
	 * the last pane created; highlightText also sets its foreground.
	 */
	private static SimpleAttributeSet normalStyle;

	private final NodeMap textPositionsMap;
	/**
	 * Absolute start offset of each sentence in the shown text. It must be sorted ascending for
	 * the binary search in caretUpdate.
	 */
	private final int[] sentenceBeginnings;
	/**
	 * For each sentence, the word start offsets relative to that sentence's entry in
	 * sentenceBeginnings.
	 */
	private final int[][] wordBeginnings;
	/**
	 * Stays false until the constructor has filled the offset arrays and set the text, so caret
	 * events fired earlier are ignored.
	 */
	private boolean isTextSelectionEnabled = false;
	/**
	 * Index last passed to highlightSentence, or -1 before any. Clearing the markers does not
	 * reset it, so the sentence buttons keep stepping from there.
	 */
	private int highlightedSentence = -1;
	private final TextUtilMap textUtilMap;

	private NLPTextPane(Network network, String text, Mediator mediator) {
		this.mediator = mediator;
		this.network = network;
		textUtilMap = new TextUtilMap();
		// init must run first because it creates the checkbox that may be disabled below and the
		// text pane filled at the end.
		init();
		textPositionsMap = TextNetworkUtil.getTextPositions(network);
		if (textPositionsMap != null) {
			// Graph selection is only followed when nodes map to text positions. Otherwise the
			// word-marking checkbox is disabled, which onGraph2DSelectionEvent checks.
			network.getGraph2D().addGraph2DSelectionListener(this);
		} else {
			selectionEventCheckBox.setEnabled(false);
			logger.info(NO_TEXT_POS_ATTR);
		}
		sentenceBeginnings = textUtilMap.getSentenceBeginnings(network);
		wordBeginnings = textUtilMap.getWordBeginnings(network);
		mTextPane.setText(textUtilMap.getResultText(network));
		isTextSelectionEnabled = true;
	}

	private void init() {
		setLayout(new BorderLayout());

		mTextPane = new JTextPane();
		mTextPane.setEditable(false);
		// Caret changes drive sentence highlighting through caretUpdate.
		mTextPane.addCaretListener(this);

		JScrollPane textScrollPane = new JScrollPane(mTextPane);
		textScrollPane.setBorder(BorderFactory.createEtchedBorder());
		selectionEventCheckBox = new JCheckBox(MARK_WORDS, true);
		textSelectionCheckBox = new JCheckBox(MARK_NODES, true);
		textSelectionCheckBox.addActionListener(this);
		nextSentenceButton = new JButton(NEXT_SENTENCE);
		prevSentenceButton = new JButton(PREV_SENTENCE);
		nextSentenceButton.addActionListener(this);
		prevSentenceButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(prevSentenceButton);
		buttonPanel.add(nextSentenceButton);

		JPanel southPane = new JPanel(new BorderLayout());
		southPane.add(selectionEventCheckBox, BorderLayout.NORTH);
		southPane.add(textSelectionCheckBox, BorderLayout.CENTER);
		southPane.add(buttonPanel, BorderLayout.SOUTH);

		add(textScrollPane, BorderLayout.CENTER);
		add(southPane, BorderLayout.SOUTH);

		normalStyle = new SimpleAttributeSet();
		StyleConstants.setBackground(normalStyle, mTextPane.getBackground());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == nextSentenceButton) {
			// Steps around in a cycle. With 5 sentences, next after 4 gives 0, and previous from 0
			// gives (0 - 1 + 5) % 5 = 4. Adding the length keeps the left operand non-negative.
			markSentence((highlightedSentence + 1) % sentenceBeginnings.length, HIGHLIGHT_COLOR);
		} else if (e.getSource() == prevSentenceButton) {
			markSentence((highlightedSentence - 1 + sentenceBeginnings.length)
					% sentenceBeginnings.length, HIGHLIGHT_COLOR);
		} else if (e.getSource() == textSelectionCheckBox) {
			// Turning sentence marking off removes the current text and node markers. Turning it
			// on waits for the next caret move.
			if (!textSelectionCheckBox.isSelected()) {
				markSentence(-1, HIGHLIGHT_COLOR);
			}
		}
	}

	public void onGraph2DSelectionEvent(Graph2DSelectionEvent e) {
		// Acts only when word marking is both available, meaning text positions exist, and
		// switched on, and only for node selection changes.
		if (selectionEventCheckBox.isEnabled() && selectionEventCheckBox.isSelected()) {
			if (e.isNodeSelection()) {
				Graph2D graph2D = e.getGraph();
				if (textPositionsMap != null) {
					// Everything is reset first so that only the current selection stays marked.
					// markSentence(-1) also clears the node outlines and repaints.
					clearHighlighting();
					markSentence(-1, HIGHLIGHT_COLOR);
					List textPositions;
					for (NodeCursor selectedNodes = graph2D.selectedNodes(); selectedNodes.ok(); selectedNodes
							.next()) {
						// The node is outlined even when it has no text positions.
						highlightNode(selectedNodes.node());
						textPositions = (List) textPositionsMap.get(selectedNodes
								.node());
						if (textPositions == null) {
							logger.info("No TextPositions found for this node!");
							continue;
						}
						Iterator textPositionIt = textPositions.iterator();
						while (textPositionIt.hasNext()) {
							TextPosition textPosition = (TextPosition) textPositionIt.next();
							// Each word gets the node's fill color as its background, so text and
							// node match visually.
							highlightWord(textPosition, network.getGraph2D().getRealizer(
									selectedNodes.node()).getFillColor());
						}
					}
				}
			}
		}
	}

	public void caretUpdate(CaretEvent e) {
		if (e.getSource() == mTextPane && isTextSelectionEnabled) {
			if (textSelectionCheckBox.isSelected()) {
				int dot = e.getDot();
				int sentenceIndex = Arrays.binarySearch(sentenceBeginnings, dot);
				if (sentenceIndex < 0) {
					// binarySearch returns -(insertion point) - 1 on a miss, so this gives
					// insertion point - 1: the last sentence starting before the caret. With
					// beginnings {1, 10, 25} and dot 12, the result -3 becomes 1. A dot before the
					// first start gives -1, which clears all markers.
					sentenceIndex = -(sentenceIndex + 2);
				}
				markSentence(sentenceIndex, HIGHLIGHT_COLOR);
			}
		}
	}

	public void markSentence(int sentenceIdx, Color color) {
		// Text styling and every node outline are reset before marking, so at most one sentence is
		// marked. An index out of range, such as -1, only clears.
		clearHighlighting();
		NodeCursor nodeCursor = network.getGraph2D().nodes();
		while (nodeCursor.ok()) {
			unHightlighNode(nodeCursor.node());
			nodeCursor.next();
		}
		boolean hasHighlightedSentence = (0 <= sentenceIdx && sentenceIdx < sentenceBeginnings.length);
		if (hasHighlightedSentence) {
			highlightSentence(sentenceIdx, color);
			nodeCursor = textUtilMap.getNodesInSentence(network, sentenceIdx).nodes();
			while (nodeCursor.ok()) {
				highlightNode(nodeCursor.node());
				nodeCursor.next();
			}
		}
		// Repaints the graph views so the changed outlines become visible.
		network.getGraph2D().updateViews();
	}

	private void highlightNode(Node node) {
		NodeRealizer realizer = network.getGraph2D().getRealizer(node);
		// A LINE_7 outline in the highlight color marks a node; unHightlighNode restores LINE_1
		// with a transparent color.
		realizer.setLineColor(HIGHLIGHT_COLOR);
		realizer.setLineType(LineType.LINE_7);
	}

	private void unHightlighNode(Node node) {
		NodeRealizer realizer = network.getGraph2D().getRealizer(node);
		realizer.setLineType(LineType.LINE_1);
		realizer.setLineColor(TRANSPARENT_COLOR);
	}

	public void clearHighlighting() {
		// Restores the normal background over the whole text.
		highlightText(0, mTextPane.getText().length(), normalStyle);
	}

	private void highlightText(int begin, int end, SimpleAttributeSet attrs) {
		// The foreground is derived from the background so marked text stays readable. This writes
		// into the passed set, including the shared normalStyle.
		StyleConstants.setForeground(attrs, ColorButton.getContrastyColor(StyleConstants
				.getBackground(attrs)));
		// Empty or reversed ranges change nothing. The length end - begin + 1 treats end as
		// inclusive, and replace=false merges these attributes into the existing ones.
		if (begin < end) {
			mTextPane.getStyledDocument().setCharacterAttributes(begin, end - begin + 1, attrs,
					false);
		}
	}

	public void highlightSentence(int sentenceIdx, Color color) {
		if (0 <= sentenceIdx && sentenceIdx < sentenceBeginnings.length) {
			highlightedSentence = sentenceIdx;
			// With sentences starting at 1 and 10, sentence 0 spans begin 0 to end 8, which is
			// nine characters. The last sentence runs to the text length.
			int begin = sentenceBeginnings[sentenceIdx] - 1;
			int end = (sentenceIdx < sentenceBeginnings.length - 1 ? sentenceBeginnings[sentenceIdx + 1] - 2
					: mTextPane.getText().length());
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			StyleConstants.setBackground(attrs, color);
			highlightText(begin, end, attrs);
		} else {
			logger.info("NLPTextPane.highlightSentence(): No such sentence index: " + sentenceIdx
					+ "!");
		}
	}

	public void highlightWord(TextPosition textTextPosition, Color color) {
		highlightWord(textTextPosition.getSentenceIndex(), textTextPosition.getWordIndex(), color);
	}

	public void highlightWord(int sentenceIdx, int wordIdx, Color color) {
		if (0 <= sentenceIdx && sentenceIdx < sentenceBeginnings.length) {
			int[] wordStartIndices = wordBeginnings[sentenceIdx];
			if (0 <= wordIdx && wordIdx < wordStartIndices.length) {
				int absSentStartIdx = sentenceBeginnings[sentenceIdx];
				// With the sentence starting at 10 and word offsets {0, 4, 9}, word 1 gives begin
				// 14 and end 10 + 9 - 2 = 17, so four characters from 14 to 17. The last word of
				// the last sentence ends at text length + 1.
				int begin = absSentStartIdx + wordStartIndices[wordIdx];
				int end = (wordIdx < wordStartIndices.length - 1 ? absSentStartIdx
						+ wordStartIndices[wordIdx + 1] - 2
						: (sentenceIdx < sentenceBeginnings.length - 1 ? sentenceBeginnings[sentenceIdx + 1] - 2
								: mTextPane.getText().length() + 1));
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				StyleConstants.setBackground(attrs, color);
				highlightText(begin, end, attrs);
			} else {
				logger.info("NLPTextPane.highlightWord(): No such word index: " + wordIdx + "!");
				logger.info("wordOffsets (" + wordStartIndices.length + "): "
						+ Arrays.toString(wordStartIndices));
				// An unknown word index falls back to marking the whole sentence in the same
				// color.
				highlightSentence(sentenceIdx, color);
			}
		} else {
			logger.info("NLPTextPane.highlightWord(): No such sentence index: " + sentenceIdx
					+ "!");
		}
	}

	public void showDialog() {
		// The dialog is built on the first show and reused afterwards.
		if (mDialog == null) {
			initDialog();
		}
		// The title is set from the network's current name on every show.
		mDialog.setTitle(WINDOW_TITLE + mediator.getBundle(network).getNetworkName());
		mDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the dialog removes all text and node markers this pane left in the
				// graph.
				markSentence(-1, HIGHLIGHT_COLOR);
			}
		});
		mDialog.setVisible(true);
	}

	private void initDialog() {
		mDialog = new JDialog(mediator.getWindow());
		mDialog.setSize(DEFAULT_DIALOG_DIM);
		// The pane itself becomes the dialog's content.
		mDialog.add(this);
	}
}
